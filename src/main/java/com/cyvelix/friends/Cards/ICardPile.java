/*
 * Declares an indexed card collection with add, remove, insert, lookup, and first and last access.
 * Every method may throw a checked Exception, so callers must handle or declare it.
 */
package com.cyvelix.friends.Cards;

import com.cyvelix.friends.Card;

public interface ICardPile<TCard extends Card> extends ICardSet<TCard> 
{
    int getCount() throws Exception;

    TCard getAt(int index) throws Exception;

    void clear() throws Exception;

    boolean contains(TCard item) throws Exception;

    int indexOf(TCard item) throws Exception;

    boolean canAdd(TCard item) throws Exception;
    boolean add(TCard item) throws Exception;

    boolean remove(TCard item) throws Exception;

    void removeAt(int index) throws Exception;

    void insert(int index, TCard item) throws Exception;

    TCard first() throws Exception;

    TCard last() throws Exception;
}
