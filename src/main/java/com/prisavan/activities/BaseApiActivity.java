/*
 * Serves as the shared base screen that other activities extend for network calls, dialogs,
 * toasts, usage logging and a floating mini-player bar. Requests go out through doRequest, either
 * over Volley or, when App.isOffline is set and the URL contains App.apiPrefix, through
 * CloudApiClient. An ApiResponseHandler then posts the reply onto messageHandler and routes
 * success through handleApiResponse, handleResponse and onJsonSuccess into the overridable
 * onJsonWithData, while non-zero error codes go to sendErrorMessage. The floating bar is created
 * lazily, binds to PlayerService with this activity as the ServiceConnection, and is refreshed
 * once a second by message 19527 while the binder reports playback. Static flags such as
 * suspendedWindowShown and isPlaying carry the bar's state from screen to screen, and onStart,
 * onStop and onDestroy keep serviceBound in step with bindService and unbindService.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.prisavan.service.PlayerService;
import com.prisavan.view.CircularProgressBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

import cn.talnono.R;

import app.settings.SettingsManager;

import app.config.ClassSelection;
import app.net.CloudApiClient;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.ProgressDialog;
import app.ui.TextDialogBuilder;

import app.util.AppLog;
import app.util.DensityAdapter;
import app.util.InputMethodHelper;
import app.util.LifecycleUtil;
import app.util.LiveRoomLoader;
import app.util.LogUploader;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;
import app.util.DebouncedClickListener;

public class BaseApiActivity extends BaseActivity implements ServiceConnection {
    public static String accessToken;
    public static String refreshToken;
    public static String openId;
    public static IWXAPI wxApi;
    /**
     * Filled by onWxAuthResp with the code from a successful auth response; it is static, so it
     * outlives the screen that received it.
     */
    public static String wxAuthCode = "";
    /**
     * Cleared by onWxAuthResp as soon as any auth response arrives, whether it succeeded, failed
     * or was null.
     */
    public static boolean wxAuthPending;
    /**
     * Shared by every screen: showSuspendedWindow sets it, while hideWindowSilently and
     * hideAndUnbind clear it. onStart reads it to decide whether this screen shows its own copy of
     * the bar and binds to the player.
     */
    public static boolean suspendedWindowShown;
    /**
     * Last known playback state, written by togglePlayback, the close button, onServiceConnected
     * and the service callback.
     */
    public static boolean isPlaying;
    public static boolean loadingFlag;
    /**
     * Holds only the most recent dialog built by the two-button, cancelable and showDialog
     * helpers, so dismissDialogs can close just that one; showSimpleAlert never stores its dialog
     * here.
     */
    public TextDialogBuilder alertDialog;
    public String className;
    /**
     * Set to this in initActivity. It is null until onCreate or initOnCreate has run, so the toast
     * and dialog helpers must not be called before then.
     */
    public Context context;
    public ProgressDialog loadingDialog;
    /**
     * Replaced on every request; onDestroy passes its hashCode to VolleyHttpUtil.cancelRequests,
     * so the cancel targets the latest handler.
     */
    public ApiResponseHandler apiCallback;
    /**
     * One confirm dialog that showConfirmDialog reuses for every message instead of stacking new
     * ones.
     */
    public TextDialogBuilder messageDialog;
    public String apiSource;
    /**
     * startTime is stamped in initActivity and endTime in onDestroy; recordEvent turns their
     * difference into whole seconds on the page.
     */
    public long startTime;
    public long endTime;
    public View suspendedView;
    public TextView playingTitleView;
    public String playingTitle;
    public ImageView playPauseIcon;
    /**
     * Set to true as soon as bindService is called, not when the connection arrives. This prevents
     * a second bind, and it makes sure unbindService is only called after a bind.
     */
    public boolean serviceBound;
    /**
     * When set by enableBindOnStart, onStart binds to the player even if the floating bar is not
     * shown.
     */
    public boolean bindOnStart;
    /**
     * Set by setSuspendedDisabled; while true, showSuspendedIfAllowed neither shows nor creates
     * the bar.
     */
    public boolean suspendedDisabled;
    public PlayerService.PlayerBinder playerBinder;
    public PlayerService playerService;
    public CircularProgressBar progressBar;
    public PlaybackStateListener playbackListener;
    /**
     * False until updateProgress first runs with both the bar and the binder present. While it is
     * false, showSuspendedWindow and the service callbacks start the 19527 tick; once it is true
     * they skip that step. createSuspendedWindow resets it for a new bar.
     */
    public boolean progressReady;
    /**
     * Set through setLoading; when true, an unprepared player does not pop up the loading dialog
     * in onPreparedChanged.
     */
    public boolean loading;
    /**
     * Kept current by screenReceiver; it starts as true before any broadcast arrives.
     */
    public boolean screenOn = true;
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for SCREEN_ON and SCREEN_OFF only, so any action other
            // than SCREEN_ON sets the flag to false.
            BaseApiActivity.this.screenOn = "android.intent.action.SCREEN_ON".equals(intent.getAction());
        }
    };
    /**
     * Read once by createSuspendedWindow as the bar's bottom margin, then reset to 0. A value set
     * after the bar exists has no effect on that bar.
     */
    public int bottomMargin = 0;
    /** The page's number in the usage log. */
    public int pageCode;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the activity; every posted response runnable and the 19527 tick run there.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 19527 is the progress tick and code 1000 is the error dialog queued by
            // sendErrorMessage; every other code goes to the overridable handleOtherMessage.
            switch (msg.what) {
                default: {
                    BaseApiActivity.this.handleOtherMessage(msg);
                    break;
                }
                case 19527: {
                    // refreshes the floating player's progress once a second while playing
                    if (!BaseApiActivity.isServiceBound(BaseApiActivity.this)) {
                        break;
                    }
                    refreshProgress(BaseApiActivity.this);
                    // The tick reschedules itself only while the binder reports playback, so the
                    // loop ends here after a pause. The other senders only start it again while
                    // progressReady is false.
                    if (playerBinder != null && playerBinder.isPlaying()) {
                        BaseApiActivity.this.messageHandler.sendEmptyMessageDelayed(19527, 1000L);
                        break;
                    }
                    break;
                }
                // arg1 carries the server error code and obj the server message, both from
                // sendErrorMessage. Code 40052 shows the message with a button that opens password
                // login, 40006 appends an extra suffix before doing the same, and any other code
                // shows a plain confirm dialog.
                case 1000: {
                    if (msg.arg1 == 40052) {
                        showConfirmDialog(String.valueOf(msg.obj), (which, view) -> openLoginFromDialog(which, view));
                    } else if (msg.arg1 == 40006) {
                        showConfirmDialog(msg.obj + ",\u8bf7\u91cd\u65b0\u767b\u5f55", (which, view) -> openReloginFromDialog(which, view));
                    } else {
                        showErrorMessage(String.valueOf(msg.obj));
                    }
                    break;
                }
            }
        }

        // Opens the password login screen, then closes every registered activity through
        // App.finishAllActivities.
        private void openLoginFromDialog(int which, View view) {
            BaseApiActivity.this.context.startActivity(new Intent(BaseApiActivity.this.context, PassWordLoginActivity.class));
            App.finishAllActivities();
        }

        private void openReloginFromDialog(int which, View view) {
            BaseApiActivity.this.context.startActivity(new Intent(BaseApiActivity.this.context, PassWordLoginActivity.class));
            App.finishAllActivities();
        }
    };

    /**
     * Static form of showNetworkError for callers that hold only a Context; it stays silent while
     * App.isRefreshing is true.
     */
    public static void toastNetworkError(Context context) {
        if (!App.isRefreshing) {
            CustomToast.makeToast(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From here down to setPlayingTitle, each static accessor reads or writes one field of the
     * given activity, giving the anonymous listeners and nested classes reach to its state.
     */
    public static CircularProgressBar getProgressBar(BaseApiActivity activity) {
        return activity.progressBar;
    }

    public static String getApiTag(BaseApiActivity activity) {
        return activity.apiSource;
    }

    public static boolean isServiceBound(BaseApiActivity activity) {
        return activity.serviceBound;
    }

    public static boolean isProgressReady(BaseApiActivity activity) {
        return activity.progressReady;
    }

    public static boolean isLoading(BaseApiActivity activity) {
        return activity.loading;
    }

    public static PlaybackStateListener getPlaybackListener(BaseApiActivity activity) {
        return activity.playbackListener;
    }

    public static String getPlayingTitleText(BaseApiActivity activity) {
        return activity.playingTitle;
    }

    public static TextView getPlayingTitleView(BaseApiActivity activity) {
        return activity.playingTitleView;
    }

    public static ImageView getPlayPauseIcon(BaseApiActivity activity) {
        return activity.playPauseIcon;
    }

    public static PlayerService getPlayerService(BaseApiActivity activity) {
        return activity.playerService;
    }

    public static void setPlayingTitle(BaseApiActivity activity, String title) {
        activity.playingTitle = title;
    }

    /**
     * Entry point for the 19527 tick, which redraws the ring from the binder's duration and
     * position.
     */
    public static void refreshProgress(BaseApiActivity activity) {
        activity.updateProgress();
    }

    /**
     * Hides the keyboard and finishes this screen. It opens MainActivity with showtag 1 only when
     * SettingsManager reports a logged-in user; otherwise the screen simply closes.
     */
    private void openMainActivity(View view) {
        InputMethodHelper.hideKeyboard(BaseApiActivity.this);
        finish();
        if (SettingsManager.getInstance().isLoggedIn(context)) {
            startActivity(new Intent(context, MainActivity.class).putExtra("showtag", 1));
        }
    }

    /**
     * Does nothing until onServiceConnected has stored the binder. Otherwise it flips playback
     * through the binder, updates the icon and the ring's visibility, tells playbackListener, and
     * mirrors the result into the static isPlaying.
     */
    private void togglePlayback(View view) {
        if (playerBinder != null) {
            if (playerBinder.isPlaying()) {
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_window_pause));
                progressBar.setVisibility(View.GONE);
                playerBinder.pausePlayback();
                if (playbackListener != null) {
                    playbackListener.onPlayStateChanged(false);
                }
                isPlaying = false;
            } else {
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_window_play));
                progressBar.setVisibility(View.VISIBLE);
                playerBinder.resumePlayback();
                if (playbackListener != null) {
                    playbackListener.onPlayStateChanged(true);
                }
                isPlaying = true;
            }
        }
    }

    public PlayerService getPlayer() {
        return playerService;
    }

    public void setPageCode(int code) {
        this.pageCode = code;
    }

    /**
     * Must be called before the bar is first created, because createSuspendedWindow reads the
     * margin only once.
     */
    public void setBottomMargin(int margin) {
        this.bottomMargin = margin;
    }

    /**
     * The dialog is not kept in alertDialog, so neither dismissDialogs nor onDestroy closes it.
     */
    public void showSimpleAlert(String title, String msg, String btnText, BaseDialog.ButtonCallback onClick) {
        TextDialogBuilder.create(context)
                .setTitleAndMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(btnText, onClick)
                .show();
    }

    public void showTwoButtonAlert(String title, String msg, String yesText, BaseDialog.ButtonCallback onYes, String noText, BaseDialog.ButtonCallback onNo) {
        alertDialog = TextDialogBuilder.create(context);
        alertDialog.setTitleAndMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(yesText, onYes)
                .setNegativeButton(noText, onNo)
                .show();
    }

    public void showAlertWithCancelable(String title, String msg, String yesText, BaseDialog.ButtonCallback onYes, boolean cancelable) {
        alertDialog = TextDialogBuilder.create(context);
        alertDialog.setCancelable(cancelable);
        alertDialog.setTitleAndMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(yesText, onYes)
                .show();
    }

    /**
     * Closes only the loading dialog and the latest alertDialog; messageDialog is left as it is.
     */
    public void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * A null or empty message shows nothing. The reused dialog always gets the new text and
     * button, but show is called only when it is not already visible, so a second error replaces
     * the first one's text in place.
     */
    public void showConfirmDialog(String message, BaseDialog.ButtonCallback callback) {
        if (!TextUtils.isEmpty(message)) {
            if (messageDialog == null) {
                messageDialog = TextDialogBuilder.create(context);
            }
            messageDialog.setTitleAndMessage((String) null, message, Gravity.CENTER).setPositiveButton("\u786e\u5b9a", callback);
            if (!messageDialog.isShowing()) {
                messageDialog.show();
            }
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN through the window attributes and adds or clears
     * FLAG_LAYOUT_NO_LIMITS alongside it, so both flags always change together.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(layoutParams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void showNetworkError() {
        if (!App.isRefreshing) {
            CustomToast.makeToast(context, this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the player's current id, or an empty string while no service is connected.
     */
    public String getCurrentTrackName() {
        if (playerService != null) {
            return playerService.getCurrentId();
        }
        return "";
    }

    public void hideSuspendedWindow() {
        if (suspendedView != null) {
            suspendedView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from setContentView, so any layout that contains gobcak_iv gets the close behaviour
     * without extra code in the subclass.
     */
    public void bindCloseButton() {
        View closeView = findViewById(R.id.gobcak_iv);
        if (closeView != null) {
            closeView.setOnClickListener(v -> BaseApiActivity.this.openMainActivity(v));
        }
    }

    /**
     * Inflates the bar, styles the progress ring and wires three click targets: the close button,
     * layout_window for play and pause, and video_layout for the detail screen. It then adds the
     * bar as an overlay pinned to the bottom of the content.
     */
    public final void createSuspendedWindow() {
        suspendedView = getLayoutInflater().inflate(R.layout.layout_suspended_window, null);
        ImageView closeBtn = suspendedView.findViewById(R.id.video_close);
        playingTitleView = suspendedView.findViewById(R.id.playing_title);
        playPauseIcon = suspendedView.findViewById(R.id.iv_progress);
        progressBar = suspendedView.findViewById(R.id.window_progress);
        progressReady = false;
        progressBar.setPrimaryColor(getResources().getColor(R.color.g323232));
        progressBar.setBackgroundColor(getResources().getColor(R.color.color_ededed));
        progressBar.setCircleWidth(2f);
        playingTitleView.setText(playingTitle != null ? playingTitle : "");
        // Debounced so that quick repeated taps do not run hideAndUnbind twice. It notifies the
        // listener first, then stops playback and unbinds, then clears the static flag.
        closeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getPlaybackListener(BaseApiActivity.this) != null) {
                    getPlaybackListener(BaseApiActivity.this).onPlayStateChanged(false);
                }
                hideAndUnbind();
                isPlaying = false;
            }
        });
        suspendedView.findViewById(R.id.layout_window).setOnClickListener(this::togglePlayback);
        // Before the service connects there is no player to ask, so the tap is ignored.
        suspendedView.findViewById(R.id.video_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getPlayerService(BaseApiActivity.this) != null) {
                    getPlayerService(BaseApiActivity.this).openDetails(context);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = bottomMargin;
        bottomMargin = 0;
        addContentView(suspendedView, layoutParams);
    }

    /**
     * Order of steps: mark the bar shown for every screen, queue the first tick in one second,
     * show or create the view, bind once, then copy the title if the service is already connected.
     * When the service connects later, the title arrives through the showTitle callback instead.
     */
    public void showSuspendedWindow() {
        suspendedWindowShown = true;
        if (this.messageHandler != null && !progressReady) {
            this.messageHandler.sendEmptyMessageDelayed(19527, 1000);
        }
        if (suspendedView != null) {
            suspendedView.setVisibility(View.VISIBLE);
        } else {
            createSuspendedWindow();
        }
        if (!serviceBound) {
            serviceBound = true;
            // The service intent comes from the selected category in App.loadSelectedCategory, so
            // the category must be chosen before the bar is shown.
            bindService(App.loadSelectedCategory().getPlayerIntent(), this, Context.BIND_AUTO_CREATE);
        }
        if (playingTitleView != null && playerService != null) {
            playingTitleView.setText(playerService.getCurrentTitle());
        }
    }

    /**
     * Unlike hideAndUnbind, it leaves playback and the service binding untouched, so the bar can
     * come back with showSuspendedWindow.
     */
    public void hideWindowSilently(boolean paramBoolean) {
        suspendedWindowShown = false;
        if (suspendedView != null) {
            suspendedView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onStart; it only handles the view, and onStart takes care of binding afterwards.
     */
    public void showSuspendedIfAllowed() {
        if (!suspendedDisabled) {
            if (suspendedView != null) {
                suspendedView.setVisibility(View.VISIBLE);
            } else {
                createSuspendedWindow();
            }
        }
    }

    /**
     * Stops playback through the service's binder before unbinding, so closing the bar ends
     * playback rather than just hiding it.
     */
    public void hideAndUnbind() {
        suspendedWindowShown = false;
        if (suspendedView != null) {
            suspendedView.setVisibility(View.GONE);
        }
        if (playerService != null) {
            playerService.binder.stopPlayback();
        }
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
    }

    /**
     * Clears light mode, makes the status bar transparent, then tries light mode again. If that
     * attempt returns false, it falls back to 0x55000000, which is black at about one-third
     * opacity.
     */
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * Hook for message codes other than 19527 and 1000; the default ignores them.
     */
    public void handleOtherMessage(Message msg) {
    }

    /**
     * By default it only dismisses dialogs; subclasses override it to read cloud API responses.
     */
    public void onApiResponse(ApiRequest apiRequest, ApiResponse apiResponse, int id) {
        dismissDialogs();
    }

    public void showDialog(String title, CharSequence message, String okText, BaseDialog.ButtonCallback onOk, String cancelText, BaseDialog.ButtonCallback onCancel, boolean cancelable) {
        alertDialog = TextDialogBuilder.create(context);
        alertDialog.setTitleAndMessage(title, message, Gravity.CENTER)
                .setPositiveButton(okText, onOk)
                .setNegativeButton(cancelText, onCancel)
                .setCancelable(cancelable)
                .show();
    }

    public void showTwoButtonAlertCancelable(String title, String msg, String yesText, BaseDialog.ButtonCallback onYes, String noText, BaseDialog.ButtonCallback onNo, boolean cancelable) {
        alertDialog = TextDialogBuilder.create(context);
        alertDialog.setTitleAndMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(yesText, onYes)
                .setNegativeButton(noText, onNo)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * The hooks onRequestFailed, onJsonResponse and onRequestError do nothing by default. On a
     * transport failure, ApiResponseHandler.onFailure calls onRequestError first and
     * onRequestFailed second.
     */
    public void onRequestFailed(int requestId) {
    }

    public void onJsonResponse(JSONObject jsonObject, int id) {
    }

    public void onRequestError(int requestId) {
    }

    /**
     * Runs right after sendErrorMessage queues its dialog, so a subclass reacts before the dialog
     * is on screen.
     */
    public void onErrorEvent(int requestId, int errorCode) {
        onRequestError(requestId);
    }

    /**
     * URL-decodes the body before parsing it, so for example "a+b%20c" becomes "a b c". If
     * decoding fails, the raw string is used, and a JSON parse failure is thrown to the caller.
     */
    public void handleJsonResponse(String jsonString, int requestId) throws Exception {
        dismissDialogs();
        try {
            jsonString = URLDecoder.decode(jsonString, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        onJsonResponse(new JSONObject(jsonString), requestId);
    }

    /**
     * With a null extra, a parse failure is routed to onRequestError. With a non-null extra, the
     * JSONException is thrown to the caller instead.
     */
    public void handleResponse(String jsonString, int requestId, Object extra) throws Exception {
        try {
            jsonString = URLDecoder.decode(jsonString, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.info(className, "response URLDecoder.decode:" + jsonString);
        if (extra == null) {
            try {
                JSONObject jsonO = new JSONObject(jsonString);
                onJsonSuccess(jsonO, requestId);
            } catch (JSONException e) {
                e.printStackTrace();
                onRequestError(requestId);
            }
        } else {
            JSONObject jsonO = new JSONObject(jsonString);
            onJsonWithData(jsonO, requestId, extra);
        }
    }

    public void handleApiResponse(String response, int id) throws Exception {
        handleResponse(response, id, null);
    }

    /**
     * Queues message 1000 so the dialog is built on the handler's thread, then calls onErrorEvent
     * at once on the current thread.
     */
    public void sendErrorMessage(int requestId, int errorCode, String message) {
        Message msg = messageHandler.obtainMessage(1000, message);
        msg.arg1 = errorCode;
        msg.sendToTarget();
        onErrorEvent(requestId, errorCode);
    }

    /**
     * Skips toasts while App.isRefreshing is true, and also when the string resource is empty.
     */
    public void showToast(int resId) {
        if (!App.isRefreshing) {
            String message = getString(resId);
            if (!TextUtils.isEmpty(message)) {
                CustomToast.makeToast(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showToast(String message) {
        if (!App.isRefreshing && !TextUtils.isEmpty(message)) {
            CustomToast.makeToast(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The loading dialog it shows can always be cancelled; showLoading shows the same dialog with
     * no text.
     */
    public void showLoadingDialog(String message) {
        showDialogWithMessage(message, true);
    }

    public void showLoading(boolean cancelable) {
        showDialogWithMessage("", cancelable);
    }

    /**
     * Does nothing once the activity is finishing. If the dialog is already visible, show is
     * called again and the method returns, so the earlier message and cancelable setting stay.
     * Otherwise the message, even an empty one, is set before show, and cancelable is applied
     * after it.
     */
    public void showDialogWithMessage(String message, boolean cancelable) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.create(context);
            } else if (loadingDialog.isShowing()) {
                loadingDialog.show();
                return;
            }
            if (!TextUtils.isEmpty(message)) {
                loadingDialog.setMessage(message);
            }
            loadingDialog.setMessage(message);
            if (loadingDialog != null) {
                loadingDialog.show();
                loadingDialog.setCancelable(cancelable);
            }
        }
    }

    /**
     * Shows the message in the shared confirm dialog, with a null button callback.
     */
    public void showErrorMessage(String message) {
        showConfirmDialog(message, null);
    }

    public void showErrorRes(int resId) {
        showErrorMessage(this.getString(resId));
    }

    /**
     * Registers the screen receiver through initActivity before the redirect check, so the
     * unregisterReceiver in onDestroy always has a matching registration. When ClassSelection
     * holds -1, the user goes to SplashActivity and every registered activity is finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityAdapter.adaptDensity(this, App.loadSelectedCategory());
        LifecycleUtil.onActivityCreate(this);
        App.registerActivity(this);
        initActivity();
        if (ClassSelection.getInstance().getSelectedId() == -1) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            App.finishAllActivities();
        }
    }

    /**
     * Shows one toast for each outcome: denied, cancelled, success, any other error code, and a
     * null response. Only a successful response is cast to SendAuth.Resp so its code can be kept
     * in wxAuthCode.
     */
    public void onWxAuthResp(BaseResp resp) {
        wxAuthPending = false;
        if (resp != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    CustomToast.makeToast(context, "\u7528\u6237\u6388\u6743\u88ab\u62d2\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + resp.errStr, Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    CustomToast.makeToast(context, "\u7528\u6237\u53d6\u6d88\u6388\u6743", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    CustomToast.makeToast(context, "\u9875\u9762\u5237\u65b0\u4e2d\uff0c\u8bf7\u7a0d\u5019..", Toast.LENGTH_SHORT).show();
                    wxAuthCode = ((SendAuth.Resp) resp).code;
                    break;
                default:
                    CustomToast.makeToast(context, "\u7528\u6237\u6388\u6743\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + resp.errCode, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            CustomToast.makeToast(context, "\u7528\u6237\u6388\u6743\u5931\u8d25\uff0c\u9519\u8bef\u4fe1\u606f\uff1a\u5fae\u4fe1\u54cd\u5e94\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers one receiver for two separate filters. In onDestroy, a single unregisterReceiver
     * call removes both registrations.
     */
    public final void initActivity() {
        className = this.getClass().getSimpleName();
        this.context = this;
        this.registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
        this.registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        startTime = System.currentTimeMillis();
    }

    /**
     * When showDialog is true, a loading dialog that cannot be cancelled comes first. The request
     * goes over Volley unless App.isOffline is true and the URL contains App.apiPrefix. In that
     * case CloudApiClient sends it, using the path that buildApiRequest produces.
     */
    public void doRequest(String url, String action, Map<String, String> params, int requestCode, boolean showDialog, boolean showLoading) {
        if (showDialog) {
            showLoading(false);
        }
        apiSource = "ytkapi";
        apiCallback = new ApiResponseHandler(requestCode, showLoading);
        if (!App.isOffline || !url.contains(App.apiPrefix)) {
            VolleyHttpUtil.sendPostRequest(context, className, url, action, params, apiCallback, new ResponseErrorListener(BaseApiActivity.this, requestCode));
        } else if (TextUtils.equals(apiSource, "ytkapi")) {
            CloudApiClient.getInstance().sendRequest(className, buildApiRequest(params, url), apiCallback);
        }
    }

    /**
     * Same routing as doRequest, but errors go through NoNetErrorListener, and the three-argument
     * handler keeps the caller's showLoading flag.
     */
    public void doRequestWithSession(String url, String action, HashMap<String, String> params, int requestCode, boolean showDialog, boolean showLoading, String paramSession) {
        if (showDialog) {
            showLoading(false);
        }
        apiSource = "ytkapi";
        apiCallback = new ApiResponseHandler(requestCode, showLoading, false);
        if (!App.isOffline || !url.contains(App.apiPrefix)) {
            VolleyHttpUtil.sendPostRequest(context, className, url, action, params, apiCallback, new NoNetErrorListener(BaseApiActivity.this, requestCode));
        } else if (TextUtils.equals(apiSource, "ytkapi")) {
            CloudApiClient.getInstance().sendRequest(className, buildApiRequest(params, url), apiCallback);
        }
    }

    /**
     * Default success path; it forwards to onJsonWithData with a null extra so subclasses need
     * only one override.
     */
    public void onJsonSuccess(JSONObject jsonObject, int requestId) {
        onJsonWithData(jsonObject, requestId, null);
    }

    public void onJsonWithData(JSONObject jsonObject, int requestId, Object extra) {
    }

    /**
     * Reads a VIEW intent's query parameters into static fields on App. The four App fields are
     * overwritten before the check, even if the link is then rejected. A link acts only when all
     * five values are present and fromHtml equals "1": on SplashActivity it is deferred by setting
     * pageSize to 2. Elsewhere a logged-in user gets the live room at once with pageSize 1, and a
     * logged-out user gets pageSize 2 and a login prompt.
     */
    public final void handleViewIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && "android.intent.action.VIEW".equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String fromHtml = uri.getQueryParameter("fromHtml");
                    App.mainDomain = uri.getQueryParameter("ChannelNumber");
                    App.cdnDomain = uri.getQueryParameter("Type");
                    App.linkCourseId = uri.getQueryParameter("CourseId");
                    App.peApiBaseUrl = uri.getQueryParameter("Title");
                    if (fromHtml != null && App.mainDomain != null && App.cdnDomain != null && App.linkCourseId != null && App.peApiBaseUrl != null) {
                        if (fromHtml.equals("1")) {
                            if (context instanceof SplashActivity) {
                                App.pageSize = 2;
                            } else {
                                PrefsStore prefs = new PrefsStore(context, null, 0);
                                if (prefs.getBoolean("login_state", false)) {
                                    App.pageSize = 1;
                                    LiveRoomLoader loader = new LiveRoomLoader((BaseApiActivity) context, App.mainDomain, App.cdnDomain, App.linkCourseId, App.peApiBaseUrl);
                                    loader.reloadVideoCode();
                                } else {
                                    App.pageSize = 2;
                                    TryLoginDialog.showTryLoginDialog(context);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates App.pendingLogs the first time it is needed and appends one entry. The duration is
     * in whole seconds, for example startTime 1000 and endTime 4500 give 3, and this screen's
     * className is passed as the page class.
     */
    public void recordEvent(String eventType, String page, String origin, String screen, String senseType, String senseId, String senseName, String pvId, String media, String senseValue, String extra) {
        if (App.pendingLogs == null) {
            App.pendingLogs = new JSONArray();
        }
        long duration = (this.endTime - this.startTime) / 1000;
        JSONObject entry = LogUploader.buildLogEntry(context, eventType, page, className, String.valueOf(duration), origin, screen, senseType, senseId, senseName, pvId, media, senseValue, extra, "");
        App.pendingLogs.put(entry);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes App's account data into the saved state so onRestoreInstanceState can read it
        // back after the activity is recreated.
        App.saveAccountToBundle(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        App.restoreAccountFromBundle(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pageSize of 2 means a deep link is waiting for login. Once login_state turns true on a
        // screen other than SplashActivity, the live room loads and pageSize drops to 1.
        if (App.pageSize == 2) {
            PrefsStore prefs = new PrefsStore(context, null, 0);
            if (prefs.getBoolean("login_state", false)) {
                if (context instanceof SplashActivity) {
                    App.pageSize = 2;
                } else {
                    App.pageSize = 1;
                    LiveRoomLoader loader = new LiveRoomLoader((BaseApiActivity) context, App.mainDomain, App.cdnDomain, App.linkCourseId, App.peApiBaseUrl);
                    loader.reloadVideoCode();
                }
            }
        } else {
            // The action is cleared after handling, so the same VIEW intent is not handled again
            // on the next resume.
            handleViewIntent();
            if (getIntent() != null) {
                getIntent().setAction(null);
            }
        }
    }

    /**
     * Order of steps: unbind, log the page view unless isFirstOpen is still true or missing,
     * unregister the receiver, close dialogs, drop queued handler messages so no 19527 tick or
     * error dialog runs later, cancel requests, then update App's activity bookkeeping.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
        endTime = System.currentTimeMillis();
        if (!(new PrefsStore(context, null, 0)).getBoolean("isFirstOpen", true)) {
            recordEvent("INFO", "PageView", "", "", "", "", "", "", "", "", "");
        }
        unregisterReceiver(this.screenReceiver);
        dismissDialogs();
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (apiCallback != null) {
            VolleyHttpUtil.cancelRequests(apiCallback.hashCode());
        }
        App.finishSameActivity(this);
        App.unregisterActivity(this);
        LifecycleUtil.onActivityDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every layout set by a subclass gets the status bar styling and the gobcak_iv close handler
     * automatically.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBar();
        bindCloseButton();
    }

    /**
     * Alternative start-up for subclasses that skips DensityAdapter and LifecycleUtil. It already
     * calls super.onCreate, so a subclass should use either this method or onCreate, not both.
     */
    public void initOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        initActivity();
        if (ClassSelection.getInstance().getSelectedId() == -1) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            App.finishAllActivities();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is stored before the UI sync so that togglePlayback and the 19527 tick can
        // use it. The icon and ring are synced only when the bar already exists.
        playerBinder = (PlayerService.PlayerBinder) service;
        if (playPauseIcon != null) {
            if (playerBinder.isPlaying()) {
                isPlaying = true;
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_window_play));
                progressBar.setVisibility(View.VISIBLE);
                if (this.messageHandler != null && !progressReady) {
                    this.messageHandler.sendEmptyMessage(19527);
                }
            } else {
                isPlaying = false;
                playPauseIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_window_pause));
                progressBar.setVisibility(View.GONE);
            }
        }
        // playerService is only available from this point on, so registerPlayerListener and
        // getCurrentTrackName act only after the connection.
        playerService = playerBinder.getService();
        playerService.setCallback(new PlayerService.PlayerCallback() {
            @Override
            public void onPlayingChanged(boolean playing) {
                if (getPlaybackListener(BaseApiActivity.this) != null) {
                    getPlaybackListener(BaseApiActivity.this).onPlayStateChanged(playing);
                }
                if (getPlayPauseIcon(BaseApiActivity.this) != null) {
                    if (playing) {
                        isPlaying = true;
                        getPlayPauseIcon(BaseApiActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_window_play));
                        getProgressBar(BaseApiActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        isPlaying = false;
                        getPlayPauseIcon(BaseApiActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_window_pause));
                        getProgressBar(BaseApiActivity.this).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPreparedChanged(boolean prepared) {
                if (prepared) {
                    dismissDialogs();
                    if (messageHandler != null && !isProgressReady(BaseApiActivity.this)) {
                        messageHandler.sendEmptyMessage(19527);
                    }
                } else if (!isLoading(BaseApiActivity.this)) {
                    showLoadingDialog("\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u7b49...");
                }
            }

            @Override
            public void showTitle(String title) {
                if (getPlayingTitleView(BaseApiActivity.this) != null) {
                    setPlayingTitle(BaseApiActivity.this, title);
                    BaseApiActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPlayingTitleView(BaseApiActivity.this).setText(getPlayingTitleText(BaseApiActivity.this) == null ? "" : getPlayingTitleText(BaseApiActivity.this));
                        }
                    });
                }
            }

            @Override
            public void onPausedChanged(boolean paused) {
                if (paused) {
                    BaseApiActivity.this.hideWindowSilently(true);
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the service reference is cleared; playerBinder keeps its last value.
        playerService = null;
    }

    /**
     * The bar's visibility is set before super.onStart. The screen then binds when
     * enableBindOnStart was called, or when another screen left the bar shown.
     */
    @Override
    public void onStart() {
        if (suspendedWindowShown) {
            showSuspendedIfAllowed();
        } else {
            hideSuspendedWindow();
        }
        super.onStart();
        if (bindOnStart) {
            if (!serviceBound) {
                serviceBound = true;
                bindService(App.loadSelectedCategory().getPlayerIntent(), this, Context.BIND_AUTO_CREATE);
            }
        } else if (suspendedWindowShown && !serviceBound) {
            serviceBound = true;
            bindService(App.loadSelectedCategory().getPlayerIntent(), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        // Unbinding at each stop limits the binding to the started period; serviceBound turning
        // false also ends the 19527 loop at its next tick.
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Sets the binder's duration as the ring's maximum and its position as the progress. It marks
     * progressReady only when both the bar and the binder exist.
     */
    public final void updateProgress() {
        if (progressBar != null && playerBinder != null) {
            progressReady = true;
            progressBar.setMax(playerBinder.getDuration());
            progressBar.setProgress(playerBinder.getPosition());
        }
    }

    /**
     * Strips App.apiPrefix to get the path and puts every parameter in a form body; for example,
     * apiPrefix plus "user/info" becomes the POST path "user/info".
     */
    public final ApiRequest buildApiRequest(Map<String, String> params, String url) {
        String apiPath = url.replace(App.apiPrefix, "");
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, apiPath);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            apiRequest.addParam(entry.getKey(), entry.getValue(), ParamPosition.BODY, false);
        }
        return apiRequest;
    }

    /**
     * Has no effect until the service has connected.
     */
    public void registerPlayerListener(PlayerService.PlayStatusListener listener) {
        if (playerService != null) {
            playerService.setStatusListener(listener);
        }
    }

    /**
     * Called with the stored session id when a response carries errcode 40051; the default does
     * nothing and returns false.
     */
    public boolean handleSessionExpired(String paramString) {
        return false;
    }

    public void requestApi(String url, String action, Map<String, String> params) {
        requestApiWithIndex(url, action, params, 0);
    }

    /**
     * Always shows the cancel-proof loading dialog before sending the request.
     */
    public void requestApiWithIndex(String url, String action, Map<String, String> params, int requestCode) {
        doRequest(url, action, params, requestCode, true, true);
    }

    public void requestApiWithSign(String url, String action, HashMap<String, String> params, int requestCode, String sign) {
        doRequestWithSession(url, action, params, requestCode, true, true, "");
    }

    public void setSuspendedDisabled() {
        suspendedDisabled = true;
    }

    public void enableBindOnStart() {
        bindOnStart = true;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPlaybackListener(PlaybackStateListener listener) {
        playbackListener = listener;
    }

    /**
     * Implements both the Volley listener and the cloud API callback, so one object serves either
     * transport and remembers which request id to report.
     */
    public class ApiResponseHandler implements Response.Listener<String>, ApiCallback {
        public int requestId;
        public boolean showLoadingFlag;
        /** The screen that sent the request. */
        public final BaseApiActivity activity = BaseApiActivity.this;

        /**
         * Used by doRequest; after this constructor, showLoadingFlag is true.
         */
        public ApiResponseHandler(int requestId, boolean showLoading) {
            this.requestId = requestId;
            this.showLoadingFlag = true;
        }

        public ApiResponseHandler(int requestId, boolean showLoading, boolean paramBoolean2) {
            this.requestId = requestId;
            this.showLoadingFlag = showLoading;
        }

        public static int getRequestId(ApiResponseHandler handler) {
            return handler.requestId;
        }

        public static boolean isShowLoading(ApiResponseHandler handler) {
            return handler.showLoadingFlag;
        }

        /**
         * Dismisses dialogs at once, then posts to messageHandler, where it shows a toast if the
         * flag is set and calls onRequestError before onRequestFailed.
         */
        @Override
        public void onFailure(ApiRequest request, Exception e) {
            BaseApiActivity.this.dismissDialogs();
            BaseApiActivity.this.messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ApiResponseHandler.isShowLoading(ApiResponseHandler.this)) {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    ApiResponseHandler.this.getOuter().onRequestError(ApiResponseHandler.getRequestId(ApiResponseHandler.this));
                    ApiResponseHandler.this.getOuter().onRequestFailed(ApiResponseHandler.getRequestId(ApiResponseHandler.this));
                }
            });
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            // Hands the cloud response to ApiResponseRunnable on the UI thread.
            BaseApiActivity.this.runOnUiThread(new ApiResponseRunnable(this, response, request));
        }

        @Override
        public void onResponse(String response) {
            // Parses the raw body only to read errcode, which defaults to 0 when missing, and
            // errmsg. handleApiResponse later URL-decodes and parses it again. For example,
            // {"errcode":40006,"errmsg":"X"} reaches sendErrorMessage and the relogin dialog shows
            // "X" with the suffix.
            try {
                JSONObject jsonObject = new JSONObject(response);
                final int errCode = jsonObject.optInt("errcode");
                final String errMsg = jsonObject.optString("errmsg");
                BaseApiActivity.this.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0) {
                            try {
                                ApiResponseHandler.this.getOuter().handleApiResponse(response, ApiResponseHandler.getRequestId(ApiResponseHandler.this));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (40051 == errCode) {
                            BaseApiActivity.this.handleSessionExpired(App.loadAccount(BaseApiActivity.this.context).getSessionid());
                        } else {
                            ApiResponseHandler.this.getOuter().sendErrorMessage(ApiResponseHandler.getRequestId(ApiResponseHandler.this), errCode, errMsg);
                        }
                    }
                });
            } catch (Exception e) {
                // A body that is not JSON is logged and shown as the unknown_json error; no
                // request hook is called.
                AppLog.logError(BaseApiActivity.this.className, e.getMessage());
                BaseApiActivity.this.showErrorRes(R.string.unknown_json);
            }
            // This runs before the posted runnable, so the loading dialog closes before the
            // response is handled.
            if (this.showLoadingFlag) {
                BaseApiActivity.this.dismissDialogs();
            }
        }

        final BaseApiActivity getOuter() {
            return BaseApiActivity.this;
        }
    }

    /**
     * Receives the playback state reported by the bar's buttons and the service callback.
     */
    public interface PlaybackStateListener {
        void onPlayStateChanged(boolean playing);
    }
}
