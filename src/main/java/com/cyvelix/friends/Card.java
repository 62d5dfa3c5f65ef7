/*
 * Empty abstract base that card piles and decks bound their card type to.
 */
package com.cyvelix.friends;

public abstract class Card
{
}
