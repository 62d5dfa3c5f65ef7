package com.cyvelix.friends.Cards;

import com.cyvelix.friends.Card;

/**
 * Represents a deck of cards.
 */
public abstract class Deck<TCard extends Card> implements
        ICardSet<TCard> {

    protected Deck() {
    }

    /**
     * Ignores its argument. Subclasses build their cards in initAllCards.
     */
    protected Deck(int i) {
    }

    /**
     * Initializes all of the cards for this deck.
     */
    abstract protected void initAllCards(int sets, boolean withJoker);


}
