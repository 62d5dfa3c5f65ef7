/*
 * Unit tests of SJ13Pile's rule checks, run on SJ13Table's static state without the activity.
 * Before each test the table is cleared and a trump is set. Helpers build piles from short card
 * strings and record tricks into PlayPiles and PlayHistory the way the activity does. They cover
 * single plays, tricks scored with or without the end-of-trick records, and whole computer-played
 * deals. Because the state is static, every test depends on that reset having run first.
 */
package com.cyvelix.friends.SJ13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Rank;
import com.cyvelix.friends.Cards.Suite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of play: valid leads, their combinations, legal follows, cut-back throws, the trick's
 * winner and the voids it shows, friend cards, points, bids, and the computer's plays.
 * Unless a test says otherwise hearts are trump at rank 2.
 */
public class SJ13PileTest {

    @Before
    public void reset() {
        // Every test starts from empty hands, play piles, replace pile and history, with no dealer
        // (−1). Seat 0 leads round 1 of game 2 in Playing, and player statuses are Unknown.
        SJ13Table.resetTable();
        SJ13Table.resetTableInfo();
        for (SJ13Player player : SJ13Table.Players) {
            player.Status = SJ13PlayerStatus.Unknown;
        }
        for (int seat = 0; seat < 6; seat++) {
            SJ13Table.Piles.get(seat).Cards.clear();
            SJ13Table.PlayPiles.get(seat).Cards.clear();
        }
        SJ13Table.ReplacePile.Cards.clear();
        SJ13Table.PlayHistory.clear();
        SJ13Table.dealerPlayer = -1;
        SJ13Table.leadPlayer = 0;
        SJ13Table.currentRound = 1;
        SJ13Table.gameCount = 2;
        SJ13Table.tableState = SJ13TableState.Playing;
        trump(Rank.Two, Suite.Heart);
    }

    /**
     * Sets the trump rank both on the table and on FrenchDeckCard, together with the trump card,
     * so that the table's rules and the card comparisons agree.
     */
    private static void trump(Rank rank, Suite suite) {
        SJ13Table.currentRank = rank;
        FrenchDeckCard.currentRank = rank;
        FrenchDeckCard.currentCard = new FrenchDeckCard(rank, suite);
    }

    /** Cards like "10S QH BJ RJ": rank then suit letter; BJ / RJ the jokers. */
    private static SJ13Pile pile(String cards) {
        SJ13Pile ret = new SJ13Pile();
        // A blank string gives an empty pile instead of one empty token. Tokens are split on runs
        // of spaces.
        for (String c : cards.trim().isEmpty() ? new String[0] : cards.trim().split(" +")) {
            if (c.equals("BJ") || c.equals("RJ")) {
                ret.Cards.add(new FrenchDeckCard(c.equals("BJ") ? Rank.JokerBlack : Rank.JokerRed, Suite.Joker));
                continue;
            }
            String r = c.substring(0, c.length() - 1);
            // Digits 2 to 9 map to indexes 0 to 7, and 10, J, Q, K, A map to 8 to 12. For example
            // "QH" gives r = "Q" and index 2 + 8 = 10.
            int rank = "23456789".contains(r) ? Integer.parseInt(r) - 2 : Arrays.asList("10", "J", "Q", "K", "A").indexOf(r) + 8;
            // The suit letter's position in "DCHS" indexes Suite.values(); S is 3.
            Suite suite = Suite.values()["DCHS".indexOf(c.charAt(c.length() - 1))];
            ret.Cards.add(new FrenchDeckCard(Rank.values()[rank], suite));
        }
        return ret;
    }

    private static String patterns(String cards) {
        List<String> ret = new ArrayList<String>();
        // Each lead pattern is shown as name:cards, for example [P33:2, P3:1].
        for (SJ13CardPattern p : SJ13Pile.getComboPattern(pile(cards))) {
            ret.add(p.Pattern + ":" + p.NumOfCards);
        }
        return ret.toString();
    }

    private static boolean follows(String hand, String play, String lead) {
        return pile(hand).checkPlayWithLead(pile(play), pile(lead));
    }

    /** The plays of a trick from leadPlayer on, recorded as MainPlay does; the winning seat. */
    private static int trick(boolean turnOver, String... plays) {
        // The history is cleared so checkPlays sees only this trick. Each play is copied into its
        // seat's play pile and recorded with order k + 1.
        SJ13Table.PlayHistory.clear();
        for (int k = 0; k < plays.length; k++) {
            int seat = seat(k);
            SJ13Table.PlayPiles.get(seat).copyFrom(pile(plays[k]));
            SJ13Table.PlayHistory.add(new SJ13Table.PlayedCards(SJ13Table.currentRound, k + 1, seat, SJ13Table.PlayPiles.get(seat)));
        }
        // Returns the winning seat. With turnOver true, the end-of-trick records are also made.
        return SJ13Pile.checkPlays(SJ13Table.PlayPiles, turnOver);
    }

    /** The seat playing k-th in the trick (0 the leader). */
    private static int seat(int k) {
        // Wraps past seat 5: with leader 4, k = 2 gives seat 0.
        return (SJ13Table.leadPlayer + k) % 6;
    }

    @Test
    public void leadIsOneSuitWithAllTrumpsAsOne() {
        // With hearts and rank 2 as trump, 2S, 2D, 5H and the jokers are all trumps, so together
        // they form one suit.
        assertTrue("trump suit, off-suit trump rank and jokers", SJ13Pile.checkCombo(pile("2S 5H 2D BJ RJ 5H")));
        assertTrue(SJ13Pile.checkCombo(pile("AS AS KS 3S")));
        assertFalse(SJ13Pile.checkCombo(pile("5S 5D")));
        assertFalse("trump with a plain card", SJ13Pile.checkCombo(pile("5H 5S")));
        // 2S is a trump, so it cannot join plain 3S.
        assertFalse("off-suit trump rank is not of its plain suit", SJ13Pile.checkCombo(pile("3S 2S")));
        assertFalse(SJ13Pile.checkCombo(pile("")));
    }

    @Test
    public void leadSplitsIntoCombinationsMainFirst() {
        // Two adjacent pairs form a tractor pattern counted as 4 cards.
        assertEquals("[P3344:4]", patterns("5S 6S 5S 6S"));
        assertEquals("[P33:2, P3:1]", patterns("KS AS AS"));
        assertEquals("trump rank off-suit then in trump suit", "[P3344:4]", patterns("2S 2S 2H 2H"));
        // 2S and 2D are equal in trump value but are different cards, so each stays a single.
        assertEquals("equal trump values of two suits do not pair", "[P3:1, P3:1]", patterns("2S 2D"));
    }

    @Test
    public void followKeepsSuitThenTractorsThenGroups() {
        String hand = "9S 9S 3S 4D";
        assertFalse("pair led, a pair held", follows(hand, "9S 3S", "QS QS"));
        assertTrue(follows(hand, "9S 9S", "QS QS"));
        assertFalse("a spade left", follows("9S 3S 4D 4D", "9S 4D", "QS QS"));
        assertTrue("out of spades", follows("9S 4D 4D", "9S 4D", "QS QS"));
        // With hearts trump, 2S and 7H are trumps and must answer the trump pair before plain
        // diamonds.
        assertFalse("trump-rank card follows a trump lead", follows("2S 7H 9D 9D", "9D 9D", "3H 3H"));
        assertTrue(follows("2S 7H 9D 9D", "2S 7H", "3H 3H"));

        String tractor = "8S 8S 9S 9S JS JS 3D";
        // A tractor lead must be answered with the held 8-9 tractor, not with two separate pairs.
        assertFalse("two pairs are not enough", follows(tractor, "8S 8S JS JS", "5S 5S 6S 6S"));
        assertTrue(follows(tractor, "8S 8S 9S 9S", "5S 5S 6S 6S"));
        String pairs = "8S 8S JS JS 9S QS";
        assertFalse("no tractor: both pairs", follows(pairs, "8S 8S 9S QS", "5S 5S 6S 6S"));
        assertTrue(follows(pairs, "8S 8S JS JS", "5S 5S 6S 6S"));

        // Against a triple, a held pair must be played within the follow.
        assertTrue("no triple: a pair is enough", follows("9S 9S 3S 4S", "9S 9S 3S", "5S 5S 5S"));
        assertFalse(follows("9S 9S 3S 4S", "3S 4S 9S", "5S 5S 5S"));
    }

    @Test
    public void beatenThrowIsCutBackToItsSmallestBeatenCombination() {
        // Leader 4 throws AS AS KS; the seats after it play in order 5, 0, 1, 2.
        SJ13Table.leadPlayer = 4;
        SJ13Table.Piles.get(5).Cards.addAll(pile("QS 2H BJ RJ").Cards);
        SJ13Table.Piles.get(0).Cards.addAll(pile("KS KS").Cards);
        SJ13Table.Piles.get(1).Cards.addAll(pile("AS 4S").Cards);
        SJ13Table.Piles.get(2).Cards.addAll(pile("AS").Cards);
        SJ13Pile lead = pile("AS AS KS");
        // Seat 0's KS KS cannot top AS AS, but seat 1's AS beats the single KS. So seat 1 is
        // returned and the stop pile keeps the KS.
        assertEquals("first seat after the leader", 1, SJ13Pile.checkHands(lead, SJ13Table.Piles));
        assertEquals("[KS]", SJ13Table.stopPile.Cards.toString());

        // Seat 0 beats the QS pair and seat 1 beats the KS single. The single is the smaller
        // combination, so seat 1 and [KS] result.
        assertEquals("KS KS beats the pair first", 1, SJ13Pile.checkHands(pile("QS QS KS"), SJ13Table.Piles));
        assertEquals("the single, not the pair", "[KS]", SJ13Table.stopPile.Cards.toString());

        SJ13Table.Piles.get(1).Cards.clear();
        SJ13Table.Piles.get(2).Cards.clear();
        // With seats 1 and 2 empty, nobody beats the throw, so the leader 4 is returned with an
        // empty stop pile.
        assertEquals(4, SJ13Pile.checkHands(lead, SJ13Table.Piles));
        assertEquals(0, SJ13Table.stopPile.size());
    }

    @Test
    public void trickGoesToHighestPlayOfTheLeadsPattern() {
        SJ13Table.leadPlayer = 4;
        // Plays come from seats 4, 5, 0, 1, 2, 3. 2H is the trump rank in the trump suit and beats
        // the off-suit 2S and 2C.
        assertEquals("2H over 3H and 2S", seat(5), trick(false, "5D", "AS", "3H", "2S", "2C", "2H"));
        // The play piles still hold the removed cards, so the result shows that checkPlays counts
        // only the plays in PlayHistory.
        SJ13Table.PlayHistory.subList(5, 6).clear();
        assertEquals("2C ties 2S; the last pile is last trick's", seat(3), SJ13Pile.checkPlays(SJ13Table.PlayPiles, false));
        SJ13Table.PlayHistory.subList(2, 5).clear();
        // Only the 5D lead and the off-suit AS remain, so the leader 4 wins.
        assertEquals("AS is off-suit", 4, SJ13Pile.checkPlays(SJ13Table.PlayPiles, false));

        // Seat 5's QH KH are unpaired trumps. Seat 0's AD AD beats the 5D pair, and seat 1's 3H 3H
        // trump pair ruffs and wins.
        assertEquals("trump pair ruffs; unpaired trumps do not", seat(3), trick(false, "5D 5D", "QH KH", "AD AD", "3H 3H"));
        SJ13Table.PlayHistory.subList(3, 4).clear();
        // Without the ruff, seat 0's AD AD wins.
        assertEquals(seat(2), SJ13Pile.checkPlays(SJ13Table.PlayPiles, false));
    }

    @Test
    public void trickEndRecordsVoidsAndLikelyFriends() {
        SJ13Table.setDealer(4);
        // The recorded seats show that setDealer(4) makes seat 4 lead: 5D from 4, KS from 5, 3H
        // from 0, 6D from 1, 2D from 2.
        trick(false, "5D", "KS", "3H", "6D", "2D");
        assertTrue("only at trick end", SJ13Table.NoSuitePlayers.get(Suite.Diamond).isEmpty());
        trick(true, "5D", "KS", "3H", "6D", "2D");
        assertEquals("2D is a trump", Arrays.asList(5, 0, 2), SJ13Table.NoSuitePlayers.get(Suite.Diamond));
        assertEquals("points thrown onto the dealer's trick", Arrays.asList(5), SJ13Table.LikelyFriends);

        // trick does not move leadPlayer, so seat 4 leads again. 2S is a trump, so seat 0's 5D
        // marks seat 0 void in trumps.
        trick(true, "2S", "QH", "5D");
        assertEquals("a trump lead is keyed by the trump suit", Arrays.asList(0), SJ13Table.NoSuitePlayers.get(Suite.Heart));
    }

    @Test
    public void calledCopyOfAFriendCardSettlesFriends() {
        // Dealer 0, in round 3, calls the second AC and the first KD.
        SJ13Table.setDealer(0);
        SJ13Table.currentRound = 3;
        SJ13Table.FriendCards.get(0).Card = pile("AC").get(0);
        SJ13Table.FriendCards.get(0).Seq = 2;
        SJ13Table.FriendCards.get(1).Card = pile("KD").get(0);
        SJ13Table.FriendCards.get(1).Seq = 1;

        // Seat 2's AC is only the first copy, so no friend is found.
        assertFalse("first copy of a second-copy call", SJ13Pile.countFriendCards(pile("AC 5C"), 2));
        assertEquals(SJ13PlayerStatus.Unknown, SJ13Table.Players.get(2).Status);
        // Seat 3's AC is the called second copy, so seat 3 becomes a friend in round 3.
        assertTrue(SJ13Pile.countFriendCards(pile("AC"), 3));
        assertEquals(SJ13PlayerStatus.Friend, SJ13Table.Players.get(3).Status);
        assertEquals(3, SJ13Table.Players.get(3).roundChangeStatus);
        assertEquals(SJ13PlayerStatus.Unknown, SJ13Table.Players.get(5).Status);

        // The dealer plays its own called KD, so it fills the second friend slot. With both slots
        // filled, the other seats become opponents.
        assertTrue("the dealer calls itself; the rest are opponents", SJ13Pile.countFriendCards(pile("KD"), 0));
        assertEquals(SJ13PlayerStatus.Dealer, SJ13Table.Players.get(0).Status);
        assertEquals(0, SJ13Table.FriendCards.get(1).Seat);
        for (int seat : new int[]{1, 2, 4, 5}) {
            assertEquals(SJ13PlayerStatus.Opponent, SJ13Table.Players.get(seat).Status);
        }
        assertEquals(SJ13PlayerStatus.Friend, SJ13Table.Players.get(3).Status);
        // Both friends are settled, so later copies return false and the AC friend stays seat 3.
        assertFalse("a later copy changes nothing", SJ13Pile.countFriendCards(pile("AC KD"), 5));
        assertEquals(3, SJ13Table.FriendCards.get(0).Seat);
    }

    @Test
    public void orderPointsAndLastTrickMultiplier() {
        trump(Rank.Ace, Suite.Heart);
        // With A as trump rank, K is the top plain card (order 1) and Q is order 2. KH is fifth,
        // below the jokers and the aces.
        assertEquals("A is the trump rank", 1, SJ13Pile.orderInSuite(pile("KS").get(0)));
        assertEquals(2, SJ13Pile.orderInSuite(pile("QS").get(0)));
        assertEquals("under jokers and the trump-rank cards", 5, SJ13Pile.orderInSuite(pile("KH").get(0)));
        // 5S and 10D give 15, KH gives 10, and A and 4 score nothing, for 25 in total.
        assertEquals(25, SJ13Pile.getPoints(Arrays.asList(pile("5S 10D"), pile("KH AC 4C"))));
        // The last-trick multiplier is 2 for a single and 4 for a pair.
        assertEquals(2, SJ13Pile.getXFactor(SJ13Pile.getComboPattern(pile("9S")).get(0)));
        assertEquals(4, SJ13Pile.getXFactor(SJ13Pile.getComboPattern(pile("9S 9S")).get(0)));
    }

    @Test
    public void bidsTakeTheStrongestGroupAndMustBeatTheLastBid() {
        // Suit Unknown means the rank 2 is trump but no trump suit is set yet.
        trump(Rank.Two, Suite.Unknown);
        SJ13Pile hand = pile("2S 2S 2D 2D 2D BJ BJ BJ 5C");
        // Without jokers the best group is three 2D rather than two 2S; with jokers it is the
        // three black jokers.
        assertEquals("[2D, 2D, 2D]", hand.getBidCards(false).Cards.toString());
        assertEquals("[JokerBlack, JokerBlack, JokerBlack]", hand.getBidCards(true).Cards.toString());

        SJ13Table.tableState = SJ13TableState.Bidding;
        // Seat 1 has bid two 2H, and seat 2 must beat that bid.
        SJ13Table.setBidCard(1, 2, pile("2H").get(0), false);
        SJ13Pile mine = SJ13Table.Piles.get(2);
        mine.Cards.addAll(pile("2D 2D 2S 5C").Cards);
        // Two diamonds, a lower suit, fail. Three diamonds pass, and two spades, a higher suit,
        // also pass.
        assertFalse("a pair in a lower suit", mine.checkBidCards());
        mine.Cards.addAll(pile("2D").Cards);
        assertTrue("more cards in a lower suit", mine.checkBidCards());
        mine.copyFrom(pile("2S 2S"));
        assertTrue("as many in a higher suit", mine.checkBidCards());
        SJ13Table.Piles.get(1).Cards.addAll(pile("2S 2S 2S").Cards);
        // Seat 1 holds three 2S but cannot overbid its own bid.
        assertFalse("the last bidder", SJ13Table.Piles.get(1).checkBidCards());
    }

    @Test
    public void computerLeadsAndFollowsAreLegal() {
        for (int deal = 0; deal < 3; deal++) {
            reset();
            Random rnd = new Random(13 + deal);
            // The seeded trump is any of 13 ranks and any of the five Suite values.
            trump(Rank.values()[rnd.nextInt(13)], Suite.values()[rnd.nextInt(5)]);
            List<FrenchDeckCard> deck = new ArrayList<FrenchDeckCard>();
            // Four copies of 54 cards make 216.
            for (int copy = 0; copy < 4; copy++) {
                deck.addAll(pile("BJ RJ").Cards);
                for (Suite s : new Suite[]{Suite.Diamond, Suite.Club, Suite.Heart, Suite.Spade}) {
                    for (int r = 0; r < 13; r++) {
                        deck.add(new FrenchDeckCard(Rank.values()[r], s));
                    }
                }
            }
            Collections.shuffle(deck, rnd);
            // Deals cards round-robin, 210 / 6 = 35 per seat, and the last 6 go to the replace
            // pile.
            for (int i = 0; i < 210; i++) {
                SJ13Table.Piles.get(i % 6).Cards.add(deck.get(i));
            }
            SJ13Table.ReplacePile.Cards.addAll(deck.subList(210, 216));
            SJ13Table.setDealer(deal);
            for (int k = 0; k < 2; k++) {
                // Calls two friend cards whose actual suit is not the trump suit, each as copy 1
                // or 2.
                FrenchDeckCard card = deck.get(rnd.nextInt(216));
                while (card.getActualSuite() == FrenchDeckCard.currentCard.suite) {
                    card = deck.get(rnd.nextInt(216));
                }
                SJ13Table.FriendCards.get(k).Card = card;
                SJ13Table.FriendCards.get(k).Seq = 1 + rnd.nextInt(2);
            }
            // Every seat plays lead.size() cards per trick, so all hands stay equal and the deal
            // ends when the leader runs out.
            while (SJ13Table.Piles.get(SJ13Table.leadPlayer).size() > 0) {
                int leader = SJ13Table.leadPlayer;
                SJ13Pile lead = SJ13Pile.dispenseLeadCards();
                String where = "deal " + deal + " round " + SJ13Table.currentRound + " lead " + lead.Cards;
                assertTrue(where, SJ13Pile.checkCombo(lead));
                // A throw that another hand beats is replaced by the stop pile before it is
                // played.
                if (SJ13Pile.checkHands(lead, SJ13Table.Piles) != leader) {
                    lead = new SJ13Pile(SJ13Table.stopPile.Cards);
                }
                play(leader, 1, lead);
                for (int k = 1; k < 6; k++) {
                    SJ13Pile hand = SJ13Table.Piles.get(seat(k));
                    SJ13Table.currentPlayer = seat(k);
                    SJ13Table.PlayPiles.get(seat(k)).Cards.clear();
                    SJ13Pile follow = hand.dispenseCards(lead);
                    String msg = where + " hand " + hand.Cards + " follow " + follow.Cards;
                    // Each computer follow must match the lead's size and pass the follow check
                    // for that hand.
                    assertEquals(msg, lead.size(), follow.size());
                    assertTrue(msg, hand.checkPlayWithLead(follow, lead));
                    play(seat(k), k + 1, follow);
                }
                // The trick's winner leads the next round.
                SJ13Table.leadPlayer = SJ13Pile.checkPlays(SJ13Table.PlayPiles, true);
                SJ13Table.currentRound++;
            }
        }
    }

    /** Moves the cards from the seat's hand to its play pile, as MainPlay does. */
    private static void play(int seat, int seq, SJ13Pile cards) {
        SJ13Pile hand = SJ13Table.Piles.get(seat);
        for (FrenchDeckCard c : cards.Cards) {
            // List.remove takes one equal card per played card, so a card that is not held fails
            // the test.
            assertTrue("played from the hand", hand.Cards.remove(c));
        }
        SJ13Table.PlayPiles.get(seat).copyFrom(cards);
        SJ13Table.PlayHistory.add(new SJ13Table.PlayedCards(SJ13Table.currentRound, seq, seat, cards));
        // Each play is also checked against the called friend cards, as it is in the game.
        SJ13Pile.countFriendCards(cards, seat);
    }
}
