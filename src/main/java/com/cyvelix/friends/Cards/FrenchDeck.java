/*
 * Builds and holds a shuffled deck made of several French card sets, letting callers index,
 * iterate, draw random cards from and rebuild it. Construction fills the instance list _cards with
 * numberOfDecks sets through initAllCards, which shuffles by pairing swapCards with
 * SJ13Table.randInt. It then rebuilds the shared static oneSet as one ordered reference set. add,
 * get, the iterator, shuffle and the draw all read _cards, so initAllCards must have assigned it
 * first. The static oneDeck and oneSet are shared by all instances, and each new FrenchDeck
 * replaces oneSet.
 */
package com.cyvelix.friends.Cards;

import com.cyvelix.friends.SJ13.SJ13Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class represents a French deck.
 **/
public class FrenchDeck extends Deck<FrenchDeckCard> {
    /**
     * Number of full sets the constructor and renewDeck build: 4 sets of 54 with jokers give 216
     * cards, and reset's 4 sets of 52 give 208.
     */
    public static final int numberOfDecks = 4;
    /**
     * Shared deck that initOneDeck rebuilds; it must already hold a FrenchDeck before initOneDeck
     * runs, because it is dereferenced there and never assigned in this class.
     */
    public static FrenchDeck oneDeck;
    /**
     * Ordered one-set reference list shared by all instances; it is null until the first
     * FrenchDeck is built and is replaced on each construction.
     */
    public static ArrayList<FrenchDeckCard> oneSet = null;
    /**
     * Cards of this deck; initAllCards assigns a new list each time, so a reference to the old
     * list no longer reflects the deck.
     */
    ArrayList<FrenchDeckCard> _cards;

    /**
     * initAllCards assigns _cards, so nothing that reads the list may run before it.
     */
    public FrenchDeck() {
        this.initAllCards(numberOfDecks, true); // 是否将大小王加入 -》  boolean withJoker
        // Overwrites the static oneSet that earlier instances built with 54 ordered cards.
        this.initOneSet(true);
    }

    /**
     * Creates a new deck of cards.
     **/
    public void renewDeck() {
        // Replaces the list with 216 freshly shuffled cards, so cards drawn earlier come back;
        // oneSet is not touched.
        this.initAllCards(numberOfDecks, true);
    }

    /**
     * Rebuilds the shared deck as one shuffled set of 54 cards.
     */
    public static void initOneDeck(){
        oneDeck.clear();
        oneDeck.initAllCards(1, true);
    }

    /**
     * Leaves _cards untouched; initAllCards calls it and then assigns a new list, which is what
     * actually empties the deck.
     */
    public void clear() {
    }

    // 支持索引获取 id card
    public FrenchDeckCard get(int id) {
        // An id outside 0 to size-1 makes the ArrayList throw IndexOutOfBoundsException.
        return _cards.get(id);
    }

    public boolean add(FrenchDeckCard card) {
        // Appends without any check, so repeated cards are allowed; _cards must already exist.
        _cards.add(card);
        return true;
    }


    public Iterator<FrenchDeckCard> iterator() {
        // Returns a fresh cursor at index 0 over the live list, so cards added or drawn during
        // iteration change what it visits.
        return new Itr();
    }

    /**
     * Index-based iterator over _cards: cursor is the next index to return, and lastRet is the
     * index the last next returned, or -1 after remove.
     */
    private class Itr implements Iterator<FrenchDeckCard> {
        int cursor;
        int lastRet = -1;
        int expectedModCount = 0;

        @Override
        public boolean hasNext() {
            // Stays in step with the size because remove moves cursor back by one whenever it
            // shortens the list.
            return cursor != _cards.size();
        }

        @Override
        public void remove() {
            // A lastRet of -1, from calling remove before next or twice in a row, reaches
            // ArrayList.remove and throws IndexOutOfBoundsException.
            _cards.remove(lastRet);
            // Steps back so the card that slid into the freed slot is returned next: after next
            // returned index 3, cursor 4 becomes 3.
            cursor = lastRet;
            lastRet = -1;
        }

        @Override
        public FrenchDeckCard next() {
            // Records the returned index for remove, then advances; past the end, ArrayList.get
            // throws IndexOutOfBoundsException.
            return _cards.get(lastRet = cursor++);
        }
    }

    /**
     * Shuffles the deck of cards.
     **/
    protected void shuffle() {
        // Each position is swapped with a random index at or after it, so every order is equally
        // likely. An empty deck is left unchanged.
        for (int i = 0; i < this._cards.size(); i++) {
            this.swapCards(i, SJ13Table.randInt(i, this._cards.size() - 1));
        }
    }

    /**
     * Rebuilds without jokers: 4 sets of 52 give 208 cards.
     */
    public void reset() {
        this.initAllCards(numberOfDecks, false);
        // initAllCards already shuffled the new list, so this shuffles the same cards a second
        // time.
        this.shuffle();
    }

    /**
     * Takes the card at a random index between 0 and size-1 out of the deck, so each call shrinks
     * it by one.
     */
    public FrenchDeckCard GrabRandomCard() {
        // On an empty deck the range is 0 to -1, and if randInt returns at all, the get below
        // throws IndexOutOfBoundsException for any index.
        int index = SJ13Table.randInt(0, _cards.size() - 1);
        // grab a card..
        FrenchDeckCard card = _cards.get(index);
        // Removing by index takes exactly the card read above, even when several copies of it
        // exist across the sets.
        _cards.remove(index);
        return card;
    }

    /*
     * Swaps two cards.
     */
    protected void swapCards(int sourceIndex, int targetIndex) {
        // Both indices must lie in 0 to size-1 or Collections.swap throws
        // IndexOutOfBoundsException; equal indices leave the list unchanged.
        Collections.swap(_cards, sourceIndex, targetIndex);
    }

    /*
     * Initializes all of the cards for this deck.
     */
    @Override
    protected void initAllCards(int sets, boolean withJoker) {
        // Goes through clear so that a subclass override of it runs before the list is replaced.
        this.clear();
        // Must come before the loop because add appends to _cards; a sets value of 0 or less
        // leaves this list empty.
        this._cards = new ArrayList<FrenchDeckCard>();
        // ds only counts passes; each pass appends one full set in the same fixed order.
        for (int ds = 1; ds <= sets; ds++) {
            // Diamonds
            this.add(new FrenchDeckCard(Rank.Ace, Suite.Diamond));
            // Each suit runs Ace, King, Queen, Jack, then Ten down to Two, 13 cards, so before
            // shuffling a set fills 52 consecutive slots in Diamond, Club, Heart, Spade order.
            this.add(new FrenchDeckCard(Rank.King, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Queen, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Jack, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Ten, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Nine, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Eight, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Seven, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Six, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Five, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Four, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Three, Suite.Diamond));
            this.add(new FrenchDeckCard(Rank.Two, Suite.Diamond));

            // Clubs
            this.add(new FrenchDeckCard(Rank.Ace, Suite.Club));
            this.add(new FrenchDeckCard(Rank.King, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Queen, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Jack, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Ten, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Nine, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Eight, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Seven, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Six, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Five, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Four, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Three, Suite.Club));
            this.add(new FrenchDeckCard(Rank.Two, Suite.Club));

            // Hearts
            this.add(new FrenchDeckCard(Rank.Ace, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.King, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Queen, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Jack, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Ten, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Nine, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Eight, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Seven, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Six, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Five, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Four, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Three, Suite.Heart));
            this.add(new FrenchDeckCard(Rank.Two, Suite.Heart));

            // Spades
            this.add(new FrenchDeckCard(Rank.Ace, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.King, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Queen, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Jack, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Ten, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Nine, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Eight, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Seven, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Six, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Five, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Four, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Three, Suite.Spade));
            this.add(new FrenchDeckCard(Rank.Two, Suite.Spade));

            // Joker
            if (withJoker) {
                // Two jokers per set, so with withJoker each set holds 54 cards.
                this.add(new FrenchDeckCard(Rank.JokerBlack, Suite.Joker));
                this.add(new FrenchDeckCard(Rank.JokerRed, Suite.Joker));
            }
        }
        // Runs after every set is built, so cards of different sets are mixed with one another.
        this.shuffle();
    }

    /*
     * Initializes one set of cards.
     */
    protected void initOneSet(boolean withJoker) {
        // A new list each time, so the shared oneSet never grows across constructions, while
        // callers holding the old list keep it.
        oneSet = new ArrayList<FrenchDeckCard>();
        // The loop body runs exactly once, and the set is never shuffled: index 0 is the Ace of
        // Diamond, index 51 the Two of Spade.
        for (int ds = 1; ds <= 1; ds++) {
            // Diamonds
            oneSet.add(new FrenchDeckCard(Rank.Ace, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.King, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Queen, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Jack, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Ten, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Nine, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Eight, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Seven, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Six, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Five, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Four, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Three, Suite.Diamond));
            oneSet.add(new FrenchDeckCard(Rank.Two, Suite.Diamond));

            // Clubs
            oneSet.add(new FrenchDeckCard(Rank.Ace, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.King, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Queen, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Jack, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Ten, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Nine, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Eight, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Seven, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Six, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Five, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Four, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Three, Suite.Club));
            oneSet.add(new FrenchDeckCard(Rank.Two, Suite.Club));

            // Hearts
            oneSet.add(new FrenchDeckCard(Rank.Ace, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.King, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Queen, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Jack, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Ten, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Nine, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Eight, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Seven, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Six, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Five, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Four, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Three, Suite.Heart));
            oneSet.add(new FrenchDeckCard(Rank.Two, Suite.Heart));

            // Spades
            oneSet.add(new FrenchDeckCard(Rank.Ace, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.King, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Queen, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Jack, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Ten, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Nine, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Eight, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Seven, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Six, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Five, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Four, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Three, Suite.Spade));
            oneSet.add(new FrenchDeckCard(Rank.Two, Suite.Spade));

            // Joker
            if (withJoker) {
                // With withJoker the jokers sit at indices 52 and 53, black before red.
                oneSet.add(new FrenchDeckCard(Rank.JokerBlack, Suite.Joker));
                oneSet.add(new FrenchDeckCard(Rank.JokerRed, Suite.Joker));
            }
        }
    }
}
