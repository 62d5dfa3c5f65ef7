package com.cyvelix.friends.Cards;

import com.cyvelix.friends.Card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of cards backed by the public Cards list. Every supported operation reads or writes that
 * list directly.
 */
public abstract class CardPile<TCard extends Card> implements ICardPile<TCard>, List<TCard> {
    public ArrayList<TCard> Cards = new ArrayList<TCard>();

    /**
     * Determines the index of a specific item in the collection.
     *
     * @param item The Item to locate in the collection.
     * @return The index of item if found in the collection; otherwise, -1.
     */
    public int indexOf(TCard item) throws Exception {
        // This overload is chosen over indexOf(Object) when the argument's static type is TCard.
        // Callers must then handle the declared Exception.
        return Cards.indexOf(item);
    }

    public abstract boolean canAdd(TCard item) throws Exception;

    /// <summary>
    /// Inserts an item to the collection at the specified index.
    /// </summary>
    /// <param name="index">The zero-based index at which item should be inserted.</param>
    /// <param name="item">The Item to insert into the collection.</param>
    public void insert(int index, TCard item) {
        Cards.add(index, item);
    }

    /// <summary>
    /// Removes the item from the collection at the specified index.
    /// </summary>
    /// <param name="index">The zero-based index of the item to remove from the collection.</param>
    public void removeAt(int index) {
        Cards.remove(index);
    }

    /// <summary>
    /// Retrieves or assigns an item from the collection by index.
    /// </summary>
    /// <param name="index">The zero-based index of the Item that is retrieved or assigned.</param>
    /// <returns></returns>
    public TCard getAt(int index) throws Exception {
        return Cards.get(index);
    }

    /**
     * This inserts rather than replaces. Cards at and after index shift up by one, and size grows
     * by one.
     */
    public void setAt(int index, TCard value) {
        // anytime can add.
        Cards.add(index, value);
    }

    /// <summary>
    /// Returns the number of items in this CardPile.
    /// </summary>
    /// <returns></returns>
    public int size() {
        return Cards.size();
    }

    // add item; anytime can add.
    @Override
    public boolean add(TCard item) {
        Cards.add(item);
        return true;
    }

    /**
     * Inserts at index and shifts later cards up. An index above size() throws
     * IndexOutOfBoundsException.
     */
    public void add(int index, TCard x) {
        Cards.add(index, x);
    }

    @Override
    public TCard set(int index, TCard newVal) {
        // The bounds are checked here so a bad index throws ArrayIndexOutOfBoundsException before
        // the list is touched.
        if (index < 0 || index >= size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        TCard old = Cards.get(index);
        Cards.set(index, newVal);
        return old;
    }

    public void set(TCard e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends TCard> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends TCard> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {
        // This goes through size(), so it reflects the current contents of Cards.
        return size() == 0;
    }

    public TCard remove(int index) {
        // The card is read before removal so the caller gets the card that was taken out. A bad
        // index throws before anything changes.
        TCard removedElement = Cards.get(index);
        Cards.remove(index);
        return removedElement;
    }

    @Override
    public CardPile<TCard> subList(int fromIndex, int toIndex) {
        System.out.println("Method subList(int,int) not supported");
        System.exit(1);
        return this;
    }

    @Override
    public ListIterator<TCard> listIterator(int Index) {
        System.out.println("Method listIterator(int) not supported");
        System.exit(1);
        return new ArrayListIterator<TCard>(this);
    }

    @Override
    public boolean remove(Object o) {
        return true;
    }

    @Override
    public boolean contains(Object o) {
        // The comparison is null-safe. A null argument matches a null entry instead of throwing.
        for (int i = 0; i < size(); i++) {
            TCard e = Cards.get(i);
            if (o == null ? e == null : o.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /// <summary>
    /// Removes all items from the collection.
    /// </summary>
    public void clear() {
        Cards.clear();
    }

    /// <summary>
    /// Determines whether the collection contains a specific value.
    /// </summary>
    /// <param name="item">The value to locate in the collection.</param>
    /// <returns>
    /// true if the item is found; otherwise, false.
    /// </returns>
    public boolean contains(TCard item) throws Exception {
        // This overload is chosen over contains(Object) when the argument's static type is TCard.
        // Object-typed arguments use the loop above.
        return Cards.contains(item);
    }

    /// <summary>
    /// Gets the number of elements that are contained in the collection.
    /// </summary>
    /// <returns></returns>
    public int getCount() throws Exception {
        return Cards.size();
    }

    /// <summary>
    /// Gets a value indicating whether the collection is read-only.
    /// </summary>
    /// <returns></returns>
    public boolean getIsReadOnly() throws Exception {
        return false;
    }

    /// <summary>
    /// Removes the first occurrence of a specific object from the collection.
    /// </summary>
    /// <param name="item">The Item to remove from the collection. </param>
    /// <returns></returns>
    public boolean remove(TCard item) throws Exception {
        // This overload is chosen over remove(Object) when the argument's static type is TCard.
        return Cards.remove(item);
    }

    @Override
    public Iterator<TCard> iterator() {
        return new ArrayListIterator<TCard>(this);
    }

    @Override
    public ListIterator<TCard> listIterator() {
        return new ArrayListIterator<TCard>(this);
    }

    @Override
    public <T> T[] toArray(T[] a) {
        System.out.println("Method toArray(T[]) not supported.");
        System.exit(1);
        return a;
    }

    @Override
    public Object[] toArray() {
        System.out.println("Method toArray() not supported.");
        System.exit(1);
        return null;
    }

    /**
     * return first value.
     **/
    public TCard first() throws Exception {
        // Returns null for an empty pile instead of throwing.
        return (Cards.size() >= 1) ? Cards.get(0) : null;
    }

    /// <summary>
    /// return last value in Cards : Cards[Cards.size()-1]
    /// </summary>
    /// <returns></returns>
    public TCard last() throws Exception {
        // Returns null for an empty pile. With one card, first() and last() return the same card.
        return (Cards.size() >= 1) ? Cards.get(Cards.size() - 1) : null;
    }

    @Override
    public int lastIndexOf(Object o) {
        System.out.println("Method lastIndexOf(Object) not supported.");
        System.exit(1);
        return 0;
    }

    @Override
    public int indexOf(Object o) {
        System.out.println("Method indexOf(Object) not supported.");
        System.exit(1);
        return 0;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        System.out.println("Method containsAll(Collection<?>) not supported.");
        System.exit(1);
        return true;
    }

    /**
     * Walks the list through the List interface, so it always sees the pile's current contents.
     */
    private static class ArrayListIterator<E> implements ListIterator<E> {
        private int current = 0;
        private int lastRet = -1;
        private List<E> theList = null;

        public ArrayListIterator(List<E> list) {
            this.theList = list;
        }

        @Override
        public boolean hasNext() {
            // Size is read on every call, so cards added during a walk are still visited.
            return current < theList.size();
        }

        @Override
        public E next() {
            return theList.get(lastRet = current++);
        }

        @Override
        public void remove() {
            // Removes the card that next or previous returned. After next the cursor steps back,
            // so the card that followed the removed one is not skipped.
            theList.remove(lastRet);
            current = lastRet;
            lastRet = -1;
        }

        @Override
        public int nextIndex() {
            return current;
        }

        @Override
        public boolean hasPrevious() {
            return current > 0;
        }

        @Override
        public E previous() {
            // Moves the cursor back and returns that card. At the start of the list this throws.
            return theList.get(lastRet = --current);
        }

        @Override
        public int previousIndex() {
            return current - 1;
        }

        @Override
        public void add(E e) {
            // not supported.
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(E e) {
            // not supported.
            throw new UnsupportedOperationException();
        }
    }
}
