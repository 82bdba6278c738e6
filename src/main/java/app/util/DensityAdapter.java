/*
 * Rescales the display metrics of the application and of the given activity so that 375 dp spans
 * the full screen width, while keeping the user's font-scale ratio. The first call records the
 * original density values as a baseline. It also registers a callback that refreshes the
 * scaled-density baseline whenever the configuration changes. Later calls reuse that baseline.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 类描述：屏幕适配工具类
 */
public class DensityAdapter {

    // 适配标准尺寸
    private static final float WIDTH = 375;

    public static float baseDensity;

    public static float baseScaledDensity;


    public static void adaptDensity(final Activity currentActivity, final Application application) {

        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();


        // A zero baseDensity marks the first call, so the baseline is captured and the callback is
        // registered only once.
        if (baseDensity == 0) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // The new baseline takes effect on the next adaptDensity call. Metrics
                        // that are already set are not changed here.
                        setBaseScaledDensity(application.getResources().getDisplayMetrics().scaledDensity);
                        Log.e("tag", "sNoncompatScaleDensity:" + getBaseScaledDensity());
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        // Example: on a screen 1080 pixels wide, density is 1080/375 = 2.88. With a baseline
        // density of 3 and a scaledDensity of 3, the font ratio is 1, so scaledDensity is also
        // 2.88. densityDpi is then (int)(160 × 2.88) = 460.
        float targetDensity = displayMetrics.widthPixels / WIDTH;
        float targetScaleDensity = targetDensity * (baseScaledDensity / baseDensity);
        int targetDensityDpi = (int) (160 * targetDensity);

        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaleDensity;
        displayMetrics.densityDpi = targetDensityDpi;

        DisplayMetrics activityDisplayMetrics = currentActivity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaleDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }


    public static float getBaseScaledDensity() {
        return baseScaledDensity;
    }

    public static void setBaseScaledDensity(float baseScaledDensity) {
        DensityAdapter.baseScaledDensity = baseScaledDensity;
    }
}
