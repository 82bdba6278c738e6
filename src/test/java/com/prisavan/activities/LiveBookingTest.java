package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.LiveHandler;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 29, book a public live class: the push announcing a class still to come opens its detail page (nothing else
 * in the app lists a class not yet booked); it is booked once and shows as booked when the page is opened again; the
 * booking is the user's in the store.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveBookingTest {
    private static int bookings(String uid) {
        return LiveHandler.count(BackendServer.get().store, "liveBookings", "uid", uid);
    }

    /** The push announcing public class 6601 (in two hours), tapped: JumpUtil opens its detail page. */
    private static void openFromPush(Device device) {
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.LocalDateTime start = java.time.LocalDateTime.now().plusMinutes(120);
        device.step("push:{\"title\":\"公开课预约\",\"body\":\"初级会计 备考公开课\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"100\",\"anyPage\":\"com.prisavan.activities.AppointmentLiveActivity\",\"jumpUrl\":"
                + "\"app?liveId=6601&attr=1&startTime=" + start.format(f) + "&endTime=" + start.plusMinutes(60).format(f) + "\"}");
        device.step("tap:notification=公开课预约");
        assertEquals(LiveDetailsActivity.class.getName(), device.top().getClass().getName());
    }

    @Test
    public void publicClassIsBookedOnce() {
        Device device = PasswordLoginTest.loggedIn("live-booking", "13800000062", "123456");
        openFromPush(device);
        assertTrue(device.screenText().contains("立即预约"));
        assertTrue(device.onScreen("id/live_details_title") && device.onScreen("id/live_details_subscribe_btn"));
        device.step("tap:id/live_details_subscribe_btn");
        assertEquals(1, bookings("100162"));
        assertTrue(device.screenText().contains("预约成功") && device.onScreen("id/attention_applet_btn"));

        device.step("back");
        openFromPush(device);
        assertTrue(device.screenText().contains("已预约"));
        device.step("tap:id/live_details_subscribe_btn");
        assertEquals(1, bookings("100162"));
    }

    @Test
    public void aPullToRefreshShowsTheDescriptionOnce() {
        Device device = PasswordLoginTest.loggedIn("live-refresh", "13800000062", "123456");
        openFromPush(device);
        android.view.ViewGroup description = (android.view.ViewGroup) device.find("id/live_details_fram");
        assertEquals(1, description.getChildCount());
        // what the page's pull-to-refresh runs once the spinner is let go
        ((LiveDetailsActivity) device.top()).reloadLiveDetails();
        device.step("wait:500");
        assertTrue(device.screenText().contains("初级会计 备考公开课"));
        assertEquals(1, description.getChildCount());
    }
}
