package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import backend.BackendServer;
import backend.MiniProgramHandler;
import backend.Store;
import com.google.gson.JsonObject;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 59, in-app web pages: the launch ad (shown when a logged-in user opens the app again) opens its web page in
 * the app's browser; an ad naming an official-account article of the mini program opens the article in the app
 * where the service has no article mini program set.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPagesTest {

    @Test
    public void theLaunchAdOpensItsWebPage() {
        Device device = PasswordLoginTest.loggedIn("launch-ad", "13800000725", "123456");
        device.step("relaunch");
        assertEquals("com.prisavan.loginandregister.AdvertisementOneActivity", device.top().getClass().getName());
        // the ads turn every 2 s: the second (冲刺班报名) is shown when the user taps
        device.step("tap:id/root_ad_pager");
        Activity page = device.top();
        assertEquals("com.prisavan.activities.AdvertisementActivity", page.getClass().getName());
        String loaded = shadowOf((WebView) device.find("id/guanggao_web")).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://h5.example/2027-sprint?isType="));
    }

    @Test
    public void aLinkWithAQueryKeepsItsQueryAndTakesIsTypeAfterIt() {
        JsonObject ad = BackendServer.get().store.find("ads", "id", "503");
        String link = Store.str(ad, "link");
        ad.addProperty("link", link + "?from=app");
        try {
            Device device = PasswordLoginTest.loggedIn("launch-ad-query", "13800000725", "123456");
            device.step("relaunch");
            device.step("tap:id/root_ad_pager");
            assertEquals("com.prisavan.activities.AdvertisementActivity", device.top().getClass().getName());
            assertEquals("https://h5.example/2027-sprint?from=app&isType=1",
                    shadowOf((WebView) device.find("id/guanggao_web")).getLastLoadedUrl());
        } finally {
            ad.addProperty("link", link);
        }
    }

    @Test
    public void anArticleAdOpensTheArticleInTheAppWithoutAnArticleMiniProgram() {
        MiniProgramHandler.setArticleProgram(BackendServer.get().store, "");
        try {
            Device device = PasswordLoginTest.loggedIn("applet-article", "13800000726", "123456");
            List<Activity> created = new ArrayList<>();
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Created(created));
            device.step("relaunch");
            // the third ad (the article) is shown 2 s later
            device.step("wait:2000");
            device.step("tap:id/root_ad_pager");
            Activity applet = null;
            for (Activity a : created) {
                if (a.getClass().getName().equals("com.prisavan.activities.AppletActivity")) applet = a;
            }
            assertNotNull(String.valueOf(device.started), applet);
            WebView web = applet.findViewById(cn.talnono.R.id.webview);
            assertEquals("https://mp.example/s/exam-outline-2027", shadowOf(web).getLastLoadedUrl());
        } finally {
            MiniProgramHandler.setArticleProgram(BackendServer.get().store, "gh_mini_article");
        }
    }

    /** Keeps the activities the app creates. */
    static final class Created implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> into;

        Created(List<Activity> into) {
            this.into = into;
        }

        @Override public void onActivityCreated(Activity a, Bundle b) { into.add(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    @Test
    public void theLaunchAdsTurnOnAfterAFingerRestedOnThem() {
        Device device = PasswordLoginTest.loggedIn("launch-ad-held", "13800000725", "123456");
        device.step("relaunch");
        // the first turn comes to rest
        device.pass(700);
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("id/root_ad_pager");
        int shown = pager.getCurrentItem();
        // a finger rests on the ad while the next turn comes due (2 s after the first), and is lifted 1.5 s later a
        // little aside (no tap)
        long now = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        device.pass(1500);
        now = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 140, 100, 0));
        assertEquals(shown, pager.getCurrentItem());
        // the ads turn on, before the launch ad's 5 s are up
        device.pass(1900);
        assertEquals("com.prisavan.loginandregister.AdvertisementOneActivity", device.top().getClass().getName());
        assertEquals(shown + 1, pager.getCurrentItem());
    }
}
