/*
 * Marker type with no members, used as ICardPile's parent.
 */
package com.cyvelix.friends.Cards;

import com.cyvelix.friends.Card;

public interface ICardSet<TCard extends Card> {
}
