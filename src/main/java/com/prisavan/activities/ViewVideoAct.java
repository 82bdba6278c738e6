/*
 * Plays a course's videos: it fetches a one-, two- or three-level video list from the server,
 * picks the row to play, then asks for that video's play address and hands it to the ExoVideoView.
 * Network callbacks and timers meet in the inherited messageHandler. Message 10 builds the
 * selection and the pager once the list is in, 11 rebuilds the pager after an address arrives, 2
 * reports the play position, and 21 ticks the free-watch countdown once a second. The static index
 * fields are restored from and saved to a preference store per user, course and module, and
 * playNextOne/Two/Three walk them when a video ends. Purchase state (isBuy, restWatchTime,
 * freeWatchLength) is checked before each address request and decides whether the free-card banner
 * and downloading are shown.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.fragments.ViewVideoListFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.google.gson.Gson;

import app.player.ExoPlayerActivity;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.ui.VideoOperationDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.CipherUtil;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PlayPositionReporter;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.TimeLimitDialog;
import app.util.VolleyHttpUtil;

/**
 * Relies on inherited members (messageHandler, context, className, doRequest, requestApiWithIndex
 * and the dialog helpers) and on the overridden callbacks onJsonSuccess, sendErrorMessage and
 * handleOtherMessage, through which request results come back. It also receives clicks from its
 * own views and playback events from the ExoVideoView.
 */
public class ViewVideoAct extends ExoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoListener {
    /**
     * True while a free-watch countdown applies, which means not bought and time left. While it is
     * set, a PLAYING event starts progressRunnable and a PAUSE event or onPause stops it; message
     * 21 clears it when the time reaches zero.
     */
    public boolean pendingFlag;
    public TextView shipingTv;
    public TextView jiangyiTv;
    public TextView teacherTv;
    public LinearLayout jiangyiLl;
    public LinearLayout teacherLl;
    public ArrayList<VideolistOne> videoList = new ArrayList<>();
    public StudyLogger videoPresenter;
    /**
     * hasSigned is set true when the list or a video address loads and false on server error
     * 10003; the evaluation button checks it before requesting.
     */
    public boolean isEvaluation=false,hasSigned;
    /**
     * The walking position used by the playNext methods. Being static, these values outlive a
     * single instance of the activity within the process.
     */
    public static int firstIndex;
    public static int secondIndex;
    public static int thirdIndex;

    /**
     * The row marked as selected and written by saveProgress. readIntent restores both these and
     * the walking indices from the same saved values.
     */
    public static int selectedFirst;
    public static int selectedSecond;
    public static int selectedThird;

    public String module;
    public String videoId;
    public boolean hasPlayed = false;
    /**
     * Play position in milliseconds, read from the view on each message 2; -1 until the first
     * read.
     */
    public long currentPosition = -1;
    public String title;

    /**
     * 当前正在播放的视频，
     */
    public VideolistOne currentVideoOne;
    public VideolistTwo currentVideoTwo;
    //视频封面
    public String cover;
    public VideolistThree currentVideoThree;
    //当前播放的视频名称
    public String videoTitle;
    /**
     * The list depth reported by the server (1, 2 or 3). It selects the parser, the selection
     * initialiser, the list-fragment marker and the next-video walker; any other value matches
     * none of them.
     */
    public int grade = 2;//默认层级（几级视频详情）
    public MotionVideoData motionVideoData = null;
    public PlayPositionReporter studyRecordPresenter;
    public String courseId;
    public boolean isHomeVideo;
    public String videoHistoryTitle;
    public boolean isUnit;

    /**
     * 会员Id
     */
    public String memberSystemId;

    public String isShare;
    //该课程是否已购买，1 已购买；0 未购买
    public int isBuy;
    /**
     * True only while the last playback state was PLAYING; both reporting timers check it, so
     * nothing is reported while paused, ended or expired.
     */
    public boolean isPlaying9 = false;
    public List<Fragment> fragments;
    public ViewVideoListFragment listFragment;
    public boolean isPushPage;
    public int isShowFreeCard;
    /**
     * Free length as sent by the server, shown through AppUtils.toMinutes; 0 hides the banner.
     */
    public int freeWatchLength;
    /**
     * Remaining free time in seconds: progressRunnable lowers it by one each second and message 21
     * acts when it reaches 0.
     */
    public int restWatchTime;
    public String moduleName;
    public int videoCount;
    public String validDay;
    /**
     * Store named from uid + courseId + module, holding the three saved selection indices.
     */
    public PrefsStore preferences;
    public String categoryId;
    public String courseTitle;
    public String categoryTitle;
    public String commodityTitle;
    /**
     * True when the countdown is not running; the PLAYING branch checks it so progressRunnable is
     * only posted once per pause/play cycle.
     */
    public boolean pausedFlag;

    /**
     * Runs on the reporting timer and only posts message 2, so reading the play position and
     * reporting it happen in handleOtherMessage on the handler, not inside the task.
     */
    public TimerTask startRecordTask = new TimerTask() {
        @Override
        public void run() {
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * 录播上传视频记录
     */
    public TimerTask videoRecordTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the report when no video is chosen or playback is not currently PLAYING.
            if (!TextUtils.isEmpty(videoId) && isPlaying9) {
                videoPresenter.reportWatchVod(videoId, module);
            }
        }
    };

    public LinearLayout shipingLl;
    public View lineOne;
    public View lineTwo;
    public View lineThree;
    public ViewPager viewPager;
    public ExoVideoView videoView;
    public View statusBackground;
    public ImageView addImg;
    public RelativeLayout freeCardLayout;
    public RelativeLayout titleBar;
    public TextView timeTv;
    public TextView leftTitleTv;
    public TextView titleBarName;
    public TextView expirationTimeTv;
    public TextView videoNumberTv;
    public VideoPagerAdapter pagerAdapter;
    /**
     * Set from onControlsVisibilityChanged; the delayed auto-advance after a video ends does
     * nothing if the controls are visible when it fires.
     */
    public boolean isEnded = false;

    /**
     * Sent with request code 4641; onJsonSuccess then reads isEvaluation and opens the operation
     * dialog for this video. liveId is sent empty because this is a recorded video.
     */
    public void requestEvaluation() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("courseId", courseId);
        map.put("market", App.market);
        map.put("module", module);
        map.put("liveId", "");
        map.put("vid", videoId);
        requestApiWithIndex(App.serverUrl + "/knowPoint/getEvaluationDetail", "获取视频评价详情", map, 4641);
    }

    /**
     * Requests the play address for vid under code 775. It stops without a request if the purchase
     * dialog was shown or vid is empty. videoId is set first, so the reporters and later messages
     * already refer to the new video while the request is running.
     */
    public void requestVideoUrl(String courseid, String type, String vid, boolean showLoading) {
        // Before the list response both isBuy and restWatchTime are 0, so this gate returns true
        // then; address requests only go out after handleVideoInfo has filled those fields.
        if (checkPurchaseRequired()) return;
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        this.videoId = vid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseid);
        map.put("type", type);
        // On push pages the vid is not sent plainly but as a small JSON object with vid and date,
        // encrypted by CipherUtil.
        if (isPushPage) {
            String date = "";
            String cipher = CipherUtil.encrypt("{\"vid\":\"" + vid + "\",\"date\":\"" + date + "\"}", "YOUR_CIPHER_KEY");
            map.put("vid", cipher);
        } else {
            map.put("vid", vid);
        }
        map.put("ip", NetworkUtils2.getIpAddress());
        // The current definition is read from the view, so calling this again after the user picks
        // a quality returns the address for that quality.
        map.put("definition", videoView.getDefinition());
        map.put("market", App.market);
        doRequest(App.serverUrl + "/video/getvideocode", "【动态视频】获取视频地址", map, 775, showLoading, true);
    }

    /**
     * 获取视频列表
     *
     * @param type
     */
    public void requestVideoList(String type) {
        // Without a course id or module type no request is made and the page stays empty.
        if (courseId==null||type==null){
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("type", type);
        map.put("ip", NetworkUtils2.getIpAddress());
        map.put("from", "androidapp");
        // The loading dialog is closed by dismissDialogs at the start of either callback.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.serverUrl + "/video/getvideolist", "【动态视频】获取视频列表",
                map, this::handleVideoInfo, this::onVideoInfoError);
    }

    /**
     * Parses the list response, then sets the purchase-related fields and shows the free-card
     * dialog or goes straight to message 10. A non-zero errcode returns before any of that, so
     * neither the selection nor the title bar is updated. On a JSONException, fields parsed before
     * the failure stay set and the gating below still runs.
     */
    private void handleVideoInfo(String content) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(content);
            int errcode = jsonObject.optInt("errcode");
            if (errcode != 0) {
                return;
            }
            moduleName = jsonObject.optString("moduleName");
            /*视频列表层级：1、2、3 级目录*/
            grade = jsonObject.optInt("grade");
            isShare = jsonObject.optString("isshare");
            /*记录该课程是否已购买，1 已购买；0 未购买*/
            isBuy = jsonObject.optInt("isBuy");
            isShowFreeCard = jsonObject.optInt("isShowFreeCard");
            freeWatchLength = jsonObject.optInt("freeWatchLength");
            restWatchTime = jsonObject.optInt("restWatchTimeLength");
            videoCount = jsonObject.optInt("videoCount");
            validDay = jsonObject.optString("validay");
            // A grade other than 1, 2 or 3 leaves videoList as it was.
            if (jsonObject.has("list")) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (grade == 1) {
                    parseOneList(jsonArray);
                } else if (grade == 2)
                    parseTwoList(jsonArray);
                else if (grade == 3) {
                    parseThreeList(jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hasSigned = true;
        // For a course not bought that has a free card to show, message 10 is held back until the
        // dialog is dismissed, so the selection and the first video load start only after the user
        // closes it. The dismiss handler applies the same rules as the else branch.
        if (isBuy == 0 && isShowFreeCard == 1) {
            /*免费卡未购买 并且要显示时展示*/
            TimeLimitDialog dlg = new TimeLimitDialog(this, AppUtils.toMinutes(freeWatchLength));
            dlg.show();
            dlg.setOnDismissListener(dialog -> {
                messageHandler.sendEmptyMessage(10);
                if (isBuy == 1) {
                    videoView.setDownloadEnabled(true);
                    freeCardLayout.setVisibility(View.GONE);
                } else {
                    videoView.setDownloadEnabled(false);
                    // With no time left the label shows the card as expired and the countdown
                    // flags are left unset, so playing does not start progressRunnable.
                    if (restWatchTime == 0) {
                        timeTv.setText("");
                        leftTitleTv.setText("体验卡已过期");
                    } else {
                        pendingFlag = true;
                        pausedFlag = true;
                    }
                    // The banner appears only when a free length exists and fewer than 300 seconds
                    // remain, e.g. 299 shows it and 300 hides it.
                    if (freeWatchLength > 0) {
                        if (restWatchTime < 300) {
                            freeCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            freeCardLayout.setVisibility(View.GONE);
                        }
                    } else {
                        freeCardLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            messageHandler.sendEmptyMessage(10);
            if (isBuy == 1) {
                freeCardLayout.setVisibility(View.GONE);
                videoView.setDownloadEnabled(true);
            } else {
                videoView.setDownloadEnabled(false);
                // Same rules as the dismiss handler above. For example, isBuy 0, restWatchTime 250
                // and freeWatchLength 600 give pendingFlag true, pausedFlag true and a visible
                // banner.
                if (restWatchTime == 0) {
                    timeTv.setText("");
                    leftTitleTv.setText("体验卡已过期");
                } else {
                    pendingFlag = true;
                    pausedFlag = true;
                }
                if (freeWatchLength > 0) {
                    if (restWatchTime < 300) {
                        freeCardLayout.setVisibility(View.VISIBLE);
                    } else {
                        freeCardLayout.setVisibility(View.GONE);
                    }
                } else {
                    freeCardLayout.setVisibility(View.GONE);
                }
            }
        }
        // Falls back to the title from the intent when the server sends no module name.
        if (TextUtils.isEmpty(moduleName)) {
            titleBarName.setText(title);
        } else {
            titleBarName.setText(moduleName);
        }
    }

    /**
     * On a network failure only the title is set; no message 10 is sent, so no video is chosen or
     * loaded.
     */
    private void onVideoInfoError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
        if (TextUtils.isEmpty(moduleName)) {
            titleBarName.setText(title);
        } else {
            titleBarName.setText(moduleName);
        }
    }

    /**
     * Opens the agreement screen for this course, with "from" set to false; onSignClick builds the
     * same intent.
     */
    private void onSignAgreementClick(int index, View btn) {
        Intent intent = new Intent(context, SignAnAgreementActivity.class);
        intent.putExtra("courseId", courseId).putExtra("from", false);
        context.startActivity(intent);
    }

    /**
     * Opens the purchase page for the membership and course; used by the "not bought" (40036)
     * alert.
     */
    private void onBuyClick(int index, View btn) {
        Intent intent = new Intent(context, CommodityDetailsActivity.class);
        intent.putExtra("id", memberSystemId);
        intent.putExtra("courseId", courseId);
        startActivity(intent);
    }

    private void onSignClick(int index, View btn) {
        Intent intent = new Intent(context, SignAnAgreementActivity.class);
        intent.putExtra("courseId", courseId).putExtra("from", false);
        context.startActivity(intent);
    }

    /**
     * Opens the login screen and closes the popup; the page itself stays open.
     */
    private void onLoginClick(Dialog dialog, View btn) {
        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * The login popup cannot be cancelled, so this close button leaves the page by finishing the
     * activity.
     */
    private void onCloseClick(Dialog dialog, View btn) {
        dialog.dismiss();
        finish();
    }

    /**
     * Like handleVideoInfo but reads only grade and list, then rebuilds the pager fragments. It
     * sends no message 10, so the selection is not recomputed and no new video is requested.
     */
    private void handleVideoList(String content) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(content);
            int errcode = jsonObject.optInt("errcode");
            if (errcode != 0) {
                return;
            }
            /*视频列表层级：1、2、3 级目录*/
            grade = jsonObject.optInt("grade");
            if (jsonObject.has("list")) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (grade == 1) {
                    parseOneList(jsonArray);
                } else if (grade == 2)
                    parseTwoList(jsonArray);
                else if (grade == 3) {
                    parseThreeList(jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        }
    }

    private void onVideoListError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * A centred, full-width dialog that cannot be cancelled by touch or back; it closes only
     * through the login or close buttons.
     */
    public void showLoginPopup() {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> onLoginClick(dialog, v));
        view.findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(dialog, v));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Returns true and shows the time-limit dialog when the course is not bought and no free time
     * remains; callers stop what they were doing on true. The flag argument tells the dialog
     * whether the course has no free length at all. Its buy button opens the purchase page.
     */
    public final boolean checkPurchaseRequired() {
        if (isBuy != 1 && restWatchTime == 0) {
            TimeLimitDialog dlg = new TimeLimitDialog(this, "9000109", freeWatchLength == 0, new TimeLimitDialog.OnBuyListener() {
                @Override
                public void onBuy() {
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    intent.putExtra("id", memberSystemId);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            });
            dlg.show();
            return true;
        }
        return false;
    }

    /**
     * Reads the launch extras and restores the saved selection. The preference name joins uid,
     * courseId and module; a null part is concatenated as "null". So each user, course and module
     * keeps its own indices, and missing keys give 0.
     */
    public final void readIntent(Intent intent) {
        isPushPage = intent.getBooleanExtra("isPushPage", false);
        videoId = intent.getStringExtra("kpid");
        title = intent.getStringExtra("title");
        module = intent.getStringExtra("module");//目录
        courseId = intent.getStringExtra("courseId");
        videoHistoryTitle = intent.getStringExtra("videohistoryTitle");
        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        isUnit = intent.getBooleanExtra("isUnit", false);
        memberSystemId = intent.getStringExtra("memberSystemid");
        categoryId = intent.getStringExtra("categoryId");
        courseTitle = intent.getStringExtra("coursetitle");
        categoryTitle = intent.getStringExtra("categorytitle");
        commodityTitle = intent.getStringExtra("commoditytitle");
        // The key names read here must match those written in saveProgress.
        String name = App.loadAccount(context).getUid() + courseId + module;
        preferences = new PrefsStore(context, name, Context.MODE_PRIVATE);
        firstIndex = preferences.getInt("video_first_postion", 0);
        selectedFirst = firstIndex;
        secondIndex = preferences.getInt("video_second_postion", 0);
        selectedSecond = secondIndex;
        thirdIndex = preferences.getInt("video_third_postion", 0);
        selectedThird = thirdIndex;
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Reports the position in whole seconds, e.g. 125400 ms becomes "125". Nothing is sent
            // before playback starts or while paused.
            case 2:
                currentPosition = videoView.getCurrentPosition();
                if (!TextUtils.isEmpty(videoId) && currentPosition > 0 && isPlaying9) {
                    studyRecordPresenter.reportVideoPosition(videoId, String.valueOf(currentPosition / 1000), module, videoTitle, courseId);
                }
                break;
            // Runs once the list is parsed: it fills the header, picks the selected row for the
            // current grade, syncs the walking indices, builds or rebuilds the pager, marks the
            // row in the list fragment and requests that video's address.
            case 10:
                if (!TextUtils.isEmpty(validDay)) {
                    expirationTimeTv.setText("到期时间：" + validDay);
                } else {
                    expirationTimeTv.setVisibility(View.GONE);
                }
                videoNumberTv.setText("共" + videoCount + "个视频");
                // The initialisers also set videoId to the chosen row's vid, which
                // loadCurrentVideo then requests.
                if (grade == 1) {
                    initSelectionOne();
                } else if (grade == 2) {
                    initSelectionTwo();
                } else if (grade == 3) {
                    initSelectionThree();
                }
                // The next video is walked from these indices, so they start at the row picked above.
                firstIndex = selectedFirst;
                secondIndex = selectedSecond;
                thirdIndex = selectedThird;
                // The first call installs the adapter; later calls rebuild every fragment so that
                // each gets arguments from the new list.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                // listFragment here is the instance just created by the adapter or by
                // refreshFragments, so the mark goes to the fragment now on screen.
                if (grade == 1) {
                    listFragment.markFirstLevelChecked();
                } else if (grade == 2) {
                    listFragment.markSecondLevelChecked();
                } else if (grade == 3) {
                    listFragment.markThirdLevelChecked();
                }
                loadCurrentVideo();
                break;
            // Runs after an address has loaded. For chapter courses the video is saved through
            // SettingsManager, then the pager is rebuilt so the handout and teacher pages get the
            // new motionVideoData.
            case 11:
                if (TextUtils.equals("章节课", title)) {
                    SettingsManager.getInstance().saveChapterVideo(context, motionVideoData.getTitle(), courseId, videoId);
                }
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                }else{
                    pagerAdapter.refreshFragments();
                }
                if (grade == 1) {
                    listFragment.markFirstLevelChecked();
                } else if (grade == 2) {
                    listFragment.markSecondLevelChecked();
                } else if (grade == 3) {
                    listFragment.markThirdLevelChecked();
                }
                break;
            // One countdown tick. At zero it shows the banner, sends the final position and watch
            // reports, stops the countdown, releases the player behind its cover and shows the
            // purchase dialog. Otherwise it refreshes the banner (shown under 300 seconds) and the
            // remaining-time text.
            case 21:
                if (restWatchTime == 0) {
                    freeCardLayout.setVisibility(View.VISIBLE);
                    messageHandler.obtainMessage(2).sendToTarget();
                    if (!TextUtils.isEmpty(videoId)) {
                        videoPresenter.reportWatchVod(videoId, module);
                    }
                    pendingFlag = false;
                    timeTv.setText("");
                    leftTitleTv.setText("体验卡已过期");
                    videoView.pauseVideo();
                    videoView.releasePlayer();
                    videoView.setCoverVisibility(View.VISIBLE);
                    // Removing the pending runnable here is what ends the once-a-second loop;
                    // without it restWatchTime would keep falling below zero.
                    messageHandler.removeCallbacks(progressRunnable);
                    checkPurchaseRequired();
                } else {
                    if (restWatchTime < 300) {
                        freeCardLayout.setVisibility(View.VISIBLE);
                    } else {
                        freeCardLayout.setVisibility(View.GONE);
                    }
                    timeTv.setText(AppUtils.formatDuration(restWatchTime));
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    /**
     * Must run before requestVideoList, because the response handlers write to these views. The
     * three fragments are pages 0 (video list), 1 (handout) and 2 (teachers), the same order the
     * tabs and getItem use.
     */
    public final void initViews() {
        fragments = new ArrayList<>();
        listFragment = new ViewVideoListFragment();
        fragments.add(listFragment);
        fragments.add(new HandOutFragment());
        fragments.add(new IntroductionTeachersFragment());
        statusBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        titleBarName = findViewById(R.id.title_bar_name);
        expirationTimeTv = findViewById(R.id.expiration_time_tv);
        videoNumberTv = findViewById(R.id.video_number_tv);
        videoView = findViewById(R.id.exo_video_player);
        videoView.setVideoListener(this);
        videoView.setReplayText("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        shipingLl = findViewById(R.id.shiping_ll);
        jiangyiLl = findViewById(R.id.jiangyi_ll);
        teacherLl = findViewById(R.id.teacher_ll);
        shipingTv = findViewById(R.id.shiping_tv);
        jiangyiTv = findViewById(R.id.jiangyi_Tv);
        teacherTv = findViewById(R.id.teacher_Tv);
        lineOne = findViewById(R.id.lineforbuypre1s);
        lineTwo = findViewById(R.id.lineforbuypre2s);
        lineThree = findViewById(R.id.lineforbuypre3s);
        addImg = findViewById(R.id.id_add_img);
        addImg.setOnClickListener(this);
        shipingLl.setOnClickListener(this);
        jiangyiLl.setOnClickListener(this);
        teacherLl.setOnClickListener(this);
        viewPager = findViewById(R.id.id_view_pager);
        // With a limit of 2 all three pages stay created while any one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(1);
        // Keeps the tab highlight in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectVideoTab();
                        break;
                    case 1:
                        selectHandOutTab();
                        break;
                    case 2:
                        selectTeacherTab();
                        break;
                }
            }
        });
        freeCardLayout = findViewById(R.id.id_rl_one);
        freeCardLayout.setOnClickListener(this);
        timeTv = findViewById(R.id.id_tv_time);
        leftTitleTv = findViewById(R.id.id_tv_left_title);
    }

    /**
     * Lowers restWatchTime by one, asks the handler to update the UI through message 21, and
     * re-posts itself one second later. Only removeCallbacks in the pause paths or at zero stops
     * it.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            restWatchTime--;
            messageHandler.sendEmptyMessage(21);
            messageHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation orientation) {
        if (orientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarLightMode(this, false);
            PermissionUtil.hideSystemUi(this);
            statusBackground.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            findViewById(R.id.video_view_tab).setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            PermissionUtil.setStatusBarLightMode(this, true);
            statusBackground.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            findViewById(R.id.video_view_tab).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            videoView.disableStatusBarOnFullscreen();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView.getIsLock()) {
            return;
        }
        if (videoView != null && videoView.isLandscapeMode()) {
            videoView.setFullscreenEnabled(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_add_img:
                // The evaluation request goes out only after a successful list or address load has
                // marked the agreement signed; otherwise the user is asked to sign.
                if (hasSigned) {
                    requestEvaluation();
                } else {
                    showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", this::onSignAgreementClick, "返 回", null, true);
                }
                break;
            case R.id.id_rl_one:
                intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", memberSystemId);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                break;
            case R.id.jiangyi_ll:
                viewPager.setCurrentItem(1);
                selectHandOutTab();
                break;
            case R.id.shiping_ll:
                viewPager.setCurrentItem(0);
                selectVideoTab();
                break;
            case R.id.teacher_ll:
                viewPager.setCurrentItem(2);
                selectTeacherTab();
                break;
        }
    }

    /**
     * Each tab style colours its own label and shows only its own underline, leaving the other two
     * grey and hidden.
     */
    public final void selectHandOutTab() {
        jiangyiTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.VISIBLE);
        lineThree.setVisibility(View.GONE);
    }

    public final void selectVideoTab() {
        shipingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        lineOne.setVisibility(View.VISIBLE);
        lineTwo.setVisibility(View.GONE);
        lineThree.setVisibility(View.GONE);
    }

    public final void selectTeacherTab() {
        teacherTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        lineThree.setVisibility(View.VISIBLE);
    }

    @Override
    public void sendErrorMessage(int requestCode, int errorCode, String errorMessage) {
        if (requestCode == 775) {
            if (errorCode == 40036) {
                showTwoButtonAlertCancelable(null, "您尚未购买，无法学习本视频内容", "去购买", this::onBuyClick, "返 回", this::onCancelClick, true);
            } else if (errorCode == 10003) {
                hasSigned = false;
                showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", this::onSignClick, "返 回", null, true);
            } else if (errorCode == 20003) {
                showLoginPopup();
            } else {
                showConfirmDialog(errorMessage, this::onExitClick);
            }
        }
    }

    @Override
    public void onToastClicked() {
        videoView.setIsFirst(true);
        if (isBuy != 1 && restWatchTime == 0) {
            TimeLimitDialog dlg = new TimeLimitDialog(this, "9000109", freeWatchLength == 0, new TimeLimitDialog.OnBuyListener() {
                @Override
                public void onBuy() {
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    intent.putExtra("id", memberSystemId);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            });
            dlg.show();
        } else {
            if (motionVideoData != null) {
                videoView.playUrlFromPosition(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
            }
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestCode) {
        if (requestCode==775){
            saveProgress();
            hasSigned = true;
            Gson gson = new Gson();
            motionVideoData = gson.fromJson(json.toString(), MotionVideoData.class);
            if (motionVideoData != null) {
                // In this branch the flag is only ever set to true; it is set back to false only
                // by the 4641 response.
                if ("1".equals(motionVideoData.getIsEvaluation())) {
                    isEvaluation = true;
                }
                videoTitle = motionVideoData.getTitle();
                videoView.setCoverUrl(motionVideoData.getCover())
                        .disableStatusBarOnFullscreen();
                if (!checkPurchaseRequired()) {
                    videoView.playUrlFromPosition(
                            motionVideoData.getVideocode(),
                            motionVideoData.getTitle(),
                            motionVideoData.getLastposition() * 1000L);
                }
                videoView.setChannelNumber(videoId);
                messageHandler.sendEmptyMessage(11);

            } else {
                showErrorRes(R.string.unknown_error);
            }
        }else if (requestCode==4641){
            // The video type is passed as "1" and isBuy as a string to the operation dialog.
            if ("1".equals(json.optString("isEvaluation"))) {
                isEvaluation = true;
            } else {
                isEvaluation = false;
            }
            final VideoOperationDialog dialog = new VideoOperationDialog(this);
            dialog.setVideoInfo(categoryTitle, categoryId, courseTitle, courseId, commodityTitle, moduleName, module, videoId, "1", isEvaluation, memberSystemId, isBuy + "");
            dialog.showOperationDialog();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.fromVideoPage=true;
        setContentView(R.layout.act_video_new);
        readIntent(getIntent());
        initViews();
        requestVideoList(module);
        videoPresenter = new StudyLogger(context);
        videoPresenter.startTimer(videoRecordTask);
        videoPresenter.setCourseId(courseId);
        studyRecordPresenter = new PlayPositionReporter(context);
        studyRecordPresenter.startTimer(startRecordTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPresenter != null) {
            videoPresenter.cancelTimer();
        }
        if (studyRecordPresenter != null) {
            studyRecordPresenter.cancelTask();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingFlag) {
            pausedFlag = true;
            messageHandler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPresenter != null && !videoPresenter.getEnabled()) {
            videoPresenter.setEnabled(true);
        }
        if (studyRecordPresenter != null && !studyRecordPresenter.getEnabled()) {
            studyRecordPresenter.setEnabled(true);
        }
        if (SettingsManager.getInstance().shouldRefresh(context)) {
            requestVideoList(module);
        }
        if (isUnit&&SelectServicesActivity.paySuccess){
            requestVideoListByType();
            SelectServicesActivity.paySuccess=false;
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        if (isBuy != 1 && restWatchTime == 0) return;
        isPlaying9 = state == ExoVideoView.PlaybackState.PLAYING;
        if (state == ExoVideoView.PlaybackState.PLAYING) {
            if (pendingFlag) {
                if (pausedFlag) {
                    pausedFlag = false;
                    messageHandler.postDelayed(progressRunnable, 1000);
                }
            }
        } else if (state == ExoVideoView.PlaybackState.PAUSE) {
            if (pendingFlag) {
                pausedFlag = true;
                messageHandler.removeCallbacks(progressRunnable);
            }
        }
        if (!hasPlayed && isPlaying9) {
            hasPlayed = true;
        }

        // isEnded is reset here, so only a controls-visibility change during the three-second wait
        // cancels the auto-advance.
        if (state == ExoVideoView.PlaybackState.ENDED) {
            isEnded = false;
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isEnded) {
                        return;
                    }
                    if (grade == 1) {
                        playNextOne();
                    } else if (grade == 2) {
                        playNextTwo();
                    } else if (grade == 3) {
                        playNextThree();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Moves one row forward and wraps to the first row at the end. For example, with 3 rows and
     * firstIndex 2 the index becomes 3, equals the size, and goes back to 0.
     */
    public void playNextOne() {
        selectedFirst = ++firstIndex;
        int size = videoList.size();
        if (firstIndex == size) {
            firstIndex = 0;
            selectedFirst = 0;
        }
        currentVideoOne = videoList.get(firstIndex);
        if (currentVideoOne != null) {
            cover = currentVideoOne.getCover();
            videoId = currentVideoOne.getVid();
            videoHistoryTitle = currentVideoOne.getTitle();
            requestVideoUrl(courseId, module, currentVideoOne.getVid(), true);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Moves to the next video in the current section, or to the first video of the next section,
     * or back to (0,0) after the last section. For example, a section with 2 videos at (0,1) gives
     * secondIndex 2, not below 2, so the position becomes (1,0).
     */
    public void playNextTwo() {
        selectedFirst = firstIndex;
        selectedSecond = ++secondIndex;
        int size = videoList.size();
        int listSize = videoList.get(selectedFirst).getOnelist().size();
        if (secondIndex < listSize) {
            selectedSecond = secondIndex;
        } else {
            ++firstIndex;
            secondIndex = 0;
            selectedSecond = 0;
            if (firstIndex < size) {
                selectedFirst = firstIndex;
            } else {
                firstIndex = 0;
                selectedFirst = 0;
                secondIndex = 0;
                selectedSecond = 0;
            }
        }
        currentVideoTwo = videoList.get(firstIndex).getOnelist().get(secondIndex);
        if (currentVideoTwo != null) {
            cover = currentVideoTwo.getCover();
            videoId = currentVideoTwo.getVid();
            videoHistoryTitle = currentVideoTwo.getTitle();
            requestVideoUrl(courseId, module, currentVideoTwo.getVid(), true);
        }
    }

    /**
     * Walks the three-level list, but reads the innermost lists from the list fragment's adapter,
     * which must be built before this runs. It moves to the next video, then to the next group
     * (expanding it), then to the next section, and wraps to (0,0,0) after the last one.
     */
    public final void playNextThree() {
        selectedFirst = firstIndex;
        selectedSecond = secondIndex;
        selectedThird = ++thirdIndex;

        int firstSize = videoList.size();
        int listSize = videoList.get(firstIndex).getOnelist().size();
        // listSize counts groups in the current section and videoSize counts videos in the current
        // group; they decide how far the walk carries.
        int videoSize = listFragment.thirdLevelAdapter.getChild(firstIndex, secondIndex).getTwolist().size();
        if (thirdIndex < videoSize) {
            VideolistThree three = listFragment.thirdLevelAdapter.getChild(firstIndex, secondIndex).getTwolist().get(thirdIndex);
            videoId = three.getVid();
        } else {
            ++secondIndex;
            selectedSecond = secondIndex;
            thirdIndex = 0;
            selectedThird = 0;
            if (secondIndex < listSize) {
                VideolistThree videolistThree = listFragment.thirdLevelAdapter.getChild(firstIndex, secondIndex).getTwolist().get(0);
                videoId = videolistThree.getVid();
                listFragment.thirdLevelAdapter.getChild(firstIndex, secondIndex).setExpland(true);
            } else {
                selectedFirst = ++firstIndex;
                selectedSecond = secondIndex = 0;
                selectedThird = thirdIndex = 0;
                if (firstIndex < firstSize) {
                    VideolistThree videolistThree = listFragment.thirdLevelAdapter.getChild(firstIndex, 0).getTwolist().get(0);
                    videoId = videolistThree.getVid();
                    listFragment.thirdLevelAdapter.getChild(firstIndex, secondIndex).setExpland(true);
                } else {
                    selectedFirst = firstIndex = 0;
                    selectedSecond = secondIndex = 0;
                    selectedThird = thirdIndex = 0;
                    VideolistThree videolistThree = listFragment.thirdLevelAdapter.getChild(0, 0).getTwolist().get(0);
                    videoId = videolistThree.getVid();
                    listFragment.thirdLevelAdapter.getChild(0, 0).setExpland(true);
                }
            }
        }
        // Whatever branch ran above, the video is read again from the final indices, and that one
        // is requested.
        currentVideoThree = listFragment.thirdLevelAdapter.getChild(firstIndex, secondIndex).getTwolist().get(thirdIndex);
        videoId = currentVideoThree.getVid();
        videoHistoryTitle = currentVideoThree.getTitle();
        cover = currentVideoThree.getCover();
        requestVideoUrl(courseId, module, currentVideoThree.getVid(), true);
    }

    @Override
    public void onDownloadClicked(boolean expanded) {

    }

    @Override
    public void onDefinitionSelected(int position) {
        loadVideo(false);
        CustomToast.makeToast(context, "正在为您切换" + videoView.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Visible controls during the three seconds after a video ends hold back the automatic
        // next video.
        isEnded = visible;
    }

    /**
     * Finds the row to select: a match on videoId takes priority, and a title match is used only
     * when videoId is empty. The loop does not stop early, so the last matching row wins. If the
     * saved index no longer fits the list it falls back to row 0. The chosen row's vid becomes
     * videoId and the row is marked checked.
     */
    public final void initSelectionOne() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            VideolistOne playSelection = videoList.get(i);
            if (!TextUtils.isEmpty(videoId)) {
                if (TextUtils.equals(videoId, playSelection.getVid())) {
                    selectedFirst = i;
                }
            } else if (!TextUtils.isEmpty(videoHistoryTitle)) {
                if (TextUtils.equals(playSelection.getTitle(), videoHistoryTitle)) {
                    selectedFirst = i;
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                currentVideoOne = videoList.get(selectedFirst);
            } catch (IndexOutOfBoundsException e) {
                selectedFirst = 0;
                currentVideoOne = videoList.get(selectedFirst);
            }
            videoId = currentVideoOne.getVid();
            VideolistOne playSelection = videoList.get(selectedFirst);
            playSelection.setIscheck(true);
        }
    }

    /**
     * @Description 初始化当前选中行
     */
    public final void initSelectionThree() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if(videoList.get(i).getOnelist()==null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if(videoList.get(i).getOnelist().get(j).getTwolist()==null){
                    continue;
                }
                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    VideolistThree playSelection = videoList.get(i).getOnelist().get(j).getTwolist().get(k);
                    if (!TextUtils.isEmpty(videoId)) {
                        if (TextUtils.equals(videoId, playSelection.getVid())) {
                            selectedFirst = i;
                            selectedSecond = j;
                            selectedThird = k;
                        }
                    } else if (!TextUtils.isEmpty(videoHistoryTitle)) {
                        if (TextUtils.equals(playSelection.getTitle(), videoHistoryTitle)) {
                            selectedFirst = i;
                            selectedSecond = j;
                            selectedThird = k;
                        }
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                currentVideoThree = videoList.get(selectedFirst).getOnelist().get(selectedSecond).getTwolist().get(selectedThird);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                selectedFirst = 0;
                selectedSecond = 0;
                selectedThird = 0;
                currentVideoThree = null;
                for (int i = 0; i < videoList.size() && currentVideoThree == null; i++) {
                    if (videoList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < videoList.get(i).getOnelist().size() && currentVideoThree == null; j++) {
                        if (videoList.get(i).getOnelist().get(j).getTwolist() != null
                                && videoList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            selectedFirst = i;
                            selectedSecond = j;
                            currentVideoThree = videoList.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                if (currentVideoThree == null) {
                    return;
                }
            }
            videoId = currentVideoThree.getVid();
            // The group holding the chosen video is expanded so that the row is visible in the
            // list.
            VideolistTwo playSelection = videoList.get(selectedFirst).getOnelist().get(selectedSecond);
            playSelection.setExpland(true);
        }
    }

    /**
     * 保存当前选中的视频位置
     */
    public final void saveProgress() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("video_first_postion", selectedFirst);
        editor.putInt("video_second_postion", selectedSecond);
        editor.putInt("video_third_postion", selectedThird);
        editor.apply();
    }

    /**
     * Serves the three pages from the activity's fragments list. POSITION_NONE makes every
     * notifyDataSetChanged recreate all pages, and a null saved state means no page state is
     * restored.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {

        public FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putString("kpid", videoId);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                bundle.putSerializable("beanlist", videoList);
                bundle.putString("videohistoryTitle", videoHistoryTitle);
                bundle.putInt("gradle", grade);
                bundle.putString("isshare", isShare);
                bundle.putString("courseId", courseId);
                bundle.putString("module", module);
                if (isPushPage) {
                    bundle.putBoolean("isPushPage", true);
                }
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                if (motionVideoData != null) {
                    bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                    bundle.putString("title", motionVideoData.getTitle());
                    bundle.putString("kejianurl", motionVideoData.getKejianurl());
                }
                bundle.putString("kpid", videoId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 2) {
                // When no video data has loaded yet, Gson turns the null into the text "null".
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Removes every fragment the manager holds, synchronously via commitNow, then creates
         * three new instances and notifies the pager. listFragment is replaced too, so later calls
         * such as playNextThree use the new fragment's adapter.
         */
        public void refreshFragments() {
            List<Fragment> list = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for(Fragment fragment :list){
                transaction.remove(fragment);
            }
            transaction.commitNow();
            fragments.clear();
            listFragment = new ViewVideoListFragment();
            fragments.add(listFragment);
            fragments.add(new HandOutFragment());
            fragments.add(new IntroductionTeachersFragment());
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * 请求当前视频地址
     */
    public final void loadVideo(boolean showLoading) {
        requestVideoUrl(courseId, module, videoId, showLoading);
    }

    /**
     * An empty or missing array leaves the previous list in place; otherwise the list is replaced
     * with one Gson-parsed row per element.
     */
    public final void parseOneList(JSONArray dataarray) {
        if (dataarray == null || dataarray.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < dataarray.length(); i++) {
            JSONObject jsonObject = dataarray.optJSONObject(i);
            Gson gson = new Gson();
            VideolistOne listone = gson.fromJson(jsonObject.toString(), VideolistOne.class);
            videoList.add(listone);
        }
    }

    /**
     * Builds sections by hand from "one" and "onelist". A section whose onelist is missing or
     * empty is added without a list set, and initSelectionTwo skips those whose list is null.
     */
    public final void parseTwoList(JSONArray dataarray) {
        if (dataarray == null || dataarray.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < dataarray.length(); i++) {
            JSONObject jsonObject = dataarray.optJSONObject(i);
            VideolistOne listone = new VideolistOne();
            listone.setOne(jsonObject.optString("one"));
            JSONArray jsonArray = jsonObject.optJSONArray("onelist");
            ArrayList<VideolistTwo> listtwo = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject same = jsonArray.optJSONObject(j);
                    Gson gson = new Gson();
                    VideolistTwo two = gson.fromJson(same.toString(), VideolistTwo.class);
                    listtwo.add(two);
                }
                listone.setOnelist(listtwo);
            }
            videoList.add(listone);
        }
    }

    /**
     * Builds section, group and video levels by hand. The first group of the first section is
     * expanded and its first video checked, which is the default until initSelectionThree picks
     * another.
     */
    public final void parseThreeList(JSONArray dataarray) {
        if (dataarray == null || dataarray.length() == 0) {
            return;
        }
        videoList.clear();
        for (int i = 0; i < dataarray.length(); i++) {
            JSONObject jsonObject = dataarray.optJSONObject(i);
            VideolistOne listone = new VideolistOne();
            listone.setOne(jsonObject.optString("one"));
            JSONArray jsonArray = jsonObject.optJSONArray("onelist");
            ArrayList<VideolistTwo> listone1 = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject twolist1 = jsonArray.optJSONObject(j);
                    VideolistTwo two = new VideolistTwo();
                    two.setTwo(twolist1.optString("two"));
                    if (i == 0 && j == 0) {
                        two.setExpland(true);
                    }
                    JSONArray threeArray = twolist1.optJSONArray("twolist");
                    ArrayList<VideolistThree> tree = new ArrayList<>();
                    if (threeArray != null && threeArray.length() != 0) {
                        for (int k = 0; k < threeArray.length(); k++) {
                            JSONObject zge = threeArray.optJSONObject(k);
                            Gson gson = new Gson();
                            VideolistThree three = gson.fromJson(zge.toString(), VideolistThree.class);
                            if (i == 0 && j == 0 && k == 0) {
                                three.setIscheck(true);
                            }

                            tree.add(three);
                        }
                        two.setTwolist(tree);
                    }
                    listone1.add(two);
                }
                listone.setOnelist(listone1);
            }
            videoList.add(listone);
        }
    }

    /**
     * @Description 初始化当前选中行
     */

    public final void initSelectionTwo() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                VideolistTwo playSelection = videoList.get(i).getOnelist().get(j);
                if (!TextUtils.isEmpty(videoId)) {
                    if (TextUtils.equals(videoId, playSelection.getVid())) {
                        selectedFirst = i;
                        selectedSecond = j;
                    }
                } else if (!TextUtils.isEmpty(videoHistoryTitle)) {
                    if (TextUtils.equals(playSelection.getTitle(), videoHistoryTitle)) {
                        selectedFirst = i;
                        selectedSecond = j;
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                currentVideoTwo = videoList.get(selectedFirst).getOnelist().get(selectedSecond);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                selectedFirst = 0;
                selectedSecond = 0;
                currentVideoTwo = null;
                for (int i = 0; i < videoList.size() && currentVideoTwo == null; i++) {
                    if (videoList.get(i).getOnelist() != null && videoList.get(i).getOnelist().size() > 0) {
                        selectedFirst = i;
                        currentVideoTwo = videoList.get(i).getOnelist().get(0);
                    }
                }
                if (currentVideoTwo == null) {
                    return;
                }
            }
            videoId = currentVideoTwo.getVid();
            VideolistTwo playSelection = videoList.get(selectedFirst).getOnelist().get(selectedSecond);
            playSelection.setIscheck(true);
        }
    }

    /**
     * 加载当前视频
     */
    public final void loadCurrentVideo() {
        loadVideo(true);
    }

    /**
     * Closes the page when the user cancels the "not bought" alert.
     */
    private void onCancelClick(int which, View view) {
        finish();
    }

    /**
     * Closes the page after the general error dialog is confirmed.
     */
    private void onExitClick(int which, View view) {
        finish();
    }

    /**
     * 获取视频列表
     *
     */
    public void requestVideoListByType() {
        if (courseId==null||module==null){
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("courseid", courseId);
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", module);
        map.put("ip", NetworkUtils2.getIpAddress());
        map.put("from", "androidapp");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.serverUrl + "/video/getvideolist", "【动态视频】获取视频列表",
                map, this::handleVideoList, this::onVideoListError);
    }
}
