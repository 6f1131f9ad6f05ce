package com.lorrenia.mgps.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wufan.test2018031497457199.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamedetialModleFourActivityTest {

    /** When set, the server sends the first half of the next game file and the rest once this opens. */
    static volatile CountDownLatch holdBack;
    private HttpServer server;

    /** The game server: the files under stubs/server on the port of the server_url resource. */
    @Before
    public void startServer() throws Exception {
        // Port 8090 matches the server_url resource, as the shared link in shareSendsNameAndLink
        // shows.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/", exchange -> {
            // The request path maps onto the stub tree, so /game/1001.json is read from
            // stubs/server/game/1001.json.
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                // A length of -1 means no body. The page's read then fails with
                // FileNotFoundException and shows the empty state.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            // Only .apk responses are held back, and only while a test has set holdBack.
            CountDownLatch rest = file.getName().endsWith(".apk") ? holdBack : null;
            int half = rest == null ? body.length : body.length / 2;
            // The full length is announced even when only half is sent at first, so the client's
            // total is the whole file and progress reads 50% while it waits.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, half);
                out.flush();
                if (rest != null) {
                    // Cleared before waiting so that only one request is held; the next one, such
                    // as a resume, gets the whole file at once.
                    holdBack = null;
                    rest.await();
                }
                out.write(body, half, body.length - half);
            } catch (InterruptedException e) {
                // An interrupted wait restores the flag and never sends the second half.
                Thread.currentThread().interrupt();
            }
        });
        // A cached pool lets other requests, such as game JSON or another page's lookup, be served
        // while a held response blocks on its latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static GamedetialModleFourActivity_ open(String gameId, boolean autodown) {
        Intent intent = GamedetialModleFourActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                .withGameId(gameId).withAutoDownload(autodown).get();
        return Robolectric.buildActivity(GamedetialModleFourActivity_.class, intent).setup().get();
    }

    private static GamedetialModleFourActivity_ load(String gameId, boolean autodown) throws Exception {
        GamedetialModleFourActivity_ page = open(gameId, autodown);
        // Two tab children mean refreshTabs has run, so bean and comments are both set.
        waitFor(() -> page.tabs.getChildCount() == 2);
        return page;
    }

    /** Runs the main looper while background work posts back to it, until done or 5 s have passed. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms is about 5 s; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks a download control while the server holds back half the file; the latch sends the rest. */
    private static CountDownLatch startHalfway(GamedetialModleFourActivity_ page, View control) throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        holdBack = rest;
        control.performClick();
        // 50% means the first half is on disk and the server is waiting on the returned latch.
        waitFor(() -> text(page.percent).equals("50%"));
        return rest;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void opensGamePage() throws Exception {
        GamedetialModleFourActivity_ page = open("1001", false);
        // Also waits for the icon to change from the game_icon placeholder, because the icon
        // arrives in a separate fetch.
        waitFor(() -> page.tabs.getChildCount() == 2
                && shadowOf(page.searchDetialImage.getDrawable()).getCreatedFromResId() != R.drawable.game_icon);
        assertFalse(page.lodingLayout.isShown());
        assertEquals("Star Racer", text(page.titleTextview));
        assertEquals("Details", text(page.tabs.getChildAt(0)));
        assertEquals("Comments (3)", text(page.tabs.getChildAt(1)));
        assertEquals(2, page.viewPager.getAdapter().getCount());
        assertEquals("Download", text(page.installButton));
    }

    @Test
    public void loadFailuresShowTheirViewsAndReloadLoads() throws Exception {
        // Unknown id 9999 gets a 404 and so the empty state. Once the server stops, game 1001
        // fails to connect and shows the network error instead.
        GamedetialModleFourActivity_ unknown = open("9999", false);
        waitFor(() -> unknown.nullView.isShown());
        server.stop(0);
        GamedetialModleFourActivity_ page = open("1001", false);
        waitFor(() -> page.lodingFaile.isShown());
        assertFalse(page.lodingLayout.isShown());
        page.setNetwork.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        // The restart reuses port 8090, so the reload click reaches the server again.
        startServer();
        page.findViewById(R.id.relodingimag).performClick();
        waitFor(() -> page.mainContent.isShown());
        assertFalse(page.lodingFaile.isShown());
        assertEquals("Star Racer", text(page.titleTextview));
    }

    @Test
    public void downloadCompletesAndInstalls() throws Exception {
        GamedetialModleFourActivity_ page = load("1001", false);
        page.installButton.performClick();
        // The Install text appears only after the part file has been renamed.
        waitFor(() -> page.installButton.isShown() && text(page.installButton).equals("Install"));
        File apk = new File(page.getFilesDir(), "1001.apk");
        assertArrayEquals(bytes(new File("stubs/server/files/1001.apk")), bytes(apk));
        page.installButton.performClick();
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cancelDeletesPartialFilePauseKeepsItAndResumeCompletesIt() throws Exception {
        GamedetialModleFourActivity_ page = load("1002", false);
        File part = new File(page.getFilesDir(), "1002.apk.part");
        CountDownLatch rest = startHalfway(page, page.titleNormalDownloadCdv);
        // downImage cancels: the token is cleared and the part file deleted. Releasing the latch
        // then lets the old response finish without writing anything.
        page.findViewById(R.id.downImage).performClick();
        waitFor(() -> page.installButton.isShown());
        rest.countDown();
        assertEquals("Download", text(page.installButton));
        assertFalse(part.exists());

        rest = startHalfway(page, page.downloadLayout);
        // While a transfer runs, progress_layout goes through onInstallClick and pauses.
        page.findViewById(R.id.progress_layout).performClick();
        waitFor(() -> text(page.percent).equals("Paused"));
        // Half of game 1002's file stays on disk.
        assertEquals(15002, part.length());
        rest.countDown();
        // With no token and a part file present, the same click resumes. The new request gets the
        // whole file because holdBack was cleared, and the first 15002 bytes are skipped.
        page.findViewById(R.id.progress_layout).performClick();
        waitFor(() -> text(page.installButton).equals("Install"));
        assertArrayEquals(bytes(new File("stubs/server/files/1002.apk")), bytes(new File(page.getFilesDir(), "1002.apk")));
    }

    @Test
    public void failedTransferIsKeptAsPausedAndFailedLookupIsReported() throws Exception {
        GamedetialModleFourActivity_ page = load("1001", false);
        GamedetialModleFourActivity_ other = load("1002", false);
        CountDownLatch rest = startHalfway(page, page.installButton);
        // Stopping the server mid-transfer ends the stream short, which is reported as a failed
        // download and leaves the page paused.
        server.stop(0);
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        rest.countDown();
        assertEquals("Paused", text(page.percent));
        // Half of game 1001's file is kept for a later resume.
        assertEquals(20002, new File(page.getFilesDir(), "1001.apk.part").length());
        // The other page has no file, part or token, so it starts a lookup. With the server down,
        // the lookup fails with the loaded game's name.
        other.installButton.performClick();
        waitFor(() -> "could not load Block Farm".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autodownStartsTheDownloadAfterOneSecond() throws Exception {
        GamedetialModleFourActivity_ page = load("1002", true);
        // After 900 ms of looper time plus real time for any background work, nothing has started
        // yet; the remaining 100 ms is what starts the download.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertFalse(page.progressbarLayout.isShown());
        assertEquals("Download", text(page.installButton));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> text(page.installButton).equals("Install"));
    }

    @Test
    public void followToggleIsKeptPerGame() throws Exception {
        GamedetialModleFourActivity_ page = load("1001", false);
        page.findViewById(R.id.followLayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Followed", text(page.followButton));
        assertEquals("Game followed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.follow_on, shadowOf(page.followImage.getDrawable()).getCreatedFromResId());
        // A new page for the same game reads the stored preference; a different game is
        // unaffected.
        assertEquals("Followed", text(load("1001", false).followButton));
        assertEquals("Follow", text(load("1002", false).followButton));
        page.findViewById(R.id.followLayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Game unfollowed", ShadowToast.getTextOfLatestToast());
        assertEquals("Follow", text(load("1001", false).followButton));
    }

    @Test
    public void shareSendsNameAndLink() throws Exception {
        GamedetialModleFourActivity_ page = load("1001", false);
        for (int id : new int[] {R.id.share, R.id.shareTwo}) {
            page.findViewById(id).performClick();
            Intent chooser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("Star Racer http://127.0.0.1:8090/files/1001.apk", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void popWindowShowsItsTextForFourSeconds() throws Exception {
        GamedetialModleFourActivity_ page = load("1001", false);
        assertEquals("Weekend event: double points!", text(page.popWin.getContentView()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(page.popWin.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(page.popWin.isShowing());
        // Game 1002 has no pop-up, so popWin is never set.
        assertNull(load("1002", false).popWin);
    }

    @Test
    public void backViewsClosePage() {
        // Each back id gets a fresh page, since a finished page cannot be reopened.
        for (int id : new int[] {R.id.iv_back, R.id.back_image, R.id.iv_backx}) {
            GamedetialModleFourActivity_ page = open("1001", false);
            page.findViewById(id).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void startForResultReturnsToActivityOrJustStarts() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // From an Activity the request code 7 is kept. From the application, with
        // FLAG_ACTIVITY_NEW_TASK, the page is only started.
        GamedetialModleFourActivity_.intentBuilder(caller).withGameId("1001").startForResult(7);
        ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals(GamedetialModleFourActivity_.class.getName(), forResult.intent.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        GamedetialModleFourActivity_.intentBuilder(app).withGameId("1001").flags(Intent.FLAG_ACTIVITY_NEW_TASK).startForResult(7);
        assertEquals("1001", shadowOf(app).getNextStartedActivity().getStringExtra("gameId"));
    }

    @Test
    public void newIntentKeepsAbsentExtras() {
        GamedetialModleFourActivity_ page = open("1001", false);
        // The new intent carries only autodown; gameId keeps its earlier value.
        page.setIntent(new Intent().putExtra("autodown", true));
        assertTrue(page.autoDownload);
        assertEquals("1001", page.gameId);
    }

    @Test
    public void messagesShowAsToasts() {
        GamedetialModleFourActivity_ page = open("1001", false);
        page.showMessageRes(R.string.paused);
        // Idling lets the toast be posted before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Paused", ShadowToast.getTextOfLatestToast());
    }
}
