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
 * Job 29, book a public live class: a class still to come is booked once and shows as booked when the page is
 * opened again; the booking is the user's in the store.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveBookingTest {
    private static int bookings(String uid) {
        return LiveHandler.count(BackendServer.get().store, "liveBookings", "uid", uid);
    }

    @Test
    public void publicClassIsBookedOnce() {
        Device device = PasswordLoginTest.loggedIn("live-booking", "13800000062", "123456");
        device.step("open:com.prisavan.activities.LiveDetailsActivity?liveId=6601");
        assertTrue(device.screenText().contains("立即预约"));
        assertTrue(device.onScreen("id/live_details_title") && device.onScreen("id/live_details_subscribe_btn"));
        device.step("tap:id/live_details_subscribe_btn");
        assertEquals(1, bookings("100162"));
        assertTrue(device.screenText().contains("预约成功") && device.onScreen("id/attention_applet_btn"));

        device.step("back");
        device.step("open:com.prisavan.activities.LiveDetailsActivity?liveId=6601");
        assertTrue(device.screenText().contains("已预约"));
        device.step("tap:id/live_details_subscribe_btn");
        assertEquals(1, bookings("100162"));
    }
}
