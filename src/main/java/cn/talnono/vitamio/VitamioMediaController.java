/*
 * Overlays playback controls on a video view and turns taps, drags and button presses into calls
 * on two host interfaces: PlayerControl (play, pause, seek, retry) and ExtraPlayerControl (speed,
 * ratio, definition, decoder, fullscreen, share, frame capture). A GestureDetector toggles the
 * controls on a single tap and playback on a double tap. On a drag it fixes one mode per touch:
 * seek, brightness or volume. A main-thread Handler keyed by small message codes runs the timed
 * work, chiefly a one-second progress tick and the auto-hide of the controls. Popups are built on
 * first use, and the fullscreen, locked, living and local flags decide which views each show or
 * update pass reveals.
 */
package cn.talnono.vitamio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.questionnew.ReplayChatRoomAct;
import app.ui.CustomToast;

import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import app.util.DensityUtil2;
import app.util.ImageSaver;
import app.util.Logger;
import app.util.AppUtils;

/**
 * The Context handed to any constructor must be an Activity, because init casts it to read and
 * write the window attributes. Sharing to WeChat further casts it to BaseActivity. Until
 * setMediaPlayer and setExtraPlayer are called, most handlers return early on the null checks.
 */
public class VitamioMediaController extends FrameLayout implements View.OnClickListener
{
    /**
     * Positions and durations are in milliseconds, as formatTime and the seek bar math divide by
     * 1000. A getDuration of zero or less is treated as unknown: refreshProgress then leaves the
     * seek bar alone, and the horizontal drag does not seek.
     */
    public interface PlayerControl
    {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        /**
         * When this returns true, onDoubleTap ignores the tap and returns false.
         */
        boolean isDoubleTapDisabled();

        /**
         * Called only from the click listener of the toast that showError puts up.
         */
        void retry();
    }

    /**
     * Optional features the overlay drives; every popup and many buttons return early while it is
     * null.
     */
    public interface ExtraPlayerControl
    {
        void download();

        boolean canDownload();

        boolean getHardWareDecoder();

        float getPlayBackSpeed();

        void setPlayBackSpeed(float speed);

        /**
         * Codes 0 to 4 match the five options of DefinitionPopup and the five labels of
         * getDefinitionTextString; 3 and 4 are offered in the popup only for live streams.
         */
        int getDefinition();

        boolean switchDefinition(int mode);

        /**
         * The controller only asks for the change here. Its own fullscreen flag and layout change
         * only when setFullscreen2 is called.
         */
        void setFullscreen(boolean fullscreen);

        /**
         * 0 is full screen and 1, 2, 3 are the 100%, 75% and 50% scale options, as wired in
         * SettingPopup.onClick.
         */
        int getRatioModel();

        void setHardWareDecoder(boolean flag);

        void setRatioModel(int model);

        /**
         * Expected as url, title, description and an optional fourth thumb entry; see
         * SharePopup.setShareInfo. A null result makes updateExtraControls hide the share button.
         */
        String[] getShareInfo();

        String getTitle();

        /**
         * May return null, in which case takeScreenshot saves nothing and shows no toast.
         */
        Bitmap getCurrentFrame();
    }

    /**
     * Feeds battery state to the title bar icon by way of the Handler rather than touching views
     * directly.
     */
    private class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction()))
            {
                int currentLevel = intent.getIntExtra("level", 0);
                int totalLevel = intent.getIntExtra("scale", 0);
                int status = intent.getIntExtra("status", -1);
                // Status 2 and 5 are the platform's charging and full codes. In either case -1 is
                // reported instead of a percentage, so the charging icon shows.
                boolean isCharging = (status == 2) || (status == 5);
                // Level over scale becomes a percent; for example, level 45 of scale 100 gives 45,
                // which updateBatteryIcon puts in its 35 to 64 band.
                int batteryPercent = isCharging ? -1 : (int) ((float) currentLevel / totalLevel * 100.0F);
                // Only the newest reading stays queued: any still-pending battery message is
                // dropped before this one is posted.
                handler.removeMessages(2);

                handler.obtainMessage(2, Integer.valueOf(batteryPercent)).sendToTarget();
            }
        }
    }

    /**
     * Receives every touch that onTouchEvent hands to the GestureDetector. The drag mode it picks
     * stays in gestureMode until onTouchEvent resets it when the finger lifts.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            Logger.debug("VitamioMediaController", "onSingleTapUp");

            if (controlsVisible)
                hideControls();
            else
                showControlsDefault();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Returning false leaves the double tap unhandled when there is no player, when the
            // screen is locked, or when the player disables double taps.
            if (mediaPlayer == null) {
                return false;
            }

            if (!locked && !mediaPlayer.isDoubleTapDisabled())
            {
                Logger.debug("VitamioMediaController", "onDoubleTap");
                if ((mediaPlayer != null) && (mediaPlayer.isPlaying()))
                {
                    mediaPlayer.pause();
                    // Pausing shows a toast that hides itself after 2000 ms. Resuming shows none.
                    // Neither path changes pausedByUser, which only the play button sets.
                    showToast(R.drawable.vitamio_media_toast_pause, "已暂停", 2000L);
                }
                else if (mediaPlayer != null)
                {
                    mediaPlayer.start();
                }

                return true;
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // The mode is decided once, on the first scroll event of a touch. A mostly horizontal
            // move seeks. A vertical move on the left half of the width sets brightness, and one
            // on the right half sets volume.
            if (gestureMode == GestureMode.None)
            {
                if (Math.abs(distanceX) > Math.abs(distanceY))
                    gestureMode = GestureMode.SeekToForwardOrBackward;
                else if (e1.getX() < getWidth() / 2)
                    gestureMode = GestureMode.Brightness;
                else {
                    gestureMode = GestureMode.Volume;
                }
            }

            return handleScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Full-screen sheet for speed, picture ratio, decoder, brightness and volume. Each option
     * calls ExtraPlayerControl first and then moves the highlight. refreshState copies the
     * player's current values back in every time the popup opens.
     */
    private class SettingPopup extends PopupWindow
            implements View.OnClickListener
    {
        private TextView speed05;
        private TextView speed075;
        private TextView speed10;
        private TextView speed125;
        private TextView speed15;
        private TextView speed175;
        private TextView speed2;
        private TextView scaleFull;
        private TextView scale100;
        private TextView scale75;
        private TextView scale50;
        private TextView softwareOption;
        private TextView hardwareOption;
        private AppCompatSeekBar brightnessSeek;
        private AppCompatSeekBar volumeSeek;

        /**
         * Rows are bound before setContentView; the speed and decoder rows may be hidden here
         * depending on the living flag and the platform level.
         */
        public SettingPopup(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.vitamio_media_setting_pop_layout, null);

            // The popup covers the whole controller, and a tap on its empty
            // area dismisses it.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            bindSpeedViews(view);

            bindScaleViews(view);

            bindDecoderViews(view);

            bindSeekBars(view);

            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_setting_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            setContentView(view);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SettingPopup.this.dismiss();
                }
            });
        }

        /**
         * Both bars run from 0 to 100. Brightness maps to the window's 0.0 to 1.0
         * screenBrightness, and volume to the outer currentVolume percent scale.
         */
        private void bindSeekBars(View view)
        {
            brightnessSeek = ((AppCompatSeekBar)view.findViewById(R.id.vitamio_media_controller_brightness_seek));
            brightnessSeek.setMax(100);
            brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Changes made by code, such as setProgress in refreshState, are ignored.
                    // Opening the popup therefore never writes brightness or volume back.
                    if (!fromUser) {
                        return;
                    }

                    // Progress 40 becomes screenBrightness 0.4 on the shared windowAttributes,
                    // which only takes effect once setAttributes is called.
                    windowAttributes.screenBrightness = (progress / 100.0F);
                    ((Activity)VitamioMediaController.this.context).getWindow().setAttributes(windowAttributes);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
            volumeSeek = ((AppCompatSeekBar)view.findViewById(R.id.vitamio_media_controller_volume_seek));
            volumeSeek.setMax(100);
            volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (!fromUser) {
                        return;
                    }

                    // Progress 0..100 scales to the stream range,
                    // e.g. 50 of max 15 gives 7.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)((float) progress * maxVolume / 100.0F), 0);
                    // currentVolume keeps the 0 to 100 value, not stream units, so the vertical
                    // volume drag continues from where this bar left it.
                    currentVolume = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
        }

        private void bindScaleViews(View view)
        {
            scaleFull = ((TextView)view.findViewById(R.id.vitamio_media_controller_scale_full));
            scaleFull.setOnClickListener(this);

            scale100 = ((TextView)view.findViewById(R.id.vitamio_media_controller_scale_100));
            scale100.setOnClickListener(this);

            scale75 = ((TextView)view.findViewById(R.id.vitamio_media_controller_scale_75));
            scale75.setOnClickListener(this);

            scale50 = ((TextView)view.findViewById(R.id.vitamio_media_controller_scale_50));
            scale50.setOnClickListener(this);
        }

        private void bindSpeedViews(View view) {
            // Speed cannot be changed for live streams, so the whole speed row is removed.
            if (VitamioMediaController.this.living){
                view.findViewById(R.id.vitamio_media_controller_setting_speed_layout).setVisibility(View.GONE);
            }
            speed05 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_0_5));
            speed05.setOnClickListener(this);

            speed075 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_0_75));
            speed075.setOnClickListener(this);

            speed10 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_1_0));
            speed10.setOnClickListener(this);

            speed125 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_1_25));
            speed125.setOnClickListener(this);

            speed15 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_1_5));
            speed15.setOnClickListener(this);

            speed175 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_1_75));
            speed175.setOnClickListener(this);

            speed2 = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed_2));
            speed2.setOnClickListener(this);
        }

        private void bindDecoderViews(View view)
        {
            // The decoder row is hidden on platform levels above 23; the option views are still
            // bound so selectDecoder keeps working.
            if (Build.VERSION.SDK_INT > 23)
                view.findViewById(R.id.vitamio_media_controller_setting_hardware_layout).setVisibility(View.GONE);

            softwareOption = ((TextView)view.findViewById(R.id.vitamio_media_controller_software));
            softwareOption.setOnClickListener(this);

            hardwareOption = ((TextView)view.findViewById(R.id.vitamio_media_controller_hardware));
            hardwareOption.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Every option needs the extra player, so clicks are ignored while it is null.
            if (extraPlayer == null)
                return;
            switch (v.getId())
            {
                case R.id.vitamio_media_controller_hardware:
                    extraPlayer.setHardWareDecoder(true);
                    selectDecoder(true);
                    break;
                case R.id.vitamio_media_controller_software:
                    extraPlayer.setHardWareDecoder(false);
                    selectDecoder(false);
                    break;
                case R.id.vitamio_media_controller_scale_100:
                    extraPlayer.setRatioModel(1);
                    selectRatio(1, true);
                    break;
                case R.id.vitamio_media_controller_scale_75:
                    extraPlayer.setRatioModel(2);
                    selectRatio(2, true);
                    break;
                case R.id.vitamio_media_controller_scale_50:
                    extraPlayer.setRatioModel(3);
                    selectRatio(3, true);
                    break;
                case R.id.vitamio_media_controller_scale_full:
                    extraPlayer.setRatioModel(0);
                    selectRatio(0, true);
                    break;
                case R.id.vitamio_media_controller_speed_0_5:
                    extraPlayer.setPlayBackSpeed(0.5F);
                    selectSpeed(0.5F, true);
                    break;
                case R.id.vitamio_media_controller_speed_0_75:
                    extraPlayer.setPlayBackSpeed(0.75F);
                    selectSpeed(0.75F, true);
                    break;
                case R.id.vitamio_media_controller_speed_1_0:
                    extraPlayer.setPlayBackSpeed(1.0F);
                    selectSpeed(1.0F, true);
                    break;
                case R.id.vitamio_media_controller_speed_1_25:
                    extraPlayer.setPlayBackSpeed(1.25F);
                    selectSpeed(1.25F, true);
                    break;
                case R.id.vitamio_media_controller_speed_1_5:
                    extraPlayer.setPlayBackSpeed(1.5F);
                    selectSpeed(1.5F, true);
                    break;
                case R.id.vitamio_media_controller_speed_1_75:
                    extraPlayer.setPlayBackSpeed(1.75F);
                    selectSpeed(1.75F, true);
                    break;
                case R.id.vitamio_media_controller_speed_2:
                    extraPlayer.setPlayBackSpeed(2.0F);
                    selectSpeed(2.0F, true);
            }
        }

        /**
         * Clears all seven speed options before applySpeed highlights one.
         */
        private void selectSpeed(float speed, boolean show) {
            this.speed05.setSelected(false);
            this.speed075.setSelected(false);
            this.speed10.setSelected(false);
            this.speed125.setSelected(false);
            this.speed175.setSelected(false);
            this.speed15.setSelected(false);
            this.speed2.setSelected(false);
            applySpeed(speed, show);
        }

        /**
         * Also writes the outer playbackSpeed, keeping the bottom speed button's cycle in step. A
         * value that matches no option, such as 1.1, relabels the 1.0 option as "1.1X" and selects
         * it; that label is not restored later.
         */
        private void applySpeed(float speed, boolean show)
        {
            playbackSpeed = speed;

            if (playbackSpeed == 0.5D)
                this.speed05.setSelected(true);
            else if (playbackSpeed == 0.75D)
                this.speed075.setSelected(true);
            else if (playbackSpeed == 1.0F)
                this.speed10.setSelected(true);
            else if (playbackSpeed == 1.25F)
                this.speed125.setSelected(true);
            else if (playbackSpeed == 1.5F)
                this.speed15.setSelected(true);
            else if (playbackSpeed == 1.75F)
                this.speed175.setSelected(true);
            else if (playbackSpeed == 2.0F)
                this.speed2.setSelected(true);
            else {
                this.speed10.setText(playbackSpeed + "X");
                this.speed10.setSelected(true);
            }

            // show is false when refreshState replays the player's state, so opening the popup
            // raises no toast.
            if (show)
                showToast(R.drawable.vitamio_media_speed, "倍速播放已调整为" + playbackSpeed + "倍", 1500L);
        }

        /**
         * Clears all four ratio options before applyRatio highlights the one for mode.
         */
        private void selectRatio(int mode, boolean show)
        {
            this.scaleFull.setSelected(false);
            this.scale100.setSelected(false);
            this.scale75.setSelected(false);
            this.scale50.setSelected(false);
            applyRatio(mode, show);
        }

        /**
         * A mode outside 0 to 3 leaves every ratio option unselected and shows no toast.
         */
        private void applyRatio(int mode, boolean show)
        {
            switch (mode)
            {
                case 0:
                    this.scaleFull.setSelected(true);

                    if (show)
                        showToast(R.drawable.vitamio_media_ratio, "画面尺寸已调整为满屏", 1500L);
                    break;

                case 1:
                    this.scale100.setSelected(true);

                    if (show)
                        showToast(R.drawable.vitamio_media_ratio, "画面尺寸已调整为100%原始比例", 1500L);
                    break;

                case 2:
                    this.scale75.setSelected(true);

                    if (show)
                        showToast(R.drawable.vitamio_media_ratio, "画面尺寸已调整为75%原始比例", 1500L);
                    break;

                case 3:
                    this.scale50.setSelected(true);

                    if (show)
                        showToast(R.drawable.vitamio_media_ratio, "画面尺寸已调整为50%原始比例", 1500L);
                    break;
            }
        }

        /**
         * Exactly one of the two decoder options ends up selected.
         */
        private void selectDecoder(boolean hardware)
        {
            softwareOption.setSelected(false);
            hardwareOption.setSelected(false);
            applyDecoder(hardware);
        }

        private void applyDecoder(boolean hardware)
        {
            if (hardware)
                hardwareOption.setSelected(true);
            else
                softwareOption.setSelected(true);
        }

        /**
         * Called right after the popup is shown. It replays speed, ratio and decoder without
         * toasts and sets both seek bars, whose listeners ignore these non-user changes.
         */
        private void refreshState()
        {
            if (extraPlayer == null) {
                return;
            }

            selectSpeed(extraPlayer.getPlayBackSpeed(), false);
            selectRatio(extraPlayer.getRatioModel(), false);
            selectDecoder(extraPlayer.getHardWareDecoder());

            // A screenBrightness of 0.5 shows as progress 50. The starting value comes from
            // readScreenBrightness in init or from later brightness changes.
            brightnessSeek.setProgress((int) (windowAttributes.screenBrightness * 100.0F));

            volumeSeek.setProgress((int)currentVolume);
        }
    }

    /**
     * Narrow right-hand list of definition options. A click hands a code to switchDefinition and
     * closes the list; the highlight is set again from getDefinition each time the list opens.
     */
    private class DefinitionPopup extends PopupWindow
            implements View.OnClickListener
    {
        private TextView normalText;
        private TextView standardText;
        private TextView highText;
        private TextView ludText;
        private TextView originalText;
        private View popupView;

        public DefinitionPopup(Context context)
        {
            super(context);

            popupView = LayoutInflater.from(context).inflate(R.layout.vitamio_media_defition_pop_layout, null);

            originalText = ((TextView)popupView.findViewById(R.id.vitamio_media_controller_definition_Original_text));
            originalText.setOnClickListener(this);
            ludText = ((TextView)popupView.findViewById(R.id.vitamio_media_controller_definition_LUD_text));
            ludText.setOnClickListener(this);
            // The original-quality and LUD entries appear only for live streams. The popup is
            // built once, so this choice is fixed by the living flag at the time of first opening.
            if (VitamioMediaController.this.isLiving()){
                originalText.setVisibility(View.VISIBLE);
                ludText.setVisibility(View.VISIBLE);
            }else {
                originalText.setVisibility(View.GONE);
                ludText.setVisibility(View.GONE);
            }
            highText = ((TextView)popupView.findViewById(R.id.vitamio_media_controller_definition_high_text));
            highText.setOnClickListener(this);
            standardText = ((TextView)popupView.findViewById(R.id.vitamio_media_controller_definition_standard_text));
            standardText.setOnClickListener(this);
            normalText = ((TextView)popupView.findViewById(R.id.vitamio_media_controller_definition_normal_text));
            normalText.setOnClickListener(this);

            // 150 dp wide and full height; showDefinitionPopup anchors it to the right edge.
            setWidth(DensityUtil2.dpToPx(VitamioMediaController.this.context, 150.0F));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_definition_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            setContentView(popupView);
        }

        @Override
        public void onClick(View v)
        {
            if (extraPlayer == null) {
                return;
            }
            // Codes sent here: 0 normal, 1 standard, 2 high, 3 LUD, 4 original, the same order
            // selectDefinition uses.
            switch (v.getId())
            {
                case R.id.vitamio_media_controller_definition_Original_text:
                    extraPlayer.switchDefinition(4);
                    break;
                case R.id.vitamio_media_controller_definition_LUD_text:
                    extraPlayer.switchDefinition(3);
                    break;
                case R.id.vitamio_media_controller_definition_high_text:
                    extraPlayer.switchDefinition(2);
                    break;
                case R.id.vitamio_media_controller_definition_standard_text:
                    extraPlayer.switchDefinition(1);
                    break;
                case R.id.vitamio_media_controller_definition_normal_text:
                    extraPlayer.switchDefinition(0);
                    break;
            }

            // The list closes after any click, including one while the extra player is null.
            dismiss();
        }

        /**
         * Clears all five entries and selects the one for definition; any other code leaves none
         * selected.
         */
        private void selectDefinition(int definition)
        {
            normalText.setSelected(false);
            standardText.setSelected(false);
            highText.setSelected(false);
            ludText.setSelected(false);
            originalText.setSelected(false);

            switch (definition)
            {
                case 0:
                    normalText.setSelected(true);
                    break;
                case 1:
                    standardText.setSelected(true);
                    break;
                case 2:
                    highText.setSelected(true);
                    break;
                case 3:
                    ludText.setSelected(true);
                    break;
                case 4:
                    originalText.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Full-screen sheet offering four share targets, two for QQ and two for WeChat. setShareInfo
     * stores the payload, and each target button sends it through the matching SDK.
     */
    private class SharePopup extends PopupWindow
            implements View.OnClickListener
    {
        private String shareUrl;
        private String shareTitle;
        private String shareDescription;
        private String shareThumb;

        /**
         * A tap on the empty area of the sheet dismisses it, like the settings popup.
         */
        public SharePopup(Context context)
        {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.vitamio_media_share_pop_layout, null);
            view.findViewById(R.id.vitamio_media_controller_share_qq).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_qzone).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SharePopup.this.dismiss();
                }
            });
            setContentView(view);
        }

        @Override
        public void onClick(View v)
        {
            // Any exception from either share path, including a non-numeric thumb value, is turned
            // into a failure toast here.
            try
            {
                switch (v.getId())
                {
                    case R.id.vitamio_media_controller_share_qq:
                        shareToQQ(false, shareUrl, shareTitle, shareDescription, shareThumb);
                        break;
                    case R.id.vitamio_media_controller_share_qzone:
                        shareToQQ(true, shareUrl, shareTitle, shareDescription, shareThumb);
                        break;
                    case R.id.vitamio_media_controller_share_wx:
                        shareToWeixin(0, shareUrl, shareTitle, shareDescription, shareThumb);
                        break;
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        shareToWeixin(1, shareUrl, shareTitle, shareDescription, shareThumb);
                }
            }
            catch (Exception e1)
            {
                VitamioMediaController.this.showToast(R.drawable.vitamio_media_error, "分享失败", 1500L);
                e1.printStackTrace();
            }
        }

        /**
         * Needs at least three entries: url, title and description, with an optional fourth for
         * the thumb. With fewer, or null, it toasts and keeps the values of any earlier call.
         */
        public void setShareInfo(String[] info)
        {
            if ((info == null) || (info.length < 3))
            {
                CustomToast.makeToast(VitamioMediaController.this.context, "错误的分享格式", Toast.LENGTH_SHORT).show();
                return;
            }

            shareUrl = info[0];
            shareTitle = info[1];
            shareDescription = info[2];
            if (info.length > 3) {
                shareThumb = info[3];
            }
        }

        /**
         * True only when the WeChat client is installed and supports the SDK API. The app is
         * registered with AppKeys.wxAppId on this freshly made api object before checking.
         */
        private boolean isWeixinAvailable()
        {
            IWXAPI api = WXAPIFactory.createWXAPI(VitamioMediaController.this.context, null);
            api.registerApp(AppKeys.wxAppId);
            return (api.isWXAppInstalled()) && (api.isWXAppSupportAPI());
        }

        /**
         * type 0 sends to a chat and any other value to the timeline. If WeChat is unavailable, a
         * message is shown through BaseActivity and nothing is sent.
         */
        public void shareToWeixin(int type, String url, String title, String desc, String thumbPath) throws Exception
        {
            if (!isWeixinAvailable())
            {
                ((BaseActivity)VitamioMediaController.this.context).showMessage("安装微信客户端方可分享");
                return;
            }

            WXMediaMessage item;
            // without title and description the url is a local image file to share
            if ((TextUtils.isEmpty(title)) && (TextUtils.isEmpty(desc)))
            {
                item = new WXMediaMessage();
                attachThumbnail(item, url);
            }
            else
            {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = url;
                item = new WXMediaMessage(webpageObject);

                // With no thumb entry the app logo resource becomes the thumbnail. Otherwise the
                // thumb string is parsed as a drawable resource id, and a parse failure propagates
                // to onClick.
                if (TextUtils.isEmpty(thumbPath))
                {
                    Bitmap thumb = BitmapFactory.decodeResource(VitamioMediaController.this.context.getResources(), R.drawable.logo);
                    item.setThumbImage(thumb);
                    thumb.recycle();
                }
                else
                {
                    Bitmap thumb =  BitmapFactory.decodeResource(VitamioMediaController.this.context.getResources(), Integer.parseInt(thumbPath));
                    item.setThumbImage(thumb);
                    thumb.recycle();
                }
            }

            item.title = title;
            item.description = desc;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = item;
            // Scene 0 is a chat conversation and 1 the timeline in the WeChat SDK.
            req.scene = (type == 0 ? 0 : 1);

            // The request goes out through the shared BaseActivity.wxApi, not through the api
            // object made in isWeixinAvailable.
            BaseActivity.wxApi.sendReq(req);
        }

        /**
         * Reads the image at the local path url, wraps it as the message's image object, and
         * attaches a 150 by 150 scaled copy as the thumbnail.
         */
        private void attachThumbnail(WXMediaMessage item, String url) throws Exception
        {
            Bitmap bitmap = null;
            try (FileInputStream in = new FileInputStream(url))
            {
                bitmap = BitmapFactory.decodeStream(in);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            item.mediaObject = new WXImageObject(bitmap);

            item.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));

            bitmap.recycle();
        }

        /**
         * With empty title and description the url is sent as a local image path under req_type 5.
         * Otherwise it is sent as a link target under req_type 1.
         */
        public void shareToQQ(boolean qzone, String url, String title, String desc, String imgPath) throws Exception
        {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("appName", "示例应用YOUR_QQ_APP_ID");
            if ((TextUtils.isEmpty(title)) && (TextUtils.isEmpty(desc)))
            {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", url);
            }
            else
            {
                params.putInt("req_type", 1);
                params.putString("targetUrl", url);
            }
            // cflag 1 is added only for the Qzone button; the plain QQ button sends without it.
            if (qzone) {
                params.putInt("cflag", 1);
            }
            BaseActivity.tencentApi.shareToQQ((Activity)VitamioMediaController.this.context, params, new QQShareListener(VitamioMediaController.this.context));
        }

        /**
         * Turns the QQ SDK callbacks into short toasts for success, failure and cancel.
         */
        public class QQShareListener
                implements IUiListener
        {
            private Context context;

            public QQShareListener(Context context)
            {
                this.context = context;
            }
            @Override
            public void onComplete(Object o) {
                CustomToast.makeToast(context, "分享成功", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(UiError e) {
                CustomToast.makeToast(context, "分享失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel()
            {
                CustomToast.makeToast(context, "取消分享", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * None means no drag direction has been chosen for the current touch. onScroll picks a mode on
     * the first move, and onTouchEvent resets it to None on lift or cancel.
     */
    private static enum GestureMode
    {
        None,
        Volume,
        Brightness,
        SeekToForwardOrBackward;
    }

    private Context context;
    /**
     * The Activity window's own attributes object; brightness changes edit it in place and apply
     * it with setAttributes.
     */
    private WindowManager.LayoutParams windowAttributes;
    private View loadingLayout;
    /**
     * Set by the play button path only: true after a pause from it, false after a start from it.
     */
    private boolean pausedByUser;
    /**
     * Public so the host can reach this view directly; the controller itself only binds it.
     */
    public View lastPositionHint;
    private TextView loadingText;
    private TextView timeText;
    private View portraitBackButton;
    private ImageView powerImage;
    private ImageView downloadButton;
    private TextView replayNoCodeText;
    private PlayerControl mediaPlayer;
    private ExtraPlayerControl extraPlayer;
    private boolean local;
    private boolean alwaysLandscape;
    private View titleLayout;
    private ImageView lockButton;
    private View bottomLayout;
    private View initLayout;
    private View landscapeBackButton;
    private AppCompatSeekBar seekBar;
    private ImageView gestureImage;
    private View gestureLayout;
    private TextView currentTimeText;
    private TextView durationText;
    private View screenshotButton;
    private View toastLayout;
    private TextView gestureCurrentPositionText;
    private TextView gestureDurationText;
    private AppCompatSeekBar gestureSeekBar;
    private View gestureTextLayout;
    private BatteryReceiver batteryReceiver;
    private TextView titleText;
    private ImageView toastIcon;
    private TextView toastText;
    private View settingButton;
    private TextView definitionButton;
    private TextView speedButton;
    private View flowLayout;
    private TextView flowText;
    private ImageView fullscreenButton;
    private ImageView playButton;
    private View shareButton;
    private DefinitionPopup definitionPopup;
    private SettingPopup settingPopup;
    private SharePopup sharePopup;
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    /**
     * Maximum music stream volume in stream units, used to convert to and from the 0 to 100
     * percent in currentVolume.
     */
    private int maxVolume;
    /**
     * Volume as a 0 to 100 percent, not stream units. For example, stream volume 7 of max 15
     * starts it at about 46.7.
     */
    private float currentVolume;
    private TextView liveStartTimeText;
    /**
     * Mirror of the player's speed; getSpeedTextString overwrites it from ExtraPlayerControl
     * whenever the extra player is set.
     */
    private float playbackSpeed = 1.0F;
    /**
     * Tracks whether the overlay is shown. The progress tick only re-arms while it is true, and
     * single taps toggle it.
     */
    private boolean controlsVisible = true;
    private NetworkImageView coverImage;
    private TextView liveRelativeText;
    private String videoCover;
    private ImageView noLiveBackButton;
    private ImageView initImage;
    private TextView initText;
    private GestureMode gestureMode = GestureMode.None;
    private LinearLayout countdownLayout;
    /**
     * Counts showLiveCountdown calls; only the call that finds it at 0 sets up the countdown
     * layout.
     */
    private int countdownUpdateCount = 0;
    private TextView countdownDaysText;
    private TextView countdownHoursText;
    private TextView countdownMinutesText;
    private TextView countdownSecondsText;
    /**
     * Public so the host can show it. A tap on it seeks to the start and hides it again.
     */
    public RelativeLayout nextEpisodeLayout;

    // 1: hide controls, 2: battery level, 3: progress tick, 4: hide toast, 5: hide loading
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Progress tick: refresh now, then post itself again one second later only while
                // no seek drag is in progress, the controls are shown and the player is playing.
                // Pausing or hiding therefore ends the loop, and showControls or the end of a seek
                // drag starts it again.
                case 3:
                    refreshProgress();
                    if ((!seeking) && (controlsVisible) && (mediaPlayer != null) && (mediaPlayer.isPlaying()))
                    {
                        sendMessageDelayed(obtainMessage(3), 1000L);
                    }
                    break;
                case 1:
                    hideControls();
                    break;
                case 2:
                    // The battery receiver stores an Integer in obj; it is read back through its
                    // string form, so -1 for charging comes through unchanged.
                    updateBatteryIcon(Integer.parseInt(String.valueOf(msg.obj)));
                    break;
                case 4:
                    if (toastLayout.getVisibility() != View.GONE)
                        toastLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    hideLoading();
                    break;
            }
        }
    };

    /**
     * True while the user drags the bottom seek bar; it stops refreshProgress from moving the
     * thumb under the finger.
     */
    private boolean seeking;
    private boolean fullscreen;
    /**
     * True once a horizontal drag has computed a target in this touch. The seek itself is applied
     * on lift from seekGesturePosition.
     */
    private boolean seekGestureActive;
    private long seekGesturePosition;
    /**
     * Toggled by the lock button. While set, the title and bottom bars stay hidden in fullscreen,
     * and double tap and drag-to-seek are ignored; brightness and volume drags still work.
     */
    private boolean locked;
    /**
     * Live mode hides the duration, seek bar, speed and download controls and disables seeking by
     * bar and by drag.
     */
    private boolean living;
    /**
     * Shared by formatTime and getScreenShotTime. Formatter appends to formatBuilder, so each call
     * clears the builder first; both are used only on the UI thread.
     */
    Formatter formatter;
    StringBuilder formatBuilder;
    SimpleDateFormat timeFormat;

    /**
     * Bar progress runs from 0 to 1000 as a per-mille share of the duration. The two fields below
     * hold the pending target across one drag.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        int seekPosition = 0;
        boolean userSeeking = false;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if (mediaPlayer == null)
                return;
            // An hour-long timeout keeps the controls up for the whole drag, and removing message
            // 3 stops the tick so it cannot move the thumb.
            showControls(3600000);
            seeking = true;
            handler.removeMessages(3);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (currentTimeText != null && mediaPlayer != null) {
                // The current time label follows the thumb even for non-user changes. For example,
                // progress 250 of a 600000 ms video shows 150000 ms as 02:30.
                currentTimeText.setText(formatTime((int) (progress * mediaPlayer.getDuration() / 1000L)));
            }
            if ((mediaPlayer == null) || (!fromUser)) {
                return;
            }
            // Only user moves set a target, so progress set by refreshProgress never triggers a
            // seek.
            seekPosition = ((int)(mediaPlayer.getDuration() * progress / 1000L));
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (mediaPlayer == null) {
                return;
            }

            // A touch that never moved the thumb issues no seekTo at all.
            if (userSeeking)
            {
                mediaPlayer.seekTo(seekPosition);
                userSeeking = false;
                if (currentTimeText != null) {
                    currentTimeText.setText(formatTime(seekPosition));
                }
            }

            seeking = false;

            refreshProgress();

            updatePlayButton();

            // Ending the drag replaces the hour-long timeout with the normal three-second
            // auto-hide.
            showControls(3000);

            // For the replay chat room host, a finished seek asks that screen to scroll its list
            // to the end.
            if (replayChatRoom) {
                ReplayChatRoomAct.shouldScrollToEnd = true;

            }

            controlsVisible = true;
            // Restarts the progress tick that onStartTrackingTouch stopped.
            handler.sendEmptyMessage(3);
        }
    };
    /**
     * Set by setReplayChatRoomAct; only read when a seek-bar drag ends.
     */
    private boolean replayChatRoom;

    /**
     * All three constructors end in init, so the layout, sensors and receiver are set up however
     * the view is created.
     */
    public VitamioMediaController(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public VitamioMediaController(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super( context, attrs);
        init(context);
    }

    public VitamioMediaController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setVideocover(String videocover) {
        videoCover = videocover;
    }

    /**
     * The first call switches the init layout to countdown mode; later calls only update the four
     * digit fields. countdownUpdateCount is only ever incremented, so the setup runs once per
     * controller.
     */
    public void showLiveCountdown(String days, String hours, String mins, String secs)
    {
        if (countdownUpdateCount == 0)
        {
            liveStartTimeText.setVisibility(View.VISIBLE);
            countdownLayout.setVisibility(View.VISIBLE);
            noLiveBackButton.setVisibility(View.VISIBLE);
            initImage.setVisibility(View.GONE);
            initText.setVisibility(View.GONE);
            // Without a cover URL a fixed background drawable is used and the overlay text hidden.
            // Otherwise the cover is loaded through App.imageLoader and the text shown.
            if (TextUtils.isEmpty(videoCover))
            {
                initLayout.setBackgroundResource(R.drawable.player_live_cutdwon_background);
                liveRelativeText.setVisibility(View.GONE);
            }else {
                coverImage.setImageUrl(videoCover, App.imageLoader);
                liveRelativeText.setVisibility(View.VISIBLE);
            }
        }

        countdownUpdateCount += 1;
        countdownDaysText.setText(days);
        countdownHoursText.setText(hours);
        countdownMinutesText.setText(mins);
        countdownSecondsText.setText(secs);
    }

    /**
     * Turns the init layout into the replay-ended screen, with the cover or fallback background
     * chosen the same way as in showLiveCountdown.
     */
    public void showReplayEnded()
    {
        if (TextUtils.isEmpty(videoCover))
        {
            initLayout.setBackgroundResource(R.drawable.player_replay_background);
            liveRelativeText.setVisibility(View.GONE);
        }else {
            coverImage.setImageUrl(videoCover, App.imageLoader);
            liveRelativeText.setVisibility(View.VISIBLE);
        }
        noLiveBackButton.setVisibility(View.VISIBLE);
        liveStartTimeText.setVisibility(View.VISIBLE);
        replayNoCodeText.setVisibility(View.VISIBLE);
        liveStartTimeText.setText("直播已结束");
        initImage.setVisibility(View.GONE);
        initText.setVisibility(View.GONE);
    }

    /**
     * Restores the loading prompt and hides the countdown and its back button;
     * countdownUpdateCount is left as it is.
     */
    public void showInitPrompt()
    {
        initImage.setVisibility(View.VISIBLE);
        initText.setVisibility(View.VISIBLE);
        liveStartTimeText.setVisibility(View.GONE);
        noLiveBackButton.setVisibility(View.GONE);
        countdownLayout.setVisibility(View.GONE);
    }

    /**
     * Context is stored first because initViews registers the battery receiver and builds views
     * with it. Window attributes are read next, which casts the context to Activity.
     */
    private void init(Context context)
    {
        this.context = context;

        View view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vitamio_media_controller, this);

        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.windowAttributes = ((Activity)this.context).getWindow().getAttributes();
        // The system brightness setting runs 0 to 255; for example 128 becomes about 0.50 on the
        // window's 0.0 to 1.0 scale.
        windowAttributes.screenBrightness = (readScreenBrightness((Activity)this.context) / 255.0F);

        this.audioManager = ((AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE));
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Float division keeps the fraction; for example stream volume 7 of max 15 gives about
        // 46.7 percent.
        this.currentVolume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100.0F);

        initViews(view);
    }

    /**
     * Binds the init, title and bottom views before listeners, since bindListeners dereferences
     * buttons from all three groups.
     */
    private void initViews(View view)
    {
        bindInitViews(view);

        bindTitleViews(view);

        bindBottomViews(view);

        bindListeners();
    }

    private void bindListeners()
    {
        portraitBackButton.setOnClickListener(this);
        landscapeBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        speedButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
    }

    private void bindInitViews(View view)
    {
        initLayout = view.findViewById(R.id.vitamio_media_controller_init_layout);
        liveStartTimeText = ((TextView)view.findViewById(R.id.live_startime));
        noLiveBackButton = ((ImageView)view.findViewById(R.id.no_live_back));
        countdownLayout = ((LinearLayout)view.findViewById(R.id.live_countdown));
        // These lookups go through this view rather than the inflated one; the layout was inflated
        // into this FrameLayout, so both search the same tree.
        countdownDaysText = ((TextView)findViewById(R.id.tvlive_cutdowntimeday));
        countdownHoursText = ((TextView)findViewById(R.id.tvlive_cutdowntimehour));
        countdownMinutesText = ((TextView)findViewById(R.id.tvlive_cutdowntimeminute));
        countdownSecondsText = ((TextView)findViewById(R.id.tvlive_cutdowntimesecond));
        replayNoCodeText = ((TextView)findViewById(R.id.replay_no_vediocode));
        lastPositionHint = view.findViewById(R.id.vitamio_media_controller_last_position);

        initImage = ((ImageView)view.findViewById(R.id.vitamio_media_controller_init_layout_image));
        initText = ((TextView)view.findViewById(R.id.vitamio_media_controller_init_text));
        lockButton = ((ImageView)view.findViewById(R.id.vitamio_media_controller_lock));
        screenshotButton = view.findViewById(R.id.vitamio_media_controller_screenshot);
        toastLayout = view.findViewById(R.id.vitamio_media_controller_toast_layout);
        toastIcon = ((ImageView)view.findViewById(R.id.vitamio_media_controller_toast_icon));
        toastText = ((TextView)view.findViewById(R.id.vitamio_media_controller_toast_text));
        loadingLayout = view.findViewById(R.id.vitamio_media_controller_loading_layout);
        loadingText = ((TextView)view.findViewById(R.id.vitamio_media_controller_loading_text));
        flowLayout = view.findViewById(R.id.vitamio_media_controller_flow_layout);
        flowText = ((TextView)view.findViewById(R.id.vitamio_media_controller_flow_text));
        gestureLayout = view.findViewById(R.id.vitamio_media_controller_gesture_layout);
        gestureCurrentPositionText = ((TextView)view.findViewById(R.id.vitamio_media_controller_gesture_text_curposition));
        gestureTextLayout = view.findViewById(R.id.vitamio_media_controller_gesture_text);
        gestureDurationText = ((TextView)view.findViewById(R.id.vitamio_media_controller_gesture_text_duration));
        gestureSeekBar = ((AppCompatSeekBar)view.findViewById(R.id.vitamio_media_controller_gesture_seek));
        // The gesture bar only displays brightness or volume percent, so it is disabled for touch
        // and scaled to 100.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureImage = ((ImageView)view.findViewById(R.id.vitamio_media_controller_gesture_image));
        noLiveBackButton.setOnClickListener(this);
        coverImage = ((NetworkImageView)view.findViewById(R.id.video_image));
        liveRelativeText = ((TextView)view.findViewById(R.id.live_relativelayout));
    }

    private void bindTitleViews(View view)
    {
        titleLayout = view.findViewById(R.id.vitamio_media_controller_title_layout);
        portraitBackButton = view.findViewById(R.id.vitamio_media_controller_back_portrait);
        landscapeBackButton = view.findViewById(R.id.vitamio_media_controller_back_landscape);
        titleText = ((TextView)view.findViewById(R.id.vitamio_media_controller_title_text));
        shareButton = view.findViewById(R.id.vitamio_media_controller_share);
        downloadButton = ((ImageView)view.findViewById(R.id.vitamio_media_controller_download));
        settingButton = view.findViewById(R.id.vitamio_media_controller_setting);
        powerImage = ((ImageView)view.findViewById(R.id.vitamio_media_controller_power));
        timeText = ((TextView)view.findViewById(R.id.vitamio_media_controller_time));

        // At construction the extra player is still null, so this does nothing yet; setExtraPlayer
        // runs it again with a player.
        updateExtraControls();

        // The matching unregister happens in onDetachedFromWindow.
        registerBatteryReceiver(context);
    }

    private void bindBottomViews(View view)
    {
        bottomLayout = view.findViewById(R.id.vitamio_media_controller_bottom_layout);
        playButton = ((ImageView)view.findViewById(R.id.vitamio_media_controller_play));
        currentTimeText = ((TextView)view.findViewById(R.id.vitamio_media_controller_current_time));
        seekBar = ((AppCompatSeekBar)view.findViewById(R.id.vitamio_media_controller_seekbar));
        // Per-mille resolution; progress = 1000 × position / duration in refreshProgress.
        seekBar.setMax(1000);
        durationText = ((TextView)view.findViewById(R.id.vitamio_media_controller_duration));
        speedButton = ((TextView)view.findViewById(R.id.vitamio_media_controller_speed));
        definitionButton = ((TextView)view.findViewById(R.id.vitamio_media_controller_definition));
        fullscreenButton = ((ImageView)view.findViewById(R.id.vitamio_media_controller_fullscreen));
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Clock shown in the title bar, set from the device time each time the controls are shown.
        timeFormat = new SimpleDateFormat("HH:mm");
        nextEpisodeLayout = (RelativeLayout)view.findViewById(R.id.next0);
        nextEpisodeLayout.setOnClickListener(this);
    }

    /**
     * Hides the share button when the player has no share info; nothing here shows it again. The
     * download icon switches between its enabled and disabled image according to canDownload.
     */
    public void updateExtraControls()
    {
        if (extraPlayer != null)
        {
            if ((extraPlayer.getShareInfo() == null) && (shareButton != null))
                shareButton.setVisibility(View.GONE);
            if (downloadButton != null) {
                if(!extraPlayer.canDownload())
                {
                    downloadButton.setImageResource(R.drawable.vitamio_media_cant_download);
                }
                else{
                    downloadButton.setImageResource(R.drawable.vitamio_media_download);
                }
            }
        }
    }

    /**
     * Setting the player refreshes the play icon right away from isPlaying.
     */
    public void setMediaPlayer(PlayerControl paramPlayerControl)
    {
        mediaPlayer = paramPlayerControl;
        updatePlayButton();
    }

    /**
     * Refreshes the share and download controls for the new player.
     */
    public void setExtraPlayer(ExtraPlayerControl extraPlayer)
    {
        this.extraPlayer = extraPlayer;
        updateExtraControls();
    }

    /**
     * A missing player shows the play icon, the same as a paused one.
     */
    private void updatePlayButton()
    {
        if ((mediaPlayer == null) || (!mediaPlayer.isPlaying()))
        {
            playButton.setImageResource(R.drawable.vitamio_media_play);
            return;
        }

        playButton.setImageResource(R.drawable.vitamio_media_pause);
    }

    /**
     * Sets the icon from the flag alone, without asking the player.
     */
    public void updatePlayIcon(boolean play)
    {
        if (!play)
        {
            playButton.setImageResource(R.drawable.vitamio_media_play);
            return;
        }

        playButton.setImageResource(R.drawable.vitamio_media_pause);
    }

    /**
     * These overloads default to no auto-hide (delay 0) and no extra tap action.
     */
    public void showToast(@DrawableRes int iconRes, CharSequence text)
    {
        showToast(iconRes, text, 0L, null);
    }

    public void showToast(@DrawableRes int iconRes, CharSequence text, final View.OnClickListener listener)
    {
        showToast(iconRes, text, 0L, listener);
    }

    public void showToast(@DrawableRes int iconRes, CharSequence text, long delayMills)
    {
        showToast(iconRes, text, delayMills, null);
    }

    /**
     * A delay of 0 or less leaves the toast up until it is tapped or hidden. Tapping runs the
     * optional listener and then hides the toast at once.
     */
    public void showToast(@DrawableRes int iconRes, CharSequence text, long delayMills, final View.OnClickListener listener)
    {
        toastLayout.setVisibility(View.VISIBLE);

        // Icon resource 0 hides the icon and shows only the text.
        if (iconRes == 0)
        {
            toastIcon.setVisibility(View.GONE);
        }
        else
        {
            toastIcon.setImageResource(iconRes);
            if (toastIcon.getVisibility() != View.VISIBLE)
                toastIcon.setVisibility(View.VISIBLE);
        }

        toastText.setText(text);
        // Any pending hide is dropped first. For example, after a 1500 ms toast, a new toast with
        // delay 0 shown 1 s later stays up rather than vanishing 0.5 s later.
        handler.removeMessages(4);

        if (delayMills > 0L)
            handler.sendEmptyMessageDelayed(4, delayMills);

        // The click listener is replaced on every call, so only the latest toast's action runs.
        toastLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onClick(v);
                }
                handler.removeMessages(4);
                toastLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides through the Handler, so the toast goes on the next message loop pass, not
     * synchronously.
     */
    public void hideToast()
    {
        scheduleHideToast(0L);
    }

    /**
     * Adds a hide without removing earlier ones; whichever pending hide fires first closes the
     * toast.
     */
    public void scheduleHideToast(long delayMills)
    {
        handler.sendEmptyMessageDelayed(4, delayMills);
    }

    /**
     * Used when fullscreen changes: the title bar shows only in unlocked fullscreen and is hidden
     * in every other case.
     */
    private void updateTitleVisibility()
    {
        if ((titleLayout.getVisibility() != View.VISIBLE) && (fullscreen) && (!locked))
            titleLayout.setVisibility(View.VISIBLE);
        else if (titleLayout.getVisibility() != View.GONE)
            titleLayout.setVisibility(View.GONE);

        // The slide direction follows the fullscreen flag, not whether the bar was just shown or
        // hidden.
        titleLayout.setAnimation(fullscreen ? loadSlideInAnimation(context, true) : loadSlideOutAnimation(context, true));

        // The portrait back button replaces the title bar outside
        // fullscreen.
        portraitBackButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    /**
     * In fullscreen the bar is hidden while locked and shown while unlocked; outside fullscreen it
     * is always shown.
     */
    private void updateBottomVisibility()
    {
        if ((fullscreen) && (locked) && (bottomLayout.getVisibility() != View.GONE))
            bottomLayout.setVisibility(View.GONE);
        else if ((fullscreen) && (!locked) && (bottomLayout.getVisibility() != View.VISIBLE))
            bottomLayout.setVisibility(View.VISIBLE);
        else if ((!fullscreen) && (bottomLayout.getVisibility() != View.VISIBLE)) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        bottomLayout.setAnimation(fullscreen ? loadSlideInAnimation(context, false) : loadSlideOutAnimation(context, false));
        // Live streams lose the seek bar, duration and speed button, and show the definition
        // button only in fullscreen.
        if(living){
            seekBar.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            definitionButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        }else {
            if (seekBar.getVisibility() != VISIBLE){
                seekBar.setVisibility(View.VISIBLE);
            }
            if(durationText.getVisibility() != VISIBLE){
                durationText.setVisibility(View.VISIBLE);
            }
            speedButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
            // Non-live streams show speed only in fullscreen and definition only in fullscreen
            // when not playing a local file.
            definitionButton.setVisibility((fullscreen) && (!local) ? View.VISIBLE : View.GONE);
        }

        // A permanently landscape player never offers the fullscreen toggle; this runs after every
        // other visibility choice here.
        if(alwaysLandscape)
        {
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    private void updateFullscreenIcon()
    {
        // Icon for the action the button will take: leave fullscreen while in it, enter it
        // otherwise.
        fullscreenButton.setImageResource(fullscreen ? R.drawable.vitamio_media_zoom_in : R.drawable.vitamio_media_fullscreen);
    }

    private void updateLockIcon()
    {
        // The lock button exists only in fullscreen; its image reflects the current lock state.
        lockButton.setImageResource(locked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);

        lockButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        lockButton.setAnimation(fullscreen ? AnimationUtils.makeInAnimation(context, true) : AnimationUtils.makeOutAnimation(context, false));
    }

    /**
     * Screenshots are offered only in fullscreen.
     */
    private void updateScreenshotVisibility()
    {
        screenshotButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        screenshotButton.setAnimation(fullscreen ? AnimationUtils.makeInAnimation(context, false) : AnimationUtils.makeOutAnimation(context, true));
    }

    /**
     * Stops the progress tick and any pending auto-hide before hiding, and does nothing when
     * already hidden.
     */
    public void hideControls()
    {
        if (controlsVisible)
        {
            handler.removeMessages(3);
            handler.removeMessages(1);

            hideControlViews();

            controlsVisible = false;
        }
    }

    /**
     * Only views that are not yet visible get a slide-in, so repeated calls do not replay
     * animations.
     */
    private void showControlViews()
    {
        if (fullscreen)
        {
            // In fullscreen the title bar replaces the portrait back button, and a locked screen
            // keeps it hidden.
            if ((!locked) && (titleLayout.getVisibility() != View.VISIBLE))
            {
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout.setAnimation(loadSlideInAnimation(context, true));
            }
        }
        else if (portraitBackButton.getVisibility() != View.VISIBLE)
        {
            portraitBackButton.setVisibility(View.VISIBLE);
            portraitBackButton.setAnimation(loadSlideInAnimation(context, true));
        }

        // The bottom bar shows unless the screen is locked in fullscreen; outside fullscreen the
        // lock does not hide it.
        if (!locked)
        {
            if (bottomLayout.getVisibility() != View.VISIBLE)
            {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setAnimation(loadSlideInAnimation(context, false));
            }
        }
        else if ((!fullscreen) && (bottomLayout.getVisibility() != View.VISIBLE))
        {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setAnimation(loadSlideInAnimation(context, false));
        }

        // The lock and screenshot buttons are shown only in fullscreen, the lock even while locked
        // so the user can unlock.
        if (fullscreen)
        {
            if (lockButton.getVisibility() != View.VISIBLE)
            {
                lockButton.setVisibility(View.VISIBLE);
                lockButton.setAnimation(AnimationUtils.makeInAnimation(context, true));
            }

            if (screenshotButton.getVisibility() != View.VISIBLE)
            {
                screenshotButton.setVisibility(View.VISIBLE);
                screenshotButton.setAnimation(AnimationUtils.makeInAnimation(context, false));
            }
        }
    }

    /**
     * Hides all five control views whatever the current mode, animating only those that were
     * visible.
     */
    private void hideControlViews()
    {
        if (titleLayout.getVisibility() == View.VISIBLE)
        {
            titleLayout.setVisibility(View.GONE);
            titleLayout.setAnimation(loadSlideOutAnimation(context, true));
        }

        if (portraitBackButton.getVisibility() == View.VISIBLE)
        {
            portraitBackButton.setVisibility(View.GONE);
            portraitBackButton.setAnimation(loadSlideOutAnimation(context, true));
        }

        if (bottomLayout.getVisibility() == View.VISIBLE)
        {
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.setAnimation(loadSlideOutAnimation(context, false));
        }

        if (lockButton.getVisibility() == View.VISIBLE)
        {
            lockButton.setVisibility(View.GONE);
            lockButton.setAnimation(AnimationUtils.makeOutAnimation(context, false));
        }

        if (screenshotButton.getVisibility() == View.VISIBLE)
        {
            screenshotButton.setVisibility(View.GONE);
            screenshotButton.setAnimation(AnimationUtils.makeOutAnimation(context, true));
        }
    }

    /**
     * Shows the init layout with the default loading prompt, replacing any text set by
     * setInitText.
     */
    public void showInitLoading()
    {
        if (initLayout.getVisibility() != View.VISIBLE)
            initLayout.setVisibility(View.VISIBLE);
        initText.setText("正在努力加载中...");
    }

    public void hideInitLayout()
    {
        if (initLayout.getVisibility() == View.VISIBLE)
        {
            Logger.debug("VitamioMediaController", "initLayout Gone");
            initLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the buffering layout and queues a toast hide; the controls themselves are left as
     * they are.
     */
    public void reset()
    {
        hideLoading();
        hideToast();
    }

    public void showControlsDefault()
    {
        showControls(3000);
    }

    /**
     * timeout is in milliseconds. A value of 0 shows the controls without scheduling a hide and
     * leaves any pending hide in place.
     */
    public void showControls(int timeout)
    {
        // Progress is refreshed before the controls become visible again, so stale times never
        // appear.
        if (!controlsVisible)
        {
            refreshProgress();
            if (playButton != null) {
                playButton.requestFocus();
            }
            controlsVisible = true;
        }

        if (timeText != null) {
            timeText.setText(getFormatSystemTime());
        }
        if (speedButton != null) {
            speedButton.setText(getSpeedTextString());
        }
        if (definitionButton != null)
        {
            definitionButton.setText(getDefinitionTextString());
            // When the home config's banxing_tiku value is "0", the label is replaced by a fixed
            // text whatever the player's definition is.
            if (HomeFragment.homeConfig != null && (TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))
                    || TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))))
            {
                definitionButton.setText("标清");
            }
        }
        if (titleText != null && extraPlayer != null) {
            titleText.setText(extraPlayer.getTitle());
        }
        if (downloadButton != null && extraPlayer != null) {
            downloadButton.setImageResource(extraPlayer.canDownload() ? R.drawable.vitamio_media_download : R.drawable.vitamio_media_cant_download);
        }

        updatePlayButton();

        showControlViews();

        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }

        // Starts a progress tick on every call; it re-arms itself only while the conditions in the
        // Handler hold.
        handler.sendEmptyMessage(3);
        Message message = handler.obtainMessage(1);
        // Any earlier pending hide is dropped, so the newest timeout wins.
        if (timeout != 0)
        {
            handler.removeMessages(1);
            handler.sendMessageDelayed(message, timeout);
        }
    }

    /**
     * Only the play button and seek bar are switched; the controller's own enabled state is not
     * changed here.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
        if (seekBar != null)
        {
            // Live streams keep the seek bar disabled even when the controller is enabled.
            if (!living) {
                seekBar.setEnabled(enabled);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Returns the position it displayed, or 0 when there is no player or a seek-bar drag is
     * active.
     */
    private long refreshProgress()
    {
        if (mediaPlayer != null && !seeking)
        {
            long position = mediaPlayer.getCurrentPosition();
            Logger.debug("VitamioMediaController", "position:" + position);
            long duration = mediaPlayer.getDuration();
            if (seekBar != null && duration > 0L)
            {
                // Per-mille of the duration; for example position 150000 of 600000 ms gives
                // progress 250.
                long progress = 1000L * position / duration;
                seekBar.setProgress((int) progress);
            }
            // The duration label is left untouched for live streams.
            if (!living && durationText != null) {
                durationText.setText(formatTime(duration));
            }
            if (currentTimeText != null) {
                currentTimeText.setText(formatTime(position));
            }
            return position;
        }
        return 0L;
    }

    /**
     * Hours appear only when non-zero. For example, 3725000 ms is 3725 s, shown as 01:02:05, while
     * 125000 ms shows as 02:05.
     */
    private String formatTime(long timeMillis)
    {
        int totalSeconds = (int) (timeMillis / 1000L);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }

    /**
     * Same split as formatTime but with unit characters instead of colons, for use in screenshot
     * file names. Returns an empty string without a player.
     */
    private String getScreenShotTime()
    {
        if (mediaPlayer != null)
        {
            int totalSeconds = (int) (mediaPlayer.getCurrentPosition() / 1000L);
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60 % 60;
            int hours = totalSeconds / 3600;
            formatBuilder.setLength(0);
            if (hours > 0) {
                return formatter.format("%02d时%02d分%02d秒", Integer.valueOf(hours), Integer.valueOf(minutes),
                        Integer.valueOf(seconds)).toString();
            }
            return formatter.format("%02d分%02d秒", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return "";
    }

    /**
     * Device clock as HH:mm for the title bar.
     */
    private String getFormatSystemTime()
    {
        return timeFormat.format(new Date());
    }

    public boolean isLiving() {
        return this.living;
    }

    /**
     * Turning live on also hides the download button, and turning it off does not bring it back.
     * The bottom bar is re-laid out and the controls shown with the default timeout.
     */
    public void setLiving(boolean living) {
        this.living = living;

        if ( living ) {
            downloadButton.setVisibility(View.GONE);
        }

        updateBottomVisibility();

        showControlsDefault();
    }

    /**
     * An empty or null text falls back to the default loading prompt.
     */
    public void setInitText(CharSequence text) {
        this.initText.setText(TextUtils.isEmpty(text) ? "正在努力加载中..." : text);
    }


    public boolean isLoadingVisible()
    {
        return this.loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The default text is set only when the layout turns visible, so a speed set by setLoadingText
     * is not overwritten by repeated calls.
     */
    public void showLoading()
    {
        if (this.loadingLayout.getVisibility() != View.VISIBLE)
        {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.loadingText.setText("加载中...");
        }
    }

    /**
     * loadtext is in KB/s. Above 1024 it shows as M/s, e.g. 2048 gives 2 via AppUtils.
     * Exactly 1024 still shows 1024KB/s.
     */
    public void setLoadingText(int loadtext)
    {
        String loadingsString;
        if (loadtext > 1024){
            String t2 = AppUtils.formatNumber(Double.valueOf(loadtext / 1024.0));
            loadingsString =t2+ "M/s";
        }else {    loadingsString = loadtext+ "KB/s";
        }
        this.loadingText.setText(loadingsString);
    }

    public void hideLoading()
    {
        if (this.loadingLayout.getVisibility() != View.GONE)
        {
            this.loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the fullscreen toggle and, when true, the download and share buttons. It asks the
     * extra player for fullscreen whatever the flag is, so it has that effect only after
     * setExtraPlayer.
     */
    public void setAlwaysLandScape(boolean alwaysLandscape)
    {
        this.alwaysLandscape = alwaysLandscape;

        this.fullscreenButton.setVisibility(alwaysLandscape ? View.GONE : View.VISIBLE);

        if (alwaysLandscape)
        {
            this.downloadButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
        }

        if (this.extraPlayer != null) {
            this.extraPlayer.setFullscreen(true);
        }
    }

    /**
     * Local playback hides download and share here. The flag also suppresses showFlow and the
     * definition button.
     */
    public void setLocal(boolean local)
    {
        this.local = local;

        if (local)
        {
            this.downloadButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
        }
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    /**
     * Single click handler for all the controller's own buttons; popup options are handled by the
     * popups.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.vitamio_media_controller_back_portrait:
                if (this.context == null) {
                    break;
                }
                ((Activity)this.context).onBackPressed();
                break;

            case R.id.vitamio_media_controller_share:
                onShareClicked();
                break;

            case R.id.vitamio_media_controller_download:
                onDownloadClicked();
                break;

            case R.id.vitamio_media_controller_setting:
                onSettingClicked();
                break;

            case R.id.vitamio_media_controller_back_landscape:
                onBackLandscape();
                break;

            case R.id.vitamio_media_controller_lock:
                toggleLock();
                break;

            case R.id.vitamio_media_controller_screenshot:
                takeScreenshot();
                break;

            case R.id.vitamio_media_controller_play:
                // The play button clears the MainAct.isRefreshing flag before toggling playback.
                MainAct.isRefreshing = false;
                togglePlayPause();
                break;

            case R.id.vitamio_media_controller_speed:
                onSpeedClicked();
                break;

            case R.id.vitamio_media_controller_definition:
                onDefinitionClicked();
                break;

            case R.id.vitamio_media_controller_fullscreen:
                toggleFullscreen();
                break;

            case R.id.no_live_back:
                if (this.context != null)
                { ((Activity)this.context).onBackPressed();}
                break;
            // The next-episode view replays from position 0 and hides itself; it uses the media
            // player without a null check.
            case R.id.next0:
                mediaPlayer.seekTo(0L);
                nextEpisodeLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void onShareClicked()
    {
        hideControls();
        showSharePopup();
    }

    private void onDownloadClicked()
    {
        if (this.extraPlayer != null)
            this.extraPlayer.download();
    }

    private void onSettingClicked()
    {
        hideControls();
        showSettingPopup();
    }

    private void onDefinitionClicked()
    {
        hideControls();
        showDefinitionPopup();
    }

    /**
     * Cycles 0.5 → 0.75 → 1 → 1.25 → 1.5 → 1.75 → 2 → 1. Any speed below 0.5 or at least 2 goes to
     * 1, so 0.5 is reachable only from the settings popup.
     */
    private void onSpeedClicked()
    {
        if (this.extraPlayer == null) {
            return;
        }
        // showControlsDefault goes through getSpeedTextString, which reloads playbackSpeed from
        // the player. The cycle therefore starts from the player's real speed; for example 1.1
        // lands in the 1.0 to 1.25 band and becomes 1.25.
        showControlsDefault();

        if ((this.playbackSpeed >= 0.5D) && (this.playbackSpeed < 0.75D))
            this.playbackSpeed = 0.75F;
        else if ((this.playbackSpeed >= 0.75D) && (this.playbackSpeed < 1.0D))
            this.playbackSpeed = 1.0F;
        else if ((this.playbackSpeed >= 1.0D) && (this.playbackSpeed < 1.25D))
            this.playbackSpeed = 1.25F;
        else if ((this.playbackSpeed >= 1.25D) && (this.playbackSpeed < 1.5D))
            this.playbackSpeed = 1.5F;
        else if ((this.playbackSpeed >= 1.5D) && (this.playbackSpeed < 1.75D))
            this.playbackSpeed = 1.75F;
        else if ((this.playbackSpeed >= 1.75D) && (this.playbackSpeed < 2.0D))
            this.playbackSpeed = 2.0F;
        else {
            this.playbackSpeed = 1.0F;
        }
        this.extraPlayer.setPlayBackSpeed(this.playbackSpeed);
        this.speedButton.setText(getSpeedTextString());

        showToast(R.drawable.vitamio_media_speed, "倍速播放已调整为" + this.playbackSpeed + "倍", 1500L);
    }

    /**
     * Needs both players: the frame comes from the extra player, and the time stamp in the name
     * from the media player.
     */
    private void takeScreenshot()
    {
        if (extraPlayer == null) {
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        Bitmap bitmap = extraPlayer.getCurrentFrame();
        String imagePath = "";
        if ( null != bitmap ) {
            // The file name joins a "yyyyHHdd" time stamp from AppUtils.formatNow, the current
            // title text and the playback time from getScreenShotTime.
            imagePath = ImageSaver.saveBitmap(context, bitmap, "/" + AppUtils.formatNow("yyyyHHdd") + titleText.getText().toString() + getScreenShotTime() + ".jpg");
        }

        if (!TextUtils.isEmpty(imagePath))
        {
            // The saved file is handed to the media scanner so gallery apps can list it; the toast
            // appears only when a path came back.
            MediaScannerConnection.scanFile(context, new String[] { imagePath }, null, null);

            showToast(R.drawable.vitamio_media_toast_screenshot, "已保存当前帧画面", 1500L);
        }
    }

    /**
     * Flips the lock and announces it with a short toast.
     */
    private void toggleLock()
    {
        locked = (!locked);
        this.lockButton.setImageResource(locked ? R.drawable.vitamio_media_lock : R.drawable.vitamio_media_unlock);
        showToast(locked ? R.drawable.vitamio_media_lock_toast : R.drawable.vitamio_media_unlock_toast, "屏幕已" + (locked ? "锁定" : "解锁"), 1500L);

        // Locking hides the title and bottom bars at once. Unlocking reshows the controls with the
        // default timeout.
        if (locked)
        {
            if (this.titleLayout.getVisibility() != View.GONE)
            {
                this.titleLayout.setVisibility(View.GONE);
                this.titleLayout.setAnimation(loadSlideOutAnimation(context, true));
            }

            if (this.bottomLayout.getVisibility() != View.GONE)
            {
                this.bottomLayout.setVisibility(View.GONE);
                this.bottomLayout.setAnimation(loadSlideOutAnimation(context, false));
            }
        }
        else {
            showControlsDefault();
        }
    }

    private void togglePlayPause()
    {
        if (mediaPlayer != null)
        {
            showControlsDefault();
            playOrPause();
        }
    }

    /**
     * Records whether the last play-button action paused, for isPausedByUser.
     */
    private void playOrPause()
    {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            pausedByUser = true;
        } else {
            this.mediaPlayer.start();
            pausedByUser = false;
        }
    }

    /** True while playback stands paused by the user's tap on the play button. */
    public boolean isPausedByUser()
    {
        return pausedByUser;
    }

    /**
     * Asks the extra player to flip fullscreen; the fullscreen field stays as it is until
     * setFullscreen2 is called.
     */
    public void toggleFullscreen()
    {
        if (this.extraPlayer != null)
            this.extraPlayer.setFullscreen(!fullscreen);
    }

    public void setFullscreen2(boolean fullscreen)
    {
        // The field is set first because every update below reads it.
        this.fullscreen = fullscreen;

        updateFullscreenIcon();

        updateTitleVisibility();

        updateBottomVisibility();

        updateLockIcon();

        updateScreenshotVisibility();

        // Open popups are dismissed since they were laid out for the old mode.
        if ((this.settingPopup != null) && (this.settingPopup.isShowing())) {
            this.settingPopup.dismiss();
        }
        if ((this.definitionPopup != null) && (this.definitionPopup.isShowing())) {
            this.definitionPopup.dismiss();
        }
        if ((this.sharePopup != null) && (this.sharePopup.isShowing())) {
            this.sharePopup.dismiss();
        }

        showControlsDefault();
    }

    /**
     * A permanently landscape player leaves the screen on back. Otherwise back only leaves
     * fullscreen, and does nothing outside it or without an extra player.
     */
    private void onBackLandscape()
    {
        if (this.alwaysLandscape)
        {
            if (this.context != null)
                ((Activity)this.context).onBackPressed();
        }
        else
        {
            if (!this.fullscreen) {
                return;
            }

            if (this.extraPlayer == null) {
                return;
            }

            this.extraPlayer.setFullscreen(false);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        if (this.gestureDetector != null)
        {
            Logger.debug("VitamioMediaController", "mGestureDetector onTouch");
            this.gestureDetector.onTouchEvent(event);

            // The seek is applied once, when the finger
            // lifts, not during the drag.
            if ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_CANCEL))
            {
                gestureMode = GestureMode.None;
                if (seekGestureActive)
                {
                    if (mediaPlayer != null)
                    {
                        // The seek preserves a paused player: if it was not playing before the
                        // seek, pause is called again after seekTo.
                        boolean isPause = !this.mediaPlayer.isPlaying();
                        this.mediaPlayer.seekTo(seekGesturePosition);
                        if (isPause)
                            this.mediaPlayer.pause();
                    }
                    seekGestureActive = false;
                }

                // The brightness, volume or seek overlay disappears 10 ms after the finger lifts.
                hideGestureOverlayDelayed();

                Logger.debug("VitamioMediaController", "mGestureDetector onCancel");
            }
            // Every touch is consumed whenever a detector exists, so this view keeps receiving the
            // move and up events of each gesture.
            return true;
        }
        return false;
    }

    /**
     * isTop chooses the top or bottom slide resource. The start time is set to now so the
     * animation runs on the next draw after setAnimation.
     */
    private Animation loadSlideInAnimation(Context context, boolean isTop)
    {
        Animation animation;
        if (isTop)
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Mirror of loadSlideInAnimation with the slide-out resources.
     */
    private Animation loadSlideOutAnimation(Context context, boolean isTop)
    {
        Animation animation;
        if (isTop)
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        else {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Shows the two error codes in a toast that stays up (delay 0); tapping it calls retry on the
     * media player.
     */
    public void showError(int arg1, int arg2)
    {
        showToast(R.drawable.vitamio_media_error, "发生错误了~(" + arg1 + ")(" + arg2 + ")\n点击重试", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mediaPlayer != null)
                    mediaPlayer.retry();
            }
        });
    }

    /**
     * The flow notice never appears for local playback.
     */
    public void showFlow()
    {
        if (local) {
            return;
        }

        if (flowLayout.getVisibility() != View.VISIBLE)
            flowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listener goes on the flow text only, not on the whole flow layout.
     */
    public void setFlowTextOnClickListener(View.OnClickListener onClickListener)
    {
        if (this.flowText != null) {
            this.flowText.setOnClickListener(onClickListener);
        }
    }

    public void hideFlow()
    {
        if (this.flowLayout.getVisibility() != View.GONE)
            this.flowLayout.setVisibility(View.GONE);
    }

    public boolean isFlowVisible()
    {
        return this.flowLayout.getVisibility() == View.VISIBLE;
    }

    // percent is -1 while charging
    private void updateBatteryIcon(int percent)
    {
        // Bands: -1 charging, 0–14, 15–34, 35–64, 65–89, 90–100. Values outside these leave the
        // icon unchanged.
        if (powerImage != null)
            if (percent == -1)
                this.powerImage.setImageResource(R.drawable.vitamio_media_power_incharge);
            else if ((percent >= 0) && (percent < 15))
                this.powerImage.setImageResource(R.drawable.vitamio_media_power_0);
            else if ((percent >= 15) && (percent < 35))
                this.powerImage.setImageResource(R.drawable.vitamio_media_power_20);
            else if ((percent >= 35) && (percent < 65))
                this.powerImage.setImageResource(R.drawable.vitamio_media_power_50);
            else if ((percent >= 65) && (percent < 90))
                this.powerImage.setImageResource(R.drawable.vitamio_media_power_80);
            else if ((percent >= 90) && (percent <= 100))
                this.powerImage.setImageResource(R.drawable.vitamio_media_power_full);
    }

    /**
     * Side effect: reloads playbackSpeed from the player and colors the button, one blue above 1,
     * another below 1, white at 1. Returns text such as "1.25X".
     */
    private String getSpeedTextString()
    {
        if (this.extraPlayer != null)
            this.playbackSpeed = this.extraPlayer.getPlayBackSpeed();

        if (this.speedButton != null) {
            if (this.playbackSpeed > 1.0F)
                this.speedButton.setTextColor(getResources().getColor(R.color.vitamio_media_player_blue));
            else if (this.playbackSpeed < 1.0F)
                this.speedButton.setTextColor(getResources().getColor(R.color.lbl_blue));
            else {
                this.speedButton.setTextColor(getResources().getColor(R.color.white));
            }
        }

        return this.playbackSpeed + "X";
    }

    /**
     * Returns the default label when there is no extra player or the code is outside 0 to 4. Code
     * 0 leaves the button white and codes 1 to 4 color it blue; callers must pass a non-null
     * definitionButton.
     */
    private String getDefinitionTextString()
    {
        String definitionTxt = "普清";
        if (extraPlayer != null)
        {
            definitionButton.setTextColor(getResources().getColor(R.color.white));

            switch (extraPlayer.getDefinition())
            {
                case 0:
                    definitionTxt = "普清";
                    break;
                case 1:
                    definitionTxt = "标清";
                    definitionButton.setTextColor(getResources().getColor(R.color.vitamio_media_player_blue));
                    break;
                case 2:
                    definitionTxt = "高清";
                    definitionButton.setTextColor(getResources().getColor(R.color.vitamio_media_player_blue));
                    break;
                case 3:
                    definitionTxt = "超清";
                    definitionButton.setTextColor(getResources().getColor(R.color.vitamio_media_player_blue));
                    break;
                case 4:
                    definitionTxt = "原画";
                    definitionButton.setTextColor(getResources().getColor(R.color.vitamio_media_player_blue));
                    break;
                default:
                    break;
            }
        }

        return definitionTxt;
    }

    /**
     * Battery changes are a sticky broadcast, so registration at once delivers the current state
     * and the icon is set before the first real change. Failures are only logged.
     */
    private void registerBatteryReceiver(Context context)
    {
        try
        {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // The receiver also takes the "cn.talnono" action. onReceive ignores anything except
            // BATTERY_CHANGED.
            intentFilter.addAction("cn.talnono");
            batteryReceiver = new BatteryReceiver();
            context.registerReceiver(batteryReceiver, intentFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Failures, such as a receiver that was never registered, are only logged.
     */
    private void unregisterBatteryReceiver(Context context)
    {
        try
        {
            if (batteryReceiver != null) {
                context.unregisterReceiver(batteryReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases the battery receiver when the view leaves its window; registration happened once,
     * in the constructor path.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (context != null)
            unregisterBatteryReceiver(context);
    }

    /**
     * Applies one step of the drag chosen in gestureMode. The return value becomes onScroll's
     * result, and only a refused seek returns false.
     */
    private boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (gestureMode == GestureMode.SeekToForwardOrBackward)
        {
            // Drag-to-seek is refused when locked, without a player, for live streams, or while
            // the duration is unknown.
            if (locked) {
                return false;
            }
            if (mediaPlayer == null) {
                return false;
            }

            if (living) {
                return false;
            }
            // distanceX is the previous x minus the current x, so a rightward drag is negative and
            // the sign is flipped below.
            float percent = distanceX / getWidth();
            long duration = mediaPlayer.getDuration();
            if (duration <= 0L) {
                return false;
            }
            // After the first step the target builds on the stored gesture position rather than
            // the player's, so steps accumulate until the finger lifts.
            long target = seekGestureActive ? seekGesturePosition : mediaPlayer.getCurrentPosition();

            // For example, a 50 px rightward step on a 1000 px view with a 600000 ms duration
            // gives percent -0.05 and an offset of +30000 ms.
            int offset = (int)(duration * percent * -1.0F);
            long seekPosition = target + offset;

            // The target is kept between 0 and one second before the end; very short media are
            // only floored at 0.
            if (seekPosition < 0L) {
                seekPosition = 0L;
            } else if (duration > 1000L) {
                long maxPosition = duration - 1000L;
                if (seekPosition > maxPosition) {
                    seekPosition = maxPosition;
                }
            }

            this.seekGestureActive = true;
            this.seekGesturePosition = seekPosition;

            // The arrow follows the direction of this step, not of the whole drag.
            if (offset > 0)
                showSeekOverlay(R.drawable.vitamio_media_seek_forward, seekPosition);
            else
                showSeekOverlay(R.drawable.vitamio_media_seek_backward, seekPosition);
        }
        else if (gestureMode == GestureMode.Brightness)
        {
            float percent = distanceY / getHeight();
            // An upward move gives positive distanceY. Each full view height adds 3.0, so a 10 px
            // upward step on a 1000 px view adds 0.03.
            float brightness = windowAttributes.screenBrightness + percent * 3.0F;
            // The floor is 0.01 rather than 0, and the value is capped at 1.0.
            if (brightness < 0.01D)
                brightness = 0.01F;
            else if (brightness > 1.0F) {
                brightness = 1.0F;
            }
            windowAttributes.screenBrightness = brightness;
            ((Activity)context).getWindow().setAttributes(windowAttributes);
            showBrightnessOrVolumeOverlay(R.drawable.vitamio_media_gesture_brightness, (int)(brightness * 100.0F));
        }
        else if (gestureMode == GestureMode.Volume)
        {
            float percent = distanceY / getHeight();
            // For example, with max volume 15, a 10 px upward step on a 1000 px view gives 15 ×
            // 0.01 × 100 = 15, scaled by 0.4 to 6 percent.
            float currentVolume2 = maxVolume * percent * 100.0F;
            currentVolume += currentVolume2 * 0.4F;
            if (currentVolume < 0.0F)
                currentVolume = 0.0F;
            else if (currentVolume > 100.0F)
                currentVolume = 100.0F;
            // Converted back to stream units, so 60 percent of max 15 becomes 9. The flag 0 shows
            // no system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(currentVolume * maxVolume / 100.0F), 0);
            showBrightnessOrVolumeOverlay(R.drawable.vitamio_media_gesture_volume, (int)currentVolume);
        }

        return true;
    }

    /**
     * Seek mode shows the target and total times and hides the percent bar.
     */
    private void showSeekOverlay(@DrawableRes int resId, long positionMillis)
    {
        if (mediaPlayer == null) {
            return;
        }

        gestureImage.setImageResource(resId);
        if (this.gestureSeekBar.getVisibility() != View.GONE) {
            this.gestureSeekBar.setVisibility(View.GONE);
        }
        if (this.gestureTextLayout.getVisibility() != View.VISIBLE) {
            this.gestureTextLayout.setVisibility(View.VISIBLE);
        }
        this.gestureCurrentPositionText.setText(formatTime(positionMillis));
        this.gestureDurationText.setText(formatTime(mediaPlayer.getDuration()));

        gestureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Brightness and volume mode shows the 0 to 100 bar and hides the time texts.
     */
    private void showBrightnessOrVolumeOverlay(@DrawableRes int resId, int value)
    {
        gestureImage.setImageResource(resId);
        if (this.gestureSeekBar.getVisibility() != View.VISIBLE) {
            this.gestureSeekBar.setVisibility(View.VISIBLE);
        }
        if (this.gestureTextLayout.getVisibility() != View.GONE) {
            this.gestureTextLayout.setVisibility(View.GONE);
        }
        this.gestureSeekBar.setProgress(value);

        gestureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the hide only if the overlay is currently shown.
     */
    private void hideGestureOverlayDelayed()
    {
        if (this.gestureLayout.getVisibility() != View.GONE)
            this.gestureLayout.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    gestureLayout.setVisibility(View.GONE);
                }
            }
                    , 10L);
    }

    /**
     * The popup is created on first use. While the home config has banxing_tiku "0", it is never
     * created and the button does nothing; a popup created earlier is still shown.
     */
    private void showDefinitionPopup()
    {
        if (extraPlayer == null) {
            return;
        }

        if (this.definitionPopup == null) {
            if (HomeFragment.homeConfig != null && (TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku")) || TextUtils.equals("0", HomeFragment.homeConfig.optString("banxing_tiku"))))
            {
                return ;
            }
            this.definitionPopup = new DefinitionPopup(this.context);
        }
        if (this.definitionPopup != null)
        {
            // The current definition is highlighted before the popup appears at the right edge.
            this.definitionPopup.selectDefinition(extraPlayer.getDefinition());
            this.definitionPopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Shows the popup first and then loads the player's state into it through refreshState.
     */
    private void showSettingPopup()
    {
        if (extraPlayer == null) {
            return;
        }

        if (settingPopup == null) {
            settingPopup = new SettingPopup(context);
        }
        if ((settingPopup != null))
        {
            settingPopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
            settingPopup.refreshState();
        }
    }

    /**
     * Reads the system brightness setting on a 0 to 255 scale, or returns 0 if reading fails.
     */
    private int readScreenBrightness(Activity activity)
    {
        ContentResolver contentResolver = activity.getContentResolver();
        int i = 0;
        try
        {
            i = Settings.System.getInt(contentResolver, "screen_brightness");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * The share info is loaded after the popup is shown, so a bad payload toasts while the sheet
     * is open and leaves the earlier values in place.
     */
    private void showSharePopup(){
        if (extraPlayer == null) {
            return;
        }
        if (sharePopup == null) {
            sharePopup = new SharePopup(context);
        }
        if ((sharePopup != null))
        {
            sharePopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
            sharePopup.setShareInfo(extraPlayer.getShareInfo());
        }
    }

    /**
     * True makes each finished seek-bar drag set ReplayChatRoomAct.shouldScrollToEnd.
     */
    public void setReplayChatRoomAct(boolean activity) {
        replayChatRoom = activity;
    }
}
