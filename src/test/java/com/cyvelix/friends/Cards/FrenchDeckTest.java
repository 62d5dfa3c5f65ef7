/*
 * Unit tests of FrenchDeck and FrenchDeckCard. They check that the deck's iterator yields each
 * stored card in index order and keeps walking after a removal. They check that the shuffle
 * spreads three cards evenly over all six orders. They also check that hashed cards can still be
 * found after the static trump card changes. The tests work directly on the deck's _cards list and
 * on the static FrenchDeckCard.currentCard.
 */
package com.cyvelix.friends.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The deck's walk and shuffle, and cards kept in hashed sets across a change of trump.
 */
public class FrenchDeckTest {

    @Test
    public void iteratorWalksAndRemovesTheDecksCards() {
        FrenchDeck deck = new FrenchDeck();
        int n = 0;
        for (Iterator<FrenchDeckCard> it = deck.iterator(); it.hasNext(); n++) {
            FrenchDeckCard card = it.next();
            // The check uses == so it tests the very object stored at index n, not merely an equal
            // card.
            assertTrue(card == deck.get(n));
        }
        assertEquals(216, n);

        Iterator<FrenchDeckCard> it = deck.iterator();
        // After next() and remove(), index 1 shifts to index 0, so the following next() must
        // return this card and not skip it.
        FrenchDeckCard second = deck.get(1);
        it.next();
        it.remove();
        assertEquals(215, deck._cards.size());
        assertTrue(deck.get(0) == second);
        assertTrue("the walk goes on after a removal", it.next() == second);
    }

    @Test
    public void shuffleMakesEveryOrderEquallyLikely() {
        FrenchDeck deck = new FrenchDeck();
        Map<String, Integer> orders = new HashMap<String, Integer>();
        // Three cards have 3! = 6 orders, so 60000 runs expect 10000 of each. The list is rebuilt
        // on every run so that each shuffle starts from the same order.
        for (int i = 0; i < 60000; i++) {
            deck._cards = new ArrayList<FrenchDeckCard>(Arrays.asList(new FrenchDeckCard(Rank.Two, Suite.Club),
                    new FrenchDeckCard(Rank.Three, Suite.Club), new FrenchDeckCard(Rank.Four, Suite.Club)));
            deck.shuffle();
            // The list's toString is the key for one order, and merge counts how often it occurs.
            orders.merge(deck._cards.toString(), 1, Integer::sum);
        }
        assertEquals(6, orders.size());
        for (int count : orders.values()) {
            // 10000 each; a biased shuffle gives some orders 8889 and others 11111
            assertTrue(orders.toString(), Math.abs(count - 10000) < 500);
        }
    }

    @Test
    public void hashedCardsAreFoundAfterTrumpChanges() {
        // currentCard is static and other tests leave a trump set, so it is cleared before the
        // card is hashed.
        FrenchDeckCard.currentCard = null;
        Set<FrenchDeckCard> cards = new HashSet<FrenchDeckCard>();
        cards.add(new FrenchDeckCard(Rank.Ace, Suite.Heart));
        FrenchDeckCard.currentCard = new FrenchDeckCard(Rank.Ace, Suite.Spade);
        // The card must be found after the trump changes, which only works if its hash does not
        // depend on currentCard.
        assertTrue(cards.contains(new FrenchDeckCard(Rank.Ace, Suite.Heart)));
        // The new trump is of the card's own suit, and remove must still locate it in the set.
        FrenchDeckCard.currentCard = new FrenchDeckCard(Rank.Five, Suite.Heart);
        assertTrue(cards.remove(new FrenchDeckCard(Rank.Ace, Suite.Heart)));
    }
}
