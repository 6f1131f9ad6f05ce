/*
 * Robolectric harness for trying the page by hand. It builds the page from system properties and
 * replays clicks by view name. Between steps it lets background work post back, then dumps the
 * visible texts, the latest toast and any started activity. It reads the page's percent and popWin
 * fields directly and ends by saving a screenshot.
 */
package com.lorrenia.mgps.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens the page for -DgameId (and -Dautodown), clicks each view id of -Dclicks in turn
 * ("wait" lets 5 s of the page's time pass) and prints the page after loading and after each step.
 * Not run by mvn test; run it with -Dtest=GameDetailLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailLauncher {

    @Test
    public void launch() throws Exception {
        // Boolean.getBoolean is true only when -Dautodown=true; without -DgameId the page opens
        // game 1001.
        Intent intent = GamedetialModleFourActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                .withGameId(System.getProperty("gameId", "1001"))
                .withAutoDownload(Boolean.getBoolean("autodown")).get();
        GamedetialModleFourActivity_ page = Robolectric.buildActivity(GamedetialModleFourActivity_.class, intent).setup().get();
        // "loaded" is prepended so the page is printed once before any click. With no -Dclicks,
        // "loaded,".split(",") yields just ["loaded"].
        for (String step : ("loaded," + System.getProperty("clicks", "")).split(",")) {
            System.out.println("== " + step);
            if (step.equals("wait")) {
                // Advances the main looper's clock, which runs delayed main-thread work that plain
                // idling would leave pending.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            } else if (!step.equals("loaded")) {
                // Each step is the resource name of a view id, for example downImage or
                // progress_layout.
                page.findViewById(page.getResources().getIdentifier(step, "id", page.getPackageName())).performClick();
            }
            // A second for background work to post back to the main looper; each new percent is printed.
            CharSequence percent = page.percent.getText();
            // 40 rounds of 25 ms real time. Only changes are printed, so a running download shows
            // each percent it reaches once.
            for (int i = 0; i < 40; i++, Thread.sleep(25)) {
                shadowOf(getMainLooper()).idle();
                if (!page.percent.getText().equals(percent)) {
                    System.out.println("  percent: " + (percent = page.percent.getText()));
                }
            }
            print(page);
        }
        View screen = page.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(GamedetialModleFourActivity_ page) {
        if (page.isFinishing()) {
            System.out.println("  page finished");
        }
        show(page.getWindow().getDecorView(), "", page);
        if (page.popWin != null && page.popWin.isShowing()) {
            System.out.println("  pop-up: " + ((TextView) page.popWin.getContentView()).getText());
        }
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        // Taking the next started activity removes it, so each launch is printed after the step
        // that caused it.
        Intent started = shadowOf(page).getNextStartedActivity();
        if (started != null) {
            // A chooser carries the real intent under EXTRA_INTENT, which is printed after "->".
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  started: " + started.getAction() + " " + started.toUri(0) + (inner == null ? "" : " -> " + inner.toUri(0)));
        }
    }

    /** Prints each shown TextView with its id, or the id of its nearest named parent. */
    private static void show(View view, String where, GamedetialModleFourActivity_ page) {
        // App resource ids have 0x7f in the top byte. Unnamed views such as View.NO_ID (-1 >>> 24
        // = 0xff) keep their parent's name.
        if (view.getId() >>> 24 == 0x7f) {
            where = page.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && view.isShown()) {
            // Newlines become '/' so the comments page stays on one printed line.
            System.out.println("  " + where + ": " + ((TextView) view).getText().toString().replace('\n', '/'));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), where, page);
            }
        }
    }
}
