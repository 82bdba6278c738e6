/*
 * Turns raw sensor angles into one of four physical orientations and reports a matching
 * ActivityInfo screen orientation once the device has held it for more than 500 ms. This works
 * whether or not system auto-rotate is on. startListening creates the OrientationEventListener
 * once and enables it on every call, while stopListening only disables it. Each angle goes through
 * resolveOrientation. A new orientation resets the timers, and repeats of the same one add elapsed
 * time through accumulateStableTime. reportedOrientation keeps the callback from firing twice for
 * the same orientation.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * 屏幕方向监听器
 * 该类用于监听当前设备物理状态的屏幕方向，无论是否开启了系统自动旋转！
 */
public class OrientationMonitor {
    public Context context;
    public OrientationEventListener orientationListener;
    /**
     * Half-width in degrees of each orientation's zone around 0, 90, 180 and 270.
     */
    public int threshold = 20;
    public long stableDuration = 0, lastSampleTime = 0;
    public ScreenOrientation currentOrientation = ScreenOrientation.PORTRAIT;
    /**
     * This starts as PORTRAIT, matching currentOrientation, so a device that starts upright gets
     * no callback until it leaves portrait and comes back.
     */
    public int reportedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public OrientationCallback callback;

    public OrientationMonitor(Context context, OrientationCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * With threshold 20: 0–20 or 340–359 give PORTRAIT, 160–200 give REVERSE_PORTRAIT, 70–110 give
     * REVERSE_LANDSCAPE and 250–290 give LANDSCAPE. Angles in the gaps, such as 45, return null.
     * ORIENTATION_UNKNOWN (-1) skips the first test and is more than 20 from every other center,
     * so it also returns null. Example: 275 is 5 from 270, so it gives LANDSCAPE.
     */
    public final ScreenOrientation resolveOrientation(int newOrientation) {
        // 接近0度或360度时视为竖屏
        if (newOrientation != OrientationEventListener.ORIENTATION_UNKNOWN && (newOrientation <= threshold || newOrientation >= 360 - threshold)) {
            return ScreenOrientation.PORTRAIT;
        }
        int diff = Math.abs(newOrientation - 180);
        if (diff <= threshold) {
            return ScreenOrientation.REVERSE_PORTRAIT;
        }
        diff = Math.abs(newOrientation - 90);
        if (diff <= threshold) {
            return ScreenOrientation.REVERSE_LANDSCAPE;
        }
        diff = Math.abs(newOrientation - 270);
        if (diff <= threshold) {
            return ScreenOrientation.LANDSCAPE;
        }
        return null;
    }

    public final void accumulateStableTime() {
        long time = System.currentTimeMillis();
        // The first sample after a reset only sets the baseline and adds 0 ms.
        if (lastSampleTime == 0) {
            lastSampleTime = time;
        }
        stableDuration += time - lastSampleTime;
        lastSampleTime = time;
    }

    public final void resetTimers() {
        // Setting lastSampleTime back to 0 makes the next accumulateStableTime start a fresh
        // baseline.
        lastSampleTime = 0;
        stableDuration = 0;
    }

    public void stopListening() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public void startListening() {
        // The listener is created once and reused, so stop and start only toggle the same
        // instance.
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int newOrientation) {
                    ScreenOrientation newOrientationResult = resolveOrientation(newOrientation);
                    // Gap angles are ignored without touching the timers, so passing briefly
                    // through a gap does not restart the 500 ms wait.
                    if (newOrientationResult == null) {
                        return;
                    }
                    // A change only records the new orientation and restarts timing; nothing is
                    // reported on the changing sample itself.
                    if (newOrientationResult != currentOrientation) {
                        resetTimers();
                        currentOrientation = newOrientationResult;
                        return;
                    }
                    accumulateStableTime();
                    // 如果方向无变化超过500毫秒，作为稳定变化处理
                    if (stableDuration > 500) {
                        if (newOrientationResult == ScreenOrientation.LANDSCAPE) // 当前状态横屏模式
                        {
                            if (reportedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                reportedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                if (callback != null) {
                                    // Here currentOrientation equals newOrientationResult, so the
                                    // callback receives the orientation being reported.
                                    callback.onOrientationRequested(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, currentOrientation);
                                }
                            }
                        } else if (newOrientationResult == ScreenOrientation.PORTRAIT) //当前状态竖屏模式
                        {
                            if (reportedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                reportedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                if (callback != null) {
                                    callback.onOrientationRequested(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, currentOrientation);
                                }
                            }
                        } else if (newOrientationResult == ScreenOrientation.REVERSE_PORTRAIT) //当前状态反向竖屏模式
                        {
                            if (reportedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                                reportedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                if (callback != null) {
                                    callback.onOrientationRequested(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, currentOrientation);
                                }
                            }
                        } else if (newOrientationResult == ScreenOrientation.REVERSE_LANDSCAPE) //当前状态反向横屏模式
                        {
                            if (reportedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                                reportedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                if (callback != null) {
                                    callback.onOrientationRequested(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, currentOrientation);
                                }
                            }
                        }
                    }
                }
            };
        }
        // Enable runs on every call, including after stopListening, which reuses the existing
        // listener.
        orientationListener.enable();
    }


    /**
     * 屏幕物理方向
     */
    public enum ScreenOrientation {
        /**
         * 物理状态竖屏
         */
        PORTRAIT,
        /**
         * 物理状态反向竖屏
         */
        REVERSE_PORTRAIT,
        /**
         * 物理状态横屏
         */
        LANDSCAPE,
        /**
         * 物理状态反向横屏
         */
        REVERSE_LANDSCAPE,
    }

    //屏幕方向改变回调
    public interface OrientationCallback {
        /**
         * orientation 屏幕方向，屏幕方向取值同: {@link ActivityInfo#screenOrientation}.
         * physicalOrientation 当前屏幕的物理方向
         */
        void onOrientationRequested(int orientation, ScreenOrientation physicalOrientation);
    }

}
