/*
 * Drives one game's detail page from a server fetch to an installable file. loadData fetches the
 * game's JSON and chooses one of three views: the content, the empty state or the network error.
 * showGameDetail stores the game in bean and fills the title, follow state, icon, comment tabs and
 * pop-up, and can start the download. A download runs as a background task that writes
 * <gameId>.apk.part in the app's files directory and renames it to <gameId>.apk once the byte
 * count matches; the volatile transfer token is how the page and a running task stop each other.
 * The download, progress and title controls all call onInstallClick, which picks the next action
 * from which file exists and whether a token is set.
 */
package com.lorrenia.mgps.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.lorrenia.mgps.customview.CustomerDownloadView;
import com.lorrenia.mgps.dto.ExtBean;
import com.lorrenia.mgps.dto.GameFromPopoWinBean;
import com.lorrenia.mgps.dto.GamedetialModleFourBean;
import com.wufan.test2018031497457199.R;

import org.androidannotations.api.BackgroundExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A game's detail page: loads the game from the game server, shows its tabs, follow state and
 * download button, and downloads the game's file. GamedetialModleFourActivity_ binds the views and
 * decides the thread each overridden method runs on.
 */
public class GamedetialModleFourActivity extends Activity {

    RelativeLayout videoLayout;
    SlidingTabLayout tabs;
    ViewPager viewPager;
    View stauView;
    AppBarLayout appBarLayout;
    RelativeLayout titleBarLayout;
    RelativeLayout downloadRLayout2;
    RelativeLayout titleTransfer;
    TextView installButton;
    /**
     * progressbarLayout and installButtonLayout are shown one at a time: onDownloadStart shows the
     * progress bar and showInstallButton switches back.
     */
    RelativeLayout progressbarLayout;
    RelativeLayout installButtonLayout;
    ImageView butnShowDownload;
    TextView percent;
    View nullView;
    ProgressBar butnProgressBar;
    LinearLayout downloadLayout;
    ImageView searchDetialBack;
    ImageView downloadBg;
    CustomerDownloadView titleNormalDownloadCdv;
    ImageView followImage;
    TextView followButton;
    TextView titleTextview;
    Toolbar toolbar;
    View mainContent;
    View lodingLayout;
    View lodingFaile;
    View ivBackx;
    View setNetwork;
    TextView biground;
    ImageView downloadLine;
    ImageView searchDetialImage;
    ImageView titleNormalSearchImg;
    ImageView imageLoading;

    /**
     * Key for the server paths game/<id>.json and comments/<id>.json, for the local .apk and
     * .apk.part file names and for the follow preference.
     */
    String gameId;
    ExtBean extBean;
    /**
     * showGameDetail passes this to autoDownload, which starts the download check only when it is
     * true.
     */
    boolean autoDownload;

    /**
     * The last game fetched; set by showGameDetail, replaced by startDownloadCheck's reload, and
     * read by the icon, tabs, sharing and download code.
     */
    GamedetialModleFourBean bean;
    /**
     * Comment lines for the second tab; an empty array when they could not be read, so the tab
     * title shows a count of 0.
     */
    String[] comments;
    /**
     * The current pop-up, or null when the game sent none; scheduleHide checks for null.
     */
    PopupWindow popWin;
    /** The token of the running transfer; a transfer stops as soon as this is no longer its own. */
    volatile Object transfer;

    /**
     * Receives a freshly fetched game; loadGameInfo calls it only when the fetch succeeded.
     */
    interface OnLoadCallback {
        void onLoaded(GamedetialModleFourBean bean);
    }

    void afterViews() {
        // The spinner goes up first and stays visible until loadData settles on content, empty
        // state or error.
        showLoadingDialog();
        loadData();
    }

    void loadData() {
        // A 404 from the server surfaces as FileNotFoundException, for example for unknown id
        // 9999, and shows the empty state. It must be caught before IOException, its superclass,
        // or every failure would show the network error.
        try {
            showGameDetail(fetchGame(gameId));
        } catch (FileNotFoundException e) {
            showEmptyState();
        } catch (IOException e) {
            // Any other read or connection failure, such as a stopped server, shows the view with
            // reload and network settings.
            showNetworkError();
        }
    }

    void refreshData() {
        // Content is hidden before the spinner so the old game is not shown during a reload.
        hideContent();
        showLoadingDialog();
        loadData();
    }

    void showLoadingDialog() {
        lodingLayout.setVisibility(View.VISIBLE);
        // Clears any earlier failure view so a reload never shows an error and the spinner
        // together.
        lodingFaile.setVisibility(View.GONE);
        nullView.setVisibility(View.GONE);
    }

    void hideLoading() {
        lodingLayout.setVisibility(View.GONE);
    }

    void showNetworkError() {
        hideLoading();
        hideContent();
        lodingFaile.setVisibility(View.VISIBLE);
    }

    void showEmptyState() {
        hideLoading();
        hideContent();
        nullView.setVisibility(View.VISIBLE);
    }

    void hideContent() {
        mainContent.setVisibility(View.GONE);
    }

    void showGameDetail(GamedetialModleFourBean bean) {
        // Stored first, because loadImages, loadComments and refreshTabs read the field, not the
        // parameter.
        this.bean = bean;
        hideLoading();
        mainContent.setVisibility(View.VISIBLE);
        showTitle(bean.getName());
        showFollowState(isFollowed());
        // A file finished on an earlier visit, already renamed to .apk, makes the button read
        // Install straight away.
        installButton.setText(apkFile().exists() ? R.string.install : R.string.download);
        loadImages();
        loadComments();
        if (bean.getPopWin() != null) {
            showPopWin(bean.getPopWin());
        }
        autoDownload(autoDownload);
    }

    void showTitle(String title) {
        titleTextview.setText(title);
    }

    void loadImages() {
        // The icon path is relative to server_url; on any failure the layout's placeholder image
        // stays.
        try (InputStream in = url(bean.getIcon()).openStream()) {
            final Bitmap icon = BitmapFactory.decodeStream(in);
            // Only setting the bitmap is posted to the main thread; fetching and decoding stay on
            // the calling thread.
            runOnUiThread(() -> searchDetialImage.setImageBitmap(icon));
        } catch (IOException e) {
            // The placeholder icon stays.
        }
    }

    void loadComments() {
        try {
            // Gson turns a JSON array of strings into the comment lines; three entries give the
            // tab title "Comments (3)".
            comments = new Gson().fromJson(read("comments/" + gameId + ".json"), String[].class);
        } catch (IOException e) {
            comments = new String[0];
        }
        // Tabs are built only after comments is set, because the second title and page are
        // computed from it.
        refreshTabs();
    }

    void refreshTabs() {
        // Titles and pages are computed on the calling thread and captured as final arrays for the
        // posted block; the comment count is formatted into the second title's string resource.
        final String[] titles = {getString(R.string.details), getString(R.string.comments, comments.length)};
        // All comments become a single page, one per line.
        final String[] pages = {bean.getDescription(), TextUtils.join("\n", comments)};
        runOnUiThread(() -> {
            // Each refresh replaces the adapter with a new one whose two pages are plain
            // TextViews.
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the page view itself as its key, so identity is the
                    // whole check.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    TextView page = new TextView(GamedetialModleFourActivity.this);
                    page.setText(pages[position]);
                    page.setPadding(32, 32, 32, 32);
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // The key is the page TextView itself, so it can be removed directly.
                    container.removeView((View) object);
                }
            });
            // Binds the tab strip to the new adapter with the two titles, which gives the strip
            // two tab children.
            tabs.setViewPager(viewPager, titles);
        });
    }

    void loadGameInfo(String id, String name, OnLoadCallback callback) {
        // Fetches a game by id and passes it to the callback. On failure it toasts with the name
        // it was given, because no new game is available.
        try {
            callback.onLoaded(fetchGame(id));
        } catch (IOException e) {
            showMessage(getString(R.string.load_game_failed, name));
        }
    }

    void startDownloadCheck() {
        // A finished .apk needs no network; the button just switches to Install.
        if (apkFile().exists()) {
            finishDownload();
            return;
        }
        // Reloads the game so the download uses the server's current downloadUrl. A failed fetch
        // shows "could not load <old name>" and starts nothing.
        loadGameInfo(gameId, bean.getName(), loaded -> {
            bean = loaded;
            onDownloadStart();
        });
    }

    void onDownloadStart() {
        progressbarLayout.setVisibility(View.VISIBLE);
        installButtonLayout.setVisibility(View.GONE);
        // Each transfer gets a new token. Storing it in transfer tells any older transfer that it
        // is no longer current, so it stops.
        final Object token = new Object();
        // Read here so that a later reload of bean cannot change the address of a running
        // transfer.
        final String downloadUrl = bean.getDownloadUrl();
        // Set before the task is queued so the task's first check finds its own token.
        transfer = token;
        // BackgroundExecutor runs tasks with the same serial, "download", one after another. A
        // resumed transfer therefore starts only after the previous task has returned, and then
        // measures the part file that task left.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "download") {
            @Override
            public void execute() {
                download(downloadUrl, token);
            }
        });
    }

    /**
     * Appends the rest of the file to the partial file, skipping the bytes it already holds, and
     * gives it its final name once complete.
     */
    private void download(String downloadUrl, Object token) {
        File part = partFile();
        // A transfer that was replaced or stopped while queued gives up before touching the
        // network.
        if (transfer != token) {
            return;
        }
        // Append mode keeps the bytes of an earlier paused or failed transfer; the file is created
        // when it is absent.
        try (OutputStream out = new FileOutputStream(part, true)) {
            // Bytes already on disk, for example 15002 after a pause halfway through a 30004-byte
            // file.
            long done = part.length();
            URLConnection connection = url(downloadUrl).openConnection();
            // The full size the server announces; progress and the completeness check are measured
            // against it.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream()) {
                // The server sends the whole file from the start, so the bytes already saved are
                // read and thrown away. A body shorter than that makes skipNBytes throw
                // EOFException, which is handled as a failure below.
                in.skipNBytes(done);
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before every write, so no bytes reach the part file after a pause or
                    // cancel.
                    if (transfer != token) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Percent of the whole file, counting resumed bytes: 15002 of 30004 gives 50.
                    updateProgress((int) (done * 100 / total));
                }
            }
            // A stream that ends early, as when the server goes away, is a failure and not a
            // completion, so a short file never becomes the .apk.
            if (done != total) {
                throw new IOException("transfer ended at " + done + " of " + total + " bytes");
            }
        } catch (IOException e) {
            // Only the current transfer reports the failure. The part file is kept, so the next
            // click resumes it.
            if (transfer == token) {
                pauseDownload();
                showMessageRes(R.string.download_failed);
            }
            return;
        }
        // The rename completes the file in a single step. A transfer that was stopped after its
        // last write is left as a part file.
        if (transfer == token && part.renameTo(apkFile())) {
            // Cleared so that onInstallClick no longer treats the download as running.
            transfer = null;
            finishDownload();
        }
    }

    void updateProgress(int progress) {
        butnProgressBar.setProgress(progress);
        percent.setText(progress + "%");
    }

    void pauseDownload() {
        // Clearing the token stops the running loop at its next chunk. The progress bar stays
        // visible, and clicking it resumes.
        transfer = null;
        percent.setText(R.string.paused);
    }

    void resumeDownload() {
        // Resuming is a new transfer that continues from the part file's length.
        onDownloadStart();
    }

    void cancelDownload() {
        // The token is cleared before the file is deleted, so the running loop stops instead of
        // writing on.
        transfer = null;
        partFile().delete();
        // Reset so that a later start counts up from 0%.
        updateProgress(0);
        showInstallButton(R.string.download);
    }

    void finishDownload() {
        showInstallButton(R.string.install);
    }

    private void showInstallButton(int text) {
        progressbarLayout.setVisibility(View.GONE);
        installButtonLayout.setVisibility(View.VISIBLE);
        installButton.setText(text);
    }

    void autoDownload(boolean need) {
        if (need) {
            startDownloadCheck();
        }
    }

    void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void showMessageRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    void showPopWin(GameFromPopoWinBean bean) {
        TextView text = new TextView(this);
        text.setText(bean.getText());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xEE333333);
        text.setPadding(32, 32, 32, 32);
        // The pop-up wraps its text and is shown centred over the content view.
        popWin = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWin.showAtLocation(mainContent, Gravity.CENTER, 0, 0);
        scheduleHide();
    }

    void scheduleHide() {
        // The null check covers games that sent no pop-up, since popWin is then never set.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
    }

    void onReloadClick() {
        refreshData();
    }

    void onNetworkSettingClick() {
        // Opens the system wireless settings from the network error view.
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    void onBackClick() {
        finish();
    }

    void onBackImageClick() {
        finish();
    }

    void onCloseClick() {
        finish();
    }

    /** The one download action: start, pause, resume or install, by the state of the download. */
    void onInstallClick() {
        // The checks run in this order: a finished file installs, a running transfer pauses, a
        // leftover part file resumes, and otherwise a fresh download starts.
        if (apkFile().exists()) {
            // Hands the local file to the system installer using the package-archive MIME type.
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive"));
        } else if (transfer != null) {
            pauseDownload();
        } else if (partFile().exists()) {
            resumeDownload();
        } else {
            startDownloadCheck();
        }
    }

    void onDownloadLayoutClick() {
        onInstallClick();
    }

    void onTitleDownloadClick() {
        onInstallClick();
    }

    void onProgressClick() {
        onInstallClick();
    }

    void onDownImageClick() {
        // The download image is the only control that discards the part file.
        cancelDownload();
    }

    void onShareClick() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, bean.getName() + " " + getString(R.string.server_url) + bean.getDownloadUrl());
        // Wrapped in a chooser; the send intent is carried under EXTRA_INTENT.
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    void onShareTwoClick() {
        onShareClick();
    }

    void onFollowClick() {
        // Toggles the stored state rather than the button text, so the preference decides what is
        // shown.
        boolean followed = !isFollowed();
        // One boolean per gameId in the "follow" preferences. apply() updates memory at once and
        // writes to disk later, so isFollowed sees the change immediately.
        getSharedPreferences("follow", MODE_PRIVATE).edit().putBoolean(gameId, followed).apply();
        showFollowState(followed);
        showMessageRes(followed ? R.string.follow_on : R.string.follow_off);
    }

    private boolean isFollowed() {
        // A game that was never toggled reads as not followed.
        return getSharedPreferences("follow", MODE_PRIVATE).getBoolean(gameId, false);
    }

    private void showFollowState(boolean followed) {
        followButton.setText(followed ? R.string.followed : R.string.follow);
        followImage.setImageResource(followed ? R.drawable.follow_on : R.drawable.follow_off);
    }

    private File apkFile() {
        // Exists only after a complete transfer, because download writes only to the part file and
        // then renames it.
        return new File(getFilesDir(), gameId + ".apk");
    }

    private File partFile() {
        return new File(getFilesDir(), gameId + ".apk.part");
    }

    private GamedetialModleFourBean fetchGame(String id) throws IOException {
        // A relative path under server_url, for example game/1001.json.
        return new Gson().fromJson(read("game/" + id + ".json"), GamedetialModleFourBean.class);
    }

    private String read(String path) throws IOException {
        try (InputStream in = url(path).openStream()) {
            // Reads the whole body into memory and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A path on the game server. */
    private URL url(String path) throws IOException {
        return new URL(getString(R.string.server_url) + path);
    }
}
