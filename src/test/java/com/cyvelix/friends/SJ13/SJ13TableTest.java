/*
 * Checks SJ13Table's static rules: when bidding is complete, which seat replaced the bid last, how
 * the dealer's level sets the rank and the bid card sets the trump, how the opponents' score
 * decides how far each side moves, and how a level past Ace starts a new round. Every test shares
 * the table's static lists and fields, so reset runs before each one. The helpers calls and settle
 * add pass calls for a run of seats and play out a finished deal with seats 0 and 1 on the
 * dealer's side.
 */
package com.cyvelix.friends.SJ13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Rank;
import com.cyvelix.friends.Cards.Suite;

import org.junit.Before;
import org.junit.Test;

/**
 * The table's rules: when a bidding round is complete, who buried last, the trump, the scoring
 * bands, the level wrap and the ranking.
 */
public class SJ13TableTest {

    /**
     * Runs before every test, because the seats, bid calls, levels and dealer would otherwise
     * carry over from the test before.
     */
    @Before
    public void reset() {
        SJ13Table.resetTable();
        SJ13Table.resetTableInfo();
        resetPlayers();
    }

    private static void resetPlayers() {
        for (SJ13Player player : SJ13Table.Players) {
            player.Status = SJ13PlayerStatus.Unknown;
            player.Level = 2;
            player.Round = 1;
            player.Points = 0;
            player.PenaltyPoints = 0;
        }
        // The dealer seat goes back to -1 too, so each test picks its own dealer through
        // setDealer.
        SJ13Table.dealerPlayer = -1;
    }

    private static void calls(int from, int n) {
        for (int i = 0; i < n; i++) {
            // Seats wrap modulo 6, so calls(4, 3) adds seats 4, 5 and 0, each with false and 0.
            SJ13Table.BidCalls.add(new SJ13Table.BidCall((from + i) % 6, false, 0));
        }
    }

    @Test
    public void biddingCompletesWhenEverySeatHadItsSay() {
        // Seats 2, 3, 4, 5 and 0 have called, but seat 1 has not, so the round is still open.
        calls(2, 5);
        assertFalse(SJ13Table.checkPreBiddingComplete());
        calls(1, 1);
        assertTrue("six calls with no bid to answer", SJ13Table.checkPreBiddingComplete());

        // a call that others must answer starts the count again: five more after it
        SJ13Table.BidCalls.add(new SJ13Table.BidCall(5, true, 2));
        // Seats 0 to 3 give only four answers after seat 5's call; seat 4 is the fifth.
        calls(0, 4);
        assertFalse(SJ13Table.checkBiddingComplete());
        calls(4, 1);
        assertTrue(SJ13Table.checkBiddingComplete());
    }

    @Test
    public void lastReplacerIsNewestReplacingBidderElseDealer() {
        SJ13Table.setDealer(3);
        SJ13Table.setBidCard(3, 2, new FrenchDeckCard(Rank.Two, Suite.Heart), false);
        SJ13Table.tableState = SJ13TableState.PreBidding;
        // The dealer has bid, but while in pre-bidding this still reports -1.
        assertEquals("anyone may bid in pre-bidding", -1, SJ13Table.getLastReplacer());

        SJ13Table.tableState = SJ13TableState.Bidding;
        assertEquals(3, SJ13Table.getLastReplacer());
        SJ13Table.setBidCard(1, 3, new FrenchDeckCard(Rank.JokerRed, Suite.Joker), true);
        SJ13Table.setBidCard(4, 3, new FrenchDeckCard(Rank.Two, Suite.Club), false);
        // Only seat 1's bid has the true flag, so seat 4's later bid changes neither the last
        // replacer nor the count of replaced bids.
        assertEquals(1, SJ13Table.getLastReplacer());
        assertEquals(1, SJ13Table.getReplacedBids());
    }

    @Test
    public void bidCardSetsTrumpAndDealerSetsRank() {
        // Level 11 maps to Rank.Jack, and setCurrentRank sets both the table's copy and
        // FrenchDeckCard's copy.
        SJ13Table.Players.get(2).Level = 11;
        SJ13Table.setDealer(2);
        SJ13Table.setCurrentRank();
        assertEquals(Rank.Jack, SJ13Table.currentRank);
        assertEquals(Rank.Jack, FrenchDeckCard.currentRank);

        SJ13Table.setNoTrumpCards();
        // With no bid card, the trump card has the Joker suit.
        assertEquals("no bid: no-trump", Suite.Joker, FrenchDeckCard.currentCard.suite);
        SJ13Table.setBidCard(2, 2, new FrenchDeckCard(Rank.Jack, Suite.Spade), false);
        SJ13Table.setNoTrumpCards();
        assertEquals(Suite.Spade, FrenchDeckCard.currentCard.suite);
        assertEquals(Rank.Jack, FrenchDeckCard.currentCard.rank);

        // Moving the dealer returns the old dealer to Unknown and gives the lead to the new
        // dealer.
        SJ13Table.setDealer(4);
        assertEquals(SJ13PlayerStatus.Unknown, SJ13Table.Players.get(2).Status);
        assertEquals(SJ13PlayerStatus.Dealer, SJ13Table.Players.get(4).Status);
        assertEquals(4, SJ13Table.leadPlayer);
    }

    /** Seats 0 and 1 hold the dealer's side; the rest score the given points. */
    private static int settle(int opponentPoints, int dealerSidePenalty) {
        // Resets the levels first, because the test calls settle several times in a row.
        resetPlayers();
        SJ13Table.setDealer(0);
        SJ13Table.Players.get(1).Status = SJ13PlayerStatus.Friend;
        SJ13Table.Players.get(0).Points = 40;
        SJ13Table.Players.get(0).PenaltyPoints = dealerSidePenalty;
        // The extra 10 points and the -10 penalty cancel, so seat 3 nets exactly opponentPoints.
        SJ13Table.Players.get(3).Points = opponentPoints + 10;
        SJ13Table.Players.get(3).PenaltyPoints = -10;
        return SJ13Table.calculateScores();
    }

    @Test
    public void scoringBandsSettleLevels() {
        // A -20 penalty on the dealer's side gives the opponents 20, and both dealer seats move
        // from 2 to 4.
        assertEquals("penalties count against their side", 20, settle(0, -20));
        assertEquals(2, SJ13Table.levelAdvanced);
        assertEquals(4, SJ13Table.Players.get(1).Level);
        assertEquals(2, SJ13Table.Players.get(3).Level);

        settle(-10, 0);
        assertEquals(3, SJ13Table.levelAdvanced);
        settle(80, 0);
        assertEquals(1, SJ13Table.levelAdvanced);
        assertEquals(3, SJ13Table.Players.get(0).Level);

        // The opponents' bands seen here: 0 or fewer moves the dealer's side 2 or 3 levels, 80
        // moves it 1, 200 moves nobody, and 330 moves the opponents 2.
        settle(200, 0);
        assertEquals("160-239 moves nobody", 0, SJ13Table.levelAdvanced);
        assertEquals(2, SJ13Table.Players.get(3).Level);
        settle(330, 0);
        assertEquals(2, SJ13Table.levelAdvanced);
        assertEquals(4, SJ13Table.Players.get(3).Level);
        assertEquals("unknown seats count as opponents", 4, SJ13Table.Players.get(5).Level);
        assertEquals(2, SJ13Table.Players.get(0).Level);
    }

    @Test
    public void levelPastAceWrapsIntoNextRoundAndRanks() {
        SJ13Table.Players.get(0).Level = 14;
        SJ13Table.Players.get(4).Level = 13;
        SJ13Table.setDealer(0);
        SJ13Table.calculateScores();
        // A dealer at Ace (14) who moves up comes back at level 4 in round 2.
        assertEquals(4, SJ13Table.Players.get(0).Level);
        assertEquals(2, SJ13Table.Players.get(0).Round);

        SJ13Table.Players.get(2).Level = 5;
        // The round counts before the level, so seat 0 (round 2, level 4) ranks above seat 4
        // (level 13) and seat 2 (level 5).
        assertEquals(0, SJ13Table.getPlayersByRanking().get(0).Seat);
        assertEquals(4, SJ13Table.getPlayersByRanking().get(1).Seat);
        assertEquals(2, SJ13Table.getPlayersByRanking().get(2).Seat);
    }
}
