/*
 * Starts the whole app under Robolectric on a landscape screen of 800 by 450 dp. launch sets an
 * ANDROID_ID and opens the launcher activity, and run moves Robolectric's main looper forward in
 * step with real time. start then prints the table's static state and the notice labels, and
 * screenshot draws every open window into target/screenshot.png. The launched field keeps the last
 * controller for any later lifecycle steps.
 */
package com.cyvelix.friends;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.cyvelix.friends.SJ13.SJ13Pile;
import com.cyvelix.friends.SJ13.SJ13Player;
import com.cyvelix.friends.SJ13.SJ13Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric is the Android host. Gives the device an ANDROID_ID, launches the app
 * through its launcher intent, lets it run for -Dseconds of real time, prints the table and saves
 * target/screenshot.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final String SCREEN = "w800dp-h450dp-land-hdpi";

    /** The last launch, to lead it through its lifecycle. */
    static ActivityController<? extends MainPlay> launched;

    /**
     * Launches the app as the launcher does, with the ANDROID_ID a phone has.
     */
    static MainPlay launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before setup so the activity can read this ID while it is created.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0ffee00042");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher's activity must be MainPlay or a subclass of it, or asSubclass throws
        // ClassCastException.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible.
        launched = Robolectric.buildActivity(activity.asSubclass(MainPlay.class), intent).setup();
        return launched.get();
    }

    /**
     * Runs the main looper along with the wall clock, which the app's countdowns read.
     */
    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass moves Robolectric's clock on by 100 ms and sleeps for the same time, so
            // the app's clock and the wall clock stay close; a 20 s run takes about 200 passes.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Draws every window, the table and its popups, into one picture.
     */
    static void screenshot(MainPlay activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The picture has the size of the main window, so any part of a popup that falls outside
        // it is cut off.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The root names include dialogs and popups, and roots drawn later paint over earlier
        // ones.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            canvas.save();
            if (root != decor) {
                // The main window is drawn at the origin, and each other window is moved by its
                // layout x and y; restore undoes the move before the next window.
                canvas.translate(lp.x, lp.y);
            }
            root.draw(canvas);
            canvas.restore();
        }
        // Makes the target directory if it does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String text(MainPlay activity, int id) {
        // Throws if the id has no view or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        MainPlay activity = launch();
        // The time is given in seconds and defaults to 20; 1000L makes the multiplication use
        // long.
        run(1000L * Integer.parseInt(System.getProperty("seconds", "20")));

        System.out.println("table state: " + SJ13Table.tableState + ", game " + SJ13Table.gameCount
                + ", dealer seat " + SJ13Table.dealerPlayer + ", trump " + com.cyvelix.friends.Cards.FrenchDeckCard.currentCard);
        System.out.println("notice: " + text(activity, R.id.infoNotice) + " | " + text(activity, R.id.alertNotice)
                + " | " + text(activity, R.id.playerNotice) + " | clock " + text(activity, R.id.counter));
        System.out.println("info: " + text(activity, R.id.friendInfo) + " | " + text(activity, R.id.gameInfo)
                + " | opponents " + text(activity, R.id.opponentPoints));
        // Label ids in seat order, so points[seat] is that seat's label.
        int[] points = {R.id.points0, R.id.points1, R.id.points2, R.id.points3, R.id.points4, R.id.points5};
        for (int seat = 0; seat < 6; seat++) {
            SJ13Player player = SJ13Table.Players.get(seat);
            System.out.println("seat " + seat + ": " + player.Status + ", level " + player.Level + ", points label '"
                    + text(activity, points[seat]) + "', " + SJ13Table.Piles.get(seat).size() + " cards, shows "
                    + SJ13Table.WastePiles.get(seat).Cards);
        }
        // Seat 5 is the user's seat.
        SJ13Pile hand = SJ13Table.Piles.get(5);
        System.out.println("your hand: " + hand.Cards);
        File file = new File("target/screenshot.png");
        screenshot(activity, file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
