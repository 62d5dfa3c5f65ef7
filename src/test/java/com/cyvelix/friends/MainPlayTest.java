/*
 * Robolectric tests that launch MainPlay through StartApp and drive it as a user would. They press
 * buttons, tap cards in the hand list and answer popups, then check SJ13Table's static game state
 * and the shown views. Seat 5 is the user's seat; its pile is read through hand() and shown in the
 * HandPile6 list. The Table helpers wait for a condition, put cards into a seat's hand, select
 * cards and read popups and messages. Each test begins with its own launch, or with preferences
 * written before that launch.
 */
package com.cyvelix.friends;

import static com.cyvelix.friends.Table.give;
import static com.cyvelix.friends.Table.message;
import static com.cyvelix.friends.Table.popup;
import static com.cyvelix.friends.Table.select;
import static com.cyvelix.friends.Table.step;
import static com.cyvelix.friends.Table.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Rank;
import com.cyvelix.friends.Cards.Suite;
import com.cyvelix.friends.SJ13.SJ13Pile;
import com.cyvelix.friends.SJ13.SJ13Player;
import com.cyvelix.friends.SJ13.SJ13PlayerStatus;
import com.cyvelix.friends.SJ13.SJ13Table;
import com.cyvelix.friends.SJ13.SJ13TableState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * One test a job, each through the running app as its user starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPlayTest {
    /**
     * The activity under test, set by each test's launch.
     */
    private MainPlay app;

    private void click(int id) {
        Table.click(app.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /**
     * The user's hand, which is seat 5 of SJ13Table.Piles.
     */
    private static SJ13Pile hand() {
        return SJ13Table.Piles.get(5);
    }

    /**
     * The latest bid card. It needs at least one bid to exist, or get(-1) throws.
     */
    private static SJ13Table.BidCard lastBid() {
        return SJ13Table.BidCards.get(SJ13Table.BidCards.size() - 1);
    }

    /** The user, dealer from the last game, holds the 41 cards with the replace pile. */
    private void startAsDealerBurying() throws Exception {
        // Preferences written before launch make seat 5 the dealer and set the game count to 2, so
        // the start goes straight to burying. 35 dealt cards plus the 6 of the replace pile give
        // 41.
        Table.preferences().edit().putInt("dealer", 5).putInt("gameCount", 2).commit();
        app = StartApp.launch();
        until(app, () -> SJ13Table.tableState == SJ13TableState.Burying);
        assertEquals(41, hand().size());
    }

    /** A deal whose user, holding all four 2 of spades, has the turn in pre-bidding. */
    private void dealWithFourSpadeTwos() throws Exception {
        app = StartApp.launch();
        // Deals again until the first bidder is not seat 5.
        do {
            click(R.id.btnNew);
        } while (SJ13Table.currentBidder == 5);
        // These four 2 of spades are what the pre-bidding tests later select and bid with.
        give(5, 4, new FrenchDeckCard(Rank.Two, Suite.Spade));
        // Waits for the user's own turn, with control handed to the user.
        until(app, () -> SJ13Table.currentBidder == 5 && SJ13Table.userHasControl);
        assertEquals(SJ13TableState.PreBidding, SJ13Table.tableState);
    }

    private void bury() {
        // Sorts the hand, then selects any six cards, the number Bury accepts.
        click(R.id.btnSort);
        select(6, card -> true);
        click(R.id.btnBury);
    }

    @Test
    public void startDealsAndOpensPreBidding() throws Exception {
        app = StartApp.launch();
        // 6 seats × 35 cards plus 6 in the replace pile is 216, the whole deck.
        for (int seat = 0; seat < 6; seat++) {
            assertEquals(35, SJ13Table.Piles.get(seat).size());
        }
        assertEquals(6, SJ13Table.ReplacePile.size());
        assertEquals(SJ13TableState.PreBidding, SJ13Table.tableState);
        // The hand list shows one child per card held, so 35.
        assertEquals(35, ((HorizontalListView) app.findViewById(R.id.HandPile6)).getChildCount());
        assertNotNull(((ImageView) app.findViewById(R.id.avatar3)).getDrawable());
        assertNotNull(((ImageView) app.findViewById(R.id.playstatus3)).getDrawable());
    }

    @Test
    public void userPassesInPreBidding() throws Exception {
        dealWithFourSpadeTwos();
        // Passing records a call for seat 5 and moves the turn to seat 0, the next seat after 5 in
        // the wrap, (5 + 1) % 6.
        click(R.id.btnSkip);
        SJ13Table.BidCall call = SJ13Table.BidCalls.get(SJ13Table.BidCalls.size() - 1);
        assertEquals(5, call.Seat);
        assertEquals(0, SJ13Table.currentBidder);
        // A pass leaves no bid card for seat 5.
        for (SJ13Table.BidCard bid : SJ13Table.BidCards) {
            assertNotEquals(5, bid.Seat);
        }
    }

    @Test
    public void userBidsInPreBiddingAndSetsTrump() throws Exception {
        dealWithFourSpadeTwos();
        // The first press does not bid; it only selects the suggested cards.
        click(R.id.btnBid);
        assertEquals("the first press selects the suggested bid", 4, hand().getSelectedCards().size());
        click(R.id.btnSkip);
        assertEquals("Skip with a selection unselects", 0, hand().getSelectedCards().size());

        int bids = SJ13Table.BidCards.size();
        // Builds a selection that mixes a 2 of spades with a card of another rank, so the Bid
        // press that follows must be refused.
        select(1, card -> card.rank != Rank.Two && card.suite != Suite.Joker);
        Table.pick(new FrenchDeckCard(Rank.Two, Suite.Spade), hand().getSelectedCards().get(0));
        click(R.id.btnBid);
        assertEquals("a card of another rank cannot bid", bids, SJ13Table.BidCards.size());

        // Selecting exactly the four 2 of spades gives a valid bid.
        select(4, card -> card.rank == Rank.Two && card.suite == Suite.Spade);
        click(R.id.btnBid);
        assertEquals(5, lastBid().Seat);
        assertEquals(4, lastBid().Cnt);
        assertEquals(Suite.Spade, FrenchDeckCard.currentCard.suite);
        // The four bid cards end up in seat 5's waste pile.
        assertEquals(4, SJ13Table.WastePiles.get(5).size());

        // Waits for pre-bidding to end before checking who deals.
        until(app, () -> SJ13Table.tableState != SJ13TableState.PreBidding);
        assertEquals("the last bidder deals the first game", lastBid().Seat, SJ13Table.dealerPlayer);
    }

    @Test
    public void quickDragOnHandScrollsAndSelectsNothing() throws Exception {
        app = StartApp.launch();
        HorizontalListView cards = app.findViewById(R.id.HandPile6);
        int selected = hand().getSelectedCards().size();
        // The touch runs along the middle of the list's height.
        float y = cards.getHeight() / 2f;
        // The drag goes down at x = 900, moves left in 30-pixel steps to 210, and lifts at 200.
        // Event times are 0, 10 and 20 ms, so it is a quick drag that must scroll and must not
        // count as a tap on a card.
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, y, 0));
        for (int x = 870; x >= 200; x -= 30) {
            cards.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, y, 0));
        // Runs the main looper's pending work before the scroll position and the selection are
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue("the hand scrolls", cards.getScrollX() > 0);
        assertEquals(selected, hand().getSelectedCards().size());
    }

    @Test
    public void leavingTheTableStopsItsTicker() throws Exception {
        app = StartApp.launch();
        // Back press, then pause, stop and destroy on the launched controller, closes the table.
        app.onBackPressed();
        StartApp.launched.pause().stop().destroy();
        // The bid call count is taken here, and ten ticks later it must be unchanged.
        int calls = SJ13Table.BidCalls.size();
        for (int i = 0; i < 10; i++) {
            step();
        }
        assertEquals("no seat bids at a closed table", calls, SJ13Table.BidCalls.size());
    }

    @Test
    public void userBuriesAsDealer() throws Exception {
        startAsDealerBurying();
        assertEquals("the claimed cards are preselected", 6, hand().getSelectedCards().size());
        // Bid pressed while burying is refused with a message.
        click(R.id.btnBid);
        assertEquals("你还没下底牌。", message());

        // Unselecting one card leaves five. After the layout refresh, the Bury button shows the
        // "less" text for 1 missing card.
        hand().getSelectedCards().get(0).selected = false;
        app.updateButtonLayout();
        assertEquals(String.format(app.getString(R.string.less), 1), text(R.id.btnBury));
        click(R.id.btnSort);
        assertTrue(hand().isSorted);
        // Seven selected is one more than allowed, so nothing is buried.
        select(7, card -> true);
        click(R.id.btnBury);
        assertEquals("seven cards are not buried", 41, hand().size());

        // Exactly six are buried: 41 − 6 = 35 stay in the hand, the six fill the replace pile, and
        // bidding opens.
        select(6, card -> true);
        click(R.id.btnBury);
        assertEquals(35, hand().size());
        assertEquals(6, SJ13Table.ReplacePile.size());
        assertEquals(SJ13TableState.Bidding, SJ13Table.tableState);
    }

    @Test
    public void userOverbidsInSecondRoundAndBuriesAgain() throws Exception {
        app = StartApp.launch();
        // Gives seat 5 red jokers to bid with once Bidding reaches the user.
        give(5, 4, new FrenchDeckCard(Rank.JokerRed, Suite.Joker));
        until(app, () -> SJ13Table.tableState == SJ13TableState.Bidding && SJ13Table.currentBidder == 5 && SJ13Table.userHasControl);
        int dealer = SJ13Table.dealerPlayer;
        // Winning the bid in Bidding hands the bidder the replace pile, 35 + 6 = 41 cards, so six
        // must be buried again.
        select(4, card -> card.rank == Rank.JokerRed);
        click(R.id.btnBid);
        assertEquals(5, lastBid().Seat);
        assertEquals(41, hand().size());

        bury();
        assertEquals(35, hand().size());
        // Burying makes seat 5 the last replacer but leaves the dealer unchanged.
        assertEquals(5, SJ13Table.getLastReplacer());
        assertEquals(dealer, SJ13Table.dealerPlayer);
        assertEquals("the others still have their say", SJ13TableState.Bidding, SJ13Table.tableState);
        // Waits through the remaining bids until play starts.
        until(app, () -> SJ13Table.tableState == SJ13TableState.Playing);
        assertEquals(app.getString(R.string.lastreplaced), text(R.id.points5));
        assertEquals("no-trump after a joker bid", Suite.Joker, FrenchDeckCard.currentCard.suite);
    }

    @Test
    public void userCallsFriendsAsDealer() throws Exception {
        startAsDealerBurying();
        bury();
        until(app, () -> SJ13Table.tableState == SJ13TableState.Calling);
        // Cancel closes the friend popup, so its card list is gone.
        Table.click(popup(R.id.btnCancel));
        assertNull(popup(R.id.FriendPick11));

        // Reopens the popup, chooses slot 2 and taps the card at index 3 of the FriendPick11 list;
        // only slot 2 gets an image.
        click(R.id.btnCallFriend);
        Table.click(popup(R.id.friend2));
        Table.tap((HorizontalListView) popup(R.id.FriendPick11), 3);
        assertNull(((ImageView) popup(R.id.friend1)).getDrawable());
        assertNotNull("a tap on a card fills the chosen slot", ((ImageView) popup(R.id.friend2)).getDrawable());
        // Confirm with slot 1 empty is refused with the friend sequence error, and the table stays
        // in Calling.
        Table.click(popup(R.id.btnConfirm));
        assertEquals(app.getString(R.string.error_friendseq), message());
        assertEquals(SJ13TableState.Calling, SJ13Table.tableState);

        // Auto select fills the slots, and Confirm then closes the popup and starts play.
        Table.click(popup(R.id.btnAutoSelect));
        Table.click(popup(R.id.btnConfirm));
        assertNull(popup(R.id.FriendPick11));
        assertEquals(SJ13TableState.Playing, SJ13Table.tableState);
        // Each called friend card must have a known suit and a sequence of at least 1.
        for (SJ13Table.FriendCard friend : SJ13Table.FriendCards) {
            assertNotEquals(Suite.Unknown, friend.Card.suite);
            assertTrue(friend.Seq > 0);
        }
    }

    @Test
    public void userPlaysATrick() throws Exception {
        app = StartApp.launch();
        // Waits for a trick that another seat leads and the user must follow, so the lead's size
        // is known.
        until(app, () -> SJ13Table.tableState == SJ13TableState.Playing && SJ13Table.currentPlayer == 5
                && SJ13Table.userHasControl && SJ13Table.leadPlayer != 5);
        int lead = SJ13Table.PlayPiles.get(SJ13Table.leadPlayer).size();
        int plays = SJ13Table.PlayHistory.size();

        // One card more than the lead is refused with a message.
        select(lead + 1, card -> true);
        click(R.id.btnDispense);
        assertNotNull(message());
        // Resets the shadow dialogs before the later message check.
        ShadowAlertDialog.reset();
        assertEquals("a wrong count is refused", plays, SJ13Table.PlayHistory.size());

        HorizontalListView cards = app.findViewById(R.id.HandPile6);
        // Tapping index 2 selects that card. Select then clears the selection, and a second Select
        // chooses a play the size of the lead.
        Table.tap(cards, 2);
        assertTrue("a tap selects a card", hand().get(2).selected);
        click(R.id.btnSelect);
        assertEquals("Select with a selection unselects", 0, hand().getSelectedCards().size());
        click(R.id.btnSelect);
        assertEquals(lead, hand().getSelectedCards().size());
        // With a valid count the dispense button shows its plain label.
        assertEquals(app.getString(R.string.dispense), text(R.id.btnDispense));
        // No message may follow when the suggested play is dispensed.
        click(R.id.btnDispense);
        assertNull("the suggestion is accepted", message());
        // The new play is at index plays, the count taken before the play. The hand loses lead
        // cards, 35 − lead.
        SJ13Table.PlayedCards play = SJ13Table.PlayHistory.get(plays);
        assertEquals(5, play.Seat);
        assertEquals(lead, play.Pile.size());
        assertEquals(35 - lead, hand().size());
    }

    @Test
    public void userLeadIsCheckedAndABeatenThrowCutBack() throws Exception {
        startAsDealerBurying();
        bury();
        until(app, () -> SJ13Table.tableState == SJ13TableState.Calling);
        // Auto select and confirm finish calling, so the dealer, seat 5, leads.
        Table.click(popup(R.id.btnAutoSelect));
        Table.click(popup(R.id.btnConfirm));
        assertEquals(5, SJ13Table.leadPlayer);
        // plain is clubs unless clubs are trump, then diamonds. other is an ace of a different
        // suit: spades when plain is clubs, otherwise clubs.
        Suite plain = FrenchDeckCard.currentCard.suite == Suite.Club ? Suite.Diamond : Suite.Club;
        FrenchDeckCard three = new FrenchDeckCard(Rank.Three, plain);
        FrenchDeckCard four = new FrenchDeckCard(Rank.Four, plain);
        FrenchDeckCard other = new FrenchDeckCard(Rank.Ace, plain == Suite.Club ? Suite.Spade : Suite.Club);
        give(5, 1, three, four, other);

        // Leading two suits is refused with the expected message and nothing is recorded.
        Table.pick(three, other);
        click(R.id.btnDispense);
        assertEquals("two suits are no lead", "这个牌好像不能出哦。", message());
        assertEquals(0, SJ13Table.PlayHistory.size());

        // 3 and 4 of plain make a throw of two singles. The throw is cut back to the 3, seat 5
        // gets −10 penalty points and keeps 35 − 1 = 34 cards.
        Table.pick(three, four);
        click(R.id.btnDispense);
        assertEquals(1, SJ13Table.PlayHistory.size());
        assertEquals("the beaten single is all that is played", 1, SJ13Table.PlayHistory.get(0).Pile.size());
        assertEquals(Rank.Three, SJ13Table.PlayHistory.get(0).Pile.get(0).rank);
        assertEquals(-10, SJ13Table.Players.get(5).PenaltyPoints);
        assertEquals(34, hand().size());
    }

    @Test
    public void gameEndsWithSummaryAndContinues() throws Exception {
        app = StartApp.launch();
        // Waits through a whole game until the end popup appears; the game count is then 2.
        until(app, () -> popup(R.id.btnContinue) != null);
        assertEquals(2, SJ13Table.gameCount);
        String result = ((TextView) popup(R.id.gameResultText)).getText().toString();
        // The result text holds the opponents' point total in parentheses before the points word.
        assertTrue(result, result.contains("(" + SJ13Table.opponentPoints + "分)"));
        SJ13Player first = SJ13Table.getPlayersByRanking().get(0);
        String banner = ((TextView) popup(R.id.rankt1)).getText().toString();
        // The first banner starts with the top-ranked player's round and its level as
        // levelToString formats it.
        assertTrue(banner, banner.startsWith("第" + first.Round + "轮 打" + SJ13Player.levelToString(first.Level)));
        assertNotNull(((TextView) popup(R.id.rankt6)).getText());

        // Continue closes the popup and deals the next game, with the dealer seat's status set to
        // Dealer.
        Table.click(popup(R.id.btnContinue));
        assertNull(popup(R.id.btnContinue));
        assertEquals(SJ13TableState.PreBidding, SJ13Table.tableState);
        assertEquals(35, hand().size());
        assertEquals(SJ13PlayerStatus.Dealer, SJ13Table.Players.get(SJ13Table.dealerPlayer).Status);
    }

    @Test
    public void newDealsAFreshGame() throws Exception {
        app = StartApp.launch();
        // Waits until more than three plays are recorded, so New has history to clear.
        until(app, () -> SJ13Table.tableState == SJ13TableState.Playing && SJ13Table.PlayHistory.size() > 3);
        click(R.id.btnNew);
        assertEquals(SJ13TableState.PreBidding, SJ13Table.tableState);
        assertEquals(0, SJ13Table.PlayHistory.size());
        assertEquals(6, SJ13Table.ReplacePile.size());
        for (int seat = 0; seat < 6; seat++) {
            assertEquals(35, SJ13Table.Piles.get(seat).size());
        }
    }

    @Test
    public void settingsResetStartsOver() throws Exception {
        // Stored values for seat 2 (level 9, round 3), dealer 2 and game count 4 are read at
        // launch.
        Table.preferences().edit().putInt("dealer", 2).putInt("gameCount", 4).putInt("p2Level", 9).putInt("p2Round", 3).commit();
        app = StartApp.launch();
        assertEquals(9, SJ13Table.Players.get(2).Level);

        click(R.id.btnSettings);
        // In the settings dialog the positive button keeps the game and the negative button resets
        // it.
        Table.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Cancel keeps the game", 9, SJ13Table.Players.get(2).Level);

        click(R.id.btnSettings);
        Table.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // After the reset every seat is at level 2, round 1, with game count 1, no dealer (−1) and
        // pre-bidding.
        for (SJ13Player player : SJ13Table.Players) {
            assertEquals(2, player.Level);
            assertEquals(1, player.Round);
        }
        assertEquals(1, SJ13Table.gameCount);
        assertEquals(-1, SJ13Table.dealerPlayer);
        assertEquals(SJ13TableState.PreBidding, SJ13Table.tableState);
    }

    @Test
    public void progressIsKeptAcrossStarts() throws Exception {
        app = StartApp.launch();
        // Sets seat 4's progress, the dealer and the game count. New and finish keep them, and the
        // values are then overwritten in memory, so the second launch can only get them back from
        // what was stored.
        SJ13Table.Players.get(4).Level = 12;
        SJ13Table.Players.get(4).Round = 2;
        SJ13Table.setDealer(4);
        SJ13Table.gameCount = 3;
        String avatar = SJ13Table.Players.get(4).avatarSource;
        click(R.id.btnNew);
        app.finish();

        SJ13Table.Players.get(4).Level = 2;
        SJ13Table.Players.get(4).Round = 1;
        SJ13Table.setDealer(0);
        app = StartApp.launch();
        assertEquals(12, SJ13Table.Players.get(4).Level);
        assertEquals(2, SJ13Table.Players.get(4).Round);
        assertEquals(4, SJ13Table.dealerPlayer);
        assertEquals(3, SJ13Table.gameCount);
        assertEquals(avatar, SJ13Table.Players.get(4).avatarSource);
        // Dealer seat 4's level 12 sets the current rank to Queen.
        assertEquals(Rank.Queen, SJ13Table.currentRank);
    }

    @Test
    public void tableShowsGameBidAndFriendInfo() throws Exception {
        app = StartApp.launch();
        // Before the first tick, the friend info shows game count 1.
        assertTrue(text(R.id.friendInfo).contains(String.format(app.getString(R.string.gamecount), 1)));
        step();
        // After one tick the counter view holds an integer; parseInt throws and fails the test if
        // it does not.
        Integer.parseInt(text(R.id.counter));

        until(app, () -> SJ13Table.tableState == SJ13TableState.Playing && SJ13Table.PlayHistory.size() > 0);
        FrenchDeckCard bid = lastBid().Card;
        // Game info is the bid count followed by the bid card's Unicode form.
        assertEquals(lastBid().Cnt + bid.getUnicode(), text(R.id.gameInfo));
        FrenchDeckCard friend = SJ13Table.FriendCards.get(1).Card;
        // Friend info names the rank of friend card 1 and the "following" text.
        assertTrue(text(R.id.friendInfo).contains(friend.getUnicodeRank()));
        assertTrue(text(R.id.friendInfo).contains(app.getString(R.string.following)));
        // The points labels in seat order, indexed by the last replacer's seat.
        int[] points = {R.id.points0, R.id.points1, R.id.points2, R.id.points3, R.id.points4, R.id.points5};
        assertTrue(text(points[SJ13Table.getLastReplacer()]).contains(app.getString(R.string.lastreplaced)));
    }
}
