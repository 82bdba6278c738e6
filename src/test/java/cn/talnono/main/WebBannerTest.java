package cn.talnono.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import backend.BackendServer;
import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 59 in the other version: the home tab's banner of the picked exam that links to a web page opens the page in
 * the app's web view (WebViewAct); the page is the site's.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBannerTest {

    @Test
    public void theHomeBannerOpensItsWebPage() throws Exception {
        Device device = LoginActTest.loginScreen("t-web-banner");
        LoginActTest.logIn(device, "13800000870", "talnono70");
        device.step("tap:text=建筑类");
        device.step("tap:text=二级建造师");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/imageView");
        assertEquals("cn.talnono.main.WebViewAct", device.top().getClass().getName());
        String page = shadowOf((WebView) device.find("id/web_h5")).getLastLoadedUrl();
        assertEquals(BackendServer.get().baseUrl() + "/h5/2027-jianzao-guide", page);
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("二级建造师备考指南"));
    }
}
