package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.talnono.account.LoginActTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 60 in the other version: the personal centre's notices open the message list. The list keeps no messages
 * (the screen loads none: its rows are a count the code fixes at zero), so it shows its empty picture; the title's
 * edit button switches the select/delete bar on and off.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageActivityTest {

    @Test
    public void noticesOpenTheMessageListFromThePersonalCentre() {
        Device device = LoginActTest.onMainScreen("t-messages", "13800000436", "talnono36");
        device.step("tap:id/main_personal_centerbar");
        device.step("tap:id/fragment_personal_notice");
        assertEquals("cn.talnono.pc.MessageActivity", device.top().getClass().getName());
        ListView list = (ListView) device.top().findViewById(cn.talnono.R.id.act_message_listview);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, device.top().findViewById(cn.talnono.R.id.notice_none_img).getVisibility());

        View bar = device.top().findViewById(cn.talnono.R.id.act_message_bottom);
        assertEquals(View.GONE, bar.getVisibility());
        device.step("tap:text=编辑");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(device.screenText().contains("取消"));
        device.step("tap:text=取消");
        assertEquals(View.GONE, bar.getVisibility());
    }
}
