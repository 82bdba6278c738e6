package com.prisavan.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import backend.BackendServer;
import backend.Store;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 2, one-tap carrier login and guest trial: on a device where the carrier's number service is not available
 * (as here) the login button falls back to the SMS login screen, and the guest trial still logs in; where a carrier
 * issues a token for the device's number, the login button signs in that number (after the device's own binding
 * is looked up), registering it if it is new.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneTapLoginTest {

    @Test
    public void withoutACarrierLoginFallsBackToSmsAndTheGuestTrialStillWorks() {
        Device device = new Device("one-tap-none");
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        assertEquals("com.prisavan.loginandregister.ShortMessageLoginActivity", device.top().getClass().getName());

        device.step("back");
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", device.top().getClass().getName());
        int guestsBefore = BackendServer.get().store.countWith("users", "guest");
        device.step("tap:id/have_try");
        assertEquals(guestsBefore + 1, BackendServer.get().store.countWith("users", "guest"));
        assertEquals("com.prisavan.activities.SelectExaminActivity", device.top().getClass().getName());
    }

    @Test
    public void aCarrierTokenSignsInTheDevicesNumber() {
        Store store = BackendServer.get().store;
        assertNull(store.find("users", "tel", "13900000431"));
        PhoneNumberAuthHelper.setTestCarrierToken("carrier-token-13900000431");
        Device device = new Device("one-tap-carrier");
        device.launch();
        device.step("tap:id/okuse_tv");
        device.step("tap:id/btn_layout");
        assertNotNull(store.find("users", "tel", "13900000431"));
        // a number new to the service is registered, and a new user is asked for their details first
        assertEquals("com.prisavan.activities.ChooseUserMessageActivity", device.top().getClass().getName());
    }
}
