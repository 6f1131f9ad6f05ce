/*
 * Subclass of GamedetialModleFourActivity that fills the parent's fields from the launching
 * Intent, binds its view fields and click handlers once the layout is set, and moves a set of
 * parent methods onto threads. onCreate reads the extras before the parent's onCreate runs, then
 * sets the layout, which fires onViewChanged to bind views and finally call afterViews. Each
 * thread-routing override either queues the parent body on the main thread, sometimes with a
 * delay, or runs it on a background executor, so callers on any thread can use them. IntentBuilder
 * writes the same extra keys that loadExtras reads, and starts the screen from a fragment, an
 * activity or a plain context.
 */
package com.lorrenia.mgps.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.mgps.dto.ExtBean;
import com.lorrenia.mgps.dto.GameFromPopoWinBean;
import com.lorrenia.mgps.dto.GamedetialModleFourBean;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so view lookups go through internalFindViewById, and OnViewChangedListener
 * so onViewChanged is called whenever a content view is set.
 */
public final class GamedetialModleFourActivity_ extends GamedetialModleFourActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; every setContentView overload calls it, and it delivers
     * only to listeners registered while it was the current notifier.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // Any listener registered between here and the restore, from init_ or from anything the
        // parent's onCreate creates, is attached to this instance's notifier; restoring the saved
        // notifier afterwards keeps later registrations elsewhere off it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Extras are loaded before super.onCreate, so the parent's onCreate already sees gameId,
        // extBean and autoDownload; view fields are still null at that point because binding waits
        // for setContentView below.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which runs onViewChanged and then
        // afterViews; code that needs views must therefore wait for afterViews rather than run in
        // the parent's onCreate.
        setContentView(com.wufan.test2018031497457199.R.layout.gamedetial_modle_four_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    /**
     * Copies an extra into its field only when the key is present; an absent key leaves the field
     * at its current value, and a null extras bundle changes nothing. Example: an Intent carrying
     * only gameId sets gameId and keeps autoDownload as it was. The getSerializable result is cast
     * to ExtBean, so a value of another type under extBean throws ClassCastException.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("gameId")) {
                gameId = extras_.getString("gameId");
            }
            if (extras_.containsKey("extBean")) {
                extBean = ((ExtBean) extras_.getSerializable("extBean"));
            }
            if (extras_.containsKey("autodown")) {
                autoDownload = extras_.getBoolean("autodown");
            }

        }
    }

    /**
     * Binds each view field by id; an id missing from the current layout leaves that field null
     * rather than failing. Views needed only for a click are kept in locals. afterViews runs last,
     * once every field has been assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        videoLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.videolayout);
        tabs = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.tabs);
        viewPager = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.viewPager);
        stauView = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.stauView);
        appBarLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.appBarLayout);
        titleBarLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.title_bar_layout);
        downloadRLayout2 = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.downloadRLayout2);
        titleTransfer = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.titleTransfer);
        installButton = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.instalButtomButn);
        progressbarLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.progressbarLayout);
        installButtonLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.instalbutnLayout);
        butnShowDownload = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.butn_showdownload);
        // Resolved through a different R class than the other views, so this id must exist in that
        // class's resources for percent to be found.
        percent = hasViews.internalFindViewById(org.ppsspp.ppsspp.R.id.percent);
        nullView = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.nullView);
        butnProgressBar = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.butnProgressBar);
        downloadLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.downloadLayout);
        searchDetialBack = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.search_detial_back);
        downloadBg = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.download_bg);
        titleNormalDownloadCdv = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.title_normal_download_cdv);
        followImage = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.followImage);
        followButton = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.followButton);
        titleTextview = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.title_textview);
        toolbar = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.toolbar);
        mainContent = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.main_content);
        lodingLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.loding_layout);
        lodingFaile = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.loding_faile);
        ivBackx = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.iv_backx);
        setNetwork = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.setNetwork);
        biground = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.biground);
        downloadLine = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.downloadLine);
        searchDetialImage = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.search_detial_image);
        titleNormalSearchImg = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.title_normal_search_img);
        imageLoading = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.imageLoading);
        View view_relodingimag = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.relodingimag);
        View view_iv_back = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.iv_back);
        View view_back_image = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.back_image);
        View view_progress_layout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.progress_layout);
        View view_downImage = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.downImage);
        View view_share = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.share);
        View view_shareTwo = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.shareTwo);
        View view_followLayout = hasViews.internalFindViewById(com.wufan.test2018031497457199.R.id.followLayout);
        // Each listener is attached only when its view was found, so a missing view means its
        // handler is never wired; each handler calls the parent method without passing on the
        // clicked View.
        if (view_relodingimag!= null) {
            view_relodingimag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onReloadClick();
                }

            }
            );
        }
        if (setNetwork!= null) {
            setNetwork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onNetworkSettingClick();
                }

            }
            );
        }
        if (view_iv_back!= null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackClick();
                }

            }
            );
        }
        if (view_back_image!= null) {
            view_back_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackImageClick();
                }

            }
            );
        }
        if (view_progress_layout!= null) {
            view_progress_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onProgressClick();
                }

            }
            );
        }
        if (ivBackx!= null) {
            ivBackx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onCloseClick();
                }

            }
            );
        }
        if (installButton!= null) {
            installButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onInstallClick();
                }

            }
            );
        }
        if (downloadLayout!= null) {
            downloadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onDownloadLayoutClick();
                }

            }
            );
        }
        if (titleNormalDownloadCdv!= null) {
            titleNormalDownloadCdv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onTitleDownloadClick();
                }

            }
            );
        }
        if (view_downImage!= null) {
            view_downImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onDownImageClick();
                }

            }
            );
        }
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onShareClick();
                }

            }
            );
        }
        if (view_shareTwo!= null) {
            view_shareTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onShareTwoClick();
                }

            }
            );
        }
        if (view_followLayout!= null) {
            view_followLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onFollowClick();
                }

            }
            );
        }
        // Runs after all bindings above, so afterViews can read any field, though fields for views
        // absent from the layout are null.
        afterViews();
    }

    /**
     * All three setContentView overloads notify after the parent call, so setting a new content
     * view later rebinds every field, reattaches the listeners and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Replacing the intent re-reads extras; keys absent from the new intent keep the old values,
     * e.g. a new intent with only gameId keeps the earlier extBean.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    /**
     * Entry point for launching this screen; the builder targets this subclass rather than the
     * parent, so loadExtras runs on start.
     */
    public static GamedetialModleFourActivity_.IntentBuilder intentBuilder(Context context) {
        return new GamedetialModleFourActivity_.IntentBuilder(context);
    }

    /**
     * Queues the parent body on the main thread and returns without waiting, so a background
     * thread can call it and the body may still touch views; it runs after work already queued on
     * the main thread.
     */
    @Override
    void resumeDownload() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.resumeDownload();
            }
        }, 0L);
    }

    /**
     * Same main-thread queuing as resumeDownload; the call returns before the parent body has run.
     */
    @Override
    void pauseDownload() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.pauseDownload();
            }
        }, 0L);
    }

    /**
     * Queued on the main thread like the other download controls, in call order relative to them.
     */
    @Override
    void cancelDownload() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.cancelDownload();
            }
        }, 0L);
    }

    /**
     * Main-thread queuing as above; a caller must not expect the parent's finish work to be done
     * when this returns.
     */
    @Override
    void finishDownload() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.finishDownload();
            }
        }, 0L);
    }

    /**
     * Runs the parent's loadData on the background executor, so its body must not touch views
     * directly; results can be handed to main-thread wrappers in this class such as
     * showGameDetail. Any Throwable from the body is passed to the current thread's default
     * uncaught exception handler instead of ending in the executor.
     */
    @Override
    void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void refreshData() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.refreshData();
            }
        }, 0L);
    }

    /**
     * Background execution with the same error forwarding as loadData; the parent body runs off
     * the main thread.
     */
    @Override
    void loadImages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadImages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Background task like loadImages; the body must hand view changes to a main-thread wrapper.
     */
    @Override
    void loadComments() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadComments();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Arguments are captured as finals so the task sees the values from call time; the parent
     * body, and anything it calls on callback directly, runs on the background thread.
     */
    @Override
    void loadGameInfo(final String id, final String name, final GamedetialModleFourActivity.OnLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadGameInfo(id, name, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Queued on the main thread so a background task can show a message by resource id.
     */
    @Override
    void showMessageRes(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showMessageRes(resId);
            }
        }, 0L);
    }

    /**
     * String variant of showMessageRes, queued on the main thread the same way.
     */
    @Override
    void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showMessage(message);
            }
        }, 0L);
    }

    /**
     * Main-thread wrapper; calls from a background task return before the dialog is shown.
     */
    @Override
    void showLoadingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showLoadingDialog();
            }
        }, 0L);
    }

    /**
     * Main-thread wrapper; a hideLoading queued after showLoadingDialog runs after it, in posting
     * order.
     */
    @Override
    void hideLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.hideLoading();
            }
        }, 0L);
    }

    /**
     * bean is captured at call time and used on the main thread when the task runs.
     */
    @Override
    void showPopWin(final GameFromPopoWinBean bean) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showPopWin(bean);
            }
        }, 0L);
    }

    @Override
    void onDownloadStart() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.onDownloadStart();
            }
        }, 0L);
    }

    /**
     * Lets a background load pass its bean to the main thread; the parent body runs there with the
     * captured value.
     */
    @Override
    void showGameDetail(final GamedetialModleFourBean bean) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showGameDetail(bean);
            }
        }, 0L);
    }

    /**
     * Queued on the main thread like the other state views.
     */
    @Override
    void showEmptyState() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showEmptyState();
            }
        }, 0L);
    }

    /**
     * Queued on the main thread, so background code can switch to the error state.
     */
    @Override
    void showNetworkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showNetworkError();
            }
        }, 0L);
    }

    @Override
    void hideContent() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.hideContent();
            }
        }, 0L);
    }

    /**
     * progress is captured per call; several quick calls each queue one update, applied in call
     * order.
     */
    @Override
    void updateProgress(final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.updateProgress(progress);
            }
        }, 0L);
    }

    /**
     * Runs the parent body 1000 ms after the call on the main thread, with needDownload captured;
     * other main-thread work queued in that second runs first.
     */
    @Override
    void autoDownload(final boolean needDownload) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.autoDownload(needDownload);
            }
        }, 1000L);
    }

    /**
     * Queued on the main thread with no delay.
     */
    @Override
    void startDownloadCheck() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.startDownloadCheck();
            }
        }, 0L);
    }

    /**
     * Runs the parent body 4000 ms after the call; each call queues its own run, so three calls
     * within one second give three runs, each four seconds after its call.
     */
    @Override
    void scheduleHide() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.scheduleHide();
            }
        }, 4000L);
    }

    /**
     * title is captured and applied on the main thread.
     */
    @Override
    void showTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showTitle(title);
            }
        }, 0L);
    }

    /**
     * Runs on the background executor like loadData, unlike refreshData which is queued on the
     * main thread, so its body must not touch views directly.
     */
    @Override
    void refreshTabs() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.refreshTabs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * The view's type is not checked here: a wrong target type fails with ClassCastException at
     * the assignment site. Returns null when no view has the id.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById searches the current content view, so calls before setContentView return
        // null.
        return findViewById(id);
    }


    /**
     * Each with* method stores one extra under the key that loadExtras reads and returns the
     * builder for chaining; renaming a key here needs the same change in loadExtras.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<GamedetialModleFourActivity_.IntentBuilder> {

        /**
         * Only one starter is used: supportFragment is checked first, then fragment, then the
         * context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, GamedetialModleFourActivity_.class);
        }

        public GamedetialModleFourActivity_.IntentBuilder withExtBean(ExtBean extBean) {
            return super.extra("extBean", extBean);
        }

        public GamedetialModleFourActivity_.IntentBuilder withGameId(String gameId) {
            return super.extra("gameId", gameId);
        }

        public GamedetialModleFourActivity_.IntentBuilder withAutoDownload(boolean autoDownload) {
            return super.extra("autodown", autoDownload);
        }

        /**
         * Picks the starter in order: support fragment, platform fragment, then context.
         * lastOptions goes to overloads that take an options Bundle; below JELLY_BEAN those
         * overloads don't exist, so options are dropped. When context is not an Activity, plain
         * startActivity ignores requestCode, so no result returns: building from an application
         * context with code 7 launches the screen but never delivers 7 back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Wraps the same context so the caller can chain a follow-up step after the launch.
            return new PostActivityStarter(context);
        }

    }

}
