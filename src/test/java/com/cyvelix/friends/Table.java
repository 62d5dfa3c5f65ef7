package com.cyvelix.friends;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Suite;
import com.cyvelix.friends.SJ13.SJ13Pile;
import com.cyvelix.friends.SJ13.SJ13Table;
import com.cyvelix.friends.SJ13.SJ13TableState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the running app in the job tests: lets countdowns expire at once, answers the user's
 * bidding turns with Skip, sets up hands, finds popup views and messages.
 */
class Table {

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainPlay", 0);
    }

    /**
     * The running countdown expires and the app takes its next step.
     */
    static void step() {
        MainPlay.dtCounterStart = new Date(0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * A tap, and what it posts for now.
     */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger down and up on the list's item i, where no later item covers it.
     */
    static void tap(HorizontalListView list, int i) {
        View item = list.getChildAt(i);
        float x = item.getLeft() - list.getScrollX() + 5, y = item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Steps until the condition holds; the user passes whenever it is the user's turn to bid.
     */
    static void until(MainPlay app, BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            boolean bidding = SJ13Table.tableState == SJ13TableState.PreBidding || SJ13Table.tableState == SJ13TableState.Bidding;
            if (bidding && SJ13Table.currentBidder == 5 && SJ13Table.userHasControl && SJ13Table.Piles.get(5).size() <= 35) {
                click(app.findViewById(R.id.btnSkip));
            }
            step();
        }
        assertTrue("the table did not get there", condition.getAsBoolean());
    }

    /**
     * Moves copies of each card from the other hands and the replace pile into the seat's hand,
     * until it holds n of each, sending back cards of other ranks.
     */
    static void give(int seat, int n, FrenchDeckCard... cards) {
        SJ13Pile hand = SJ13Table.Piles.get(seat);
        List<SJ13Pile> others = new ArrayList<SJ13Pile>(SJ13Table.Piles);
        others.add(SJ13Table.ReplacePile);
        for (FrenchDeckCard card : cards) {
            for (SJ13Pile pile : others) {
                for (int i = 0; pile != hand && i < pile.Cards.size() && hand.CountCard(card) < n; i++) {
                    if (pile.Cards.get(i).equals(card)) {
                        for (int j = 0; j < hand.size(); j++) {
                            FrenchDeckCard back = hand.Cards.get(j);
                            if (back.suite != Suite.Joker && java.util.Arrays.stream(cards).allMatch(c -> c.rank != back.rank)) {
                                hand.Cards.set(j, pile.Cards.get(i));
                                pile.Cards.set(i, back);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the first n cards of the user's hand that the filter takes, and only those.
     */
    static void select(int n, java.util.function.Predicate<FrenchDeckCard> filter) {
        for (FrenchDeckCard card : SJ13Table.Piles.get(5).Cards) {
            card.selected = n > 0 && filter.test(card);
            if (card.selected) {
                n--;
            }
        }
    }

    /**
     * Selects one card of the user's hand equal to each of the given cards, and only those.
     */
    static void pick(FrenchDeckCard... cards) {
        select(0, card -> false);
        for (FrenchDeckCard wanted : cards) {
            for (FrenchDeckCard card : SJ13Table.Piles.get(5).Cards) {
                if (!card.selected && card.equals(wanted)) {
                    card.selected = true;
                    break;
                }
            }
        }
    }

    /**
     * A view in any shown window, the popups included; null when none shows it.
     */
    static View popup(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static String message() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
