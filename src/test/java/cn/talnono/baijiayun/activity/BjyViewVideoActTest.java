package cn.talnono.baijiayun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20 in the other version on Baijiayun: a course's module served by Baijiayun opens its lesson player with the
 * chapters and lessons; a lesson picked plays (the Baijiayun player stand-in's clock runs) and the player reports
 * where the student stands, which the backend keeps as the lesson's play record.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BjyViewVideoActTest {

    @Test
    public void aBaijiayunLessonPlaysAndItsPositionIsKept() throws InterruptedException {
        Device device = cn.talnono.account.LoginActTest.loginScreen("t-bjy-lesson");
        cn.talnono.account.LoginActTest.logIn(device, "13800000747", "talnono1");
        device.step("tap:text=初级会计职称");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:text=经济法");
        device.step("tap:id/txt_video");
        device.step("tap:text=经济法百家云精讲");
        assertEquals("cn.talnono.baijiayun.activity.BjyViewVideoActNew", device.top().getClass().getName());
        String lessons = device.screenText();
        assertTrue(lessons, lessons.contains("第一章 总论") && lessons.contains("1.1 法的概念与特征"));

        device.step("tap:text=1.1 法的概念与特征");
        device.step("wait:5000");
        assertTrue(device.screenText(), device.screenText().contains("00:00:05"));
        assertTrue(device.onScreen("id/pauseresumeplay") && device.onScreen("text=1.2 法的渊源"));
        // the player's position report runs on a timer of real time
        Thread.sleep(11000);
        device.settle();
        assertEquals("900211", AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "200747", "vid"));
        // the position is reported in seconds, where the student stands after 5 s of play
        assertEquals("5", AccountHandler.field(BackendServer.get().store, "playRecords", "uid", "200747", "lastposition"));
        device.top().finish();
        device.settle();
    }
}
