package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 9, a commodity's catalogue and its teachers: opened as a banner or push opens it (the commodity's id), the
 * catalogue shows the course and price; its teacher tab lists the commodity's teacher with the whole-star average
 * of the ratings, and the teacher opens with every rating the students gave.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseCatalogueTest {
    @Test
    public void catalogueShowsTheCommodityAndItsTeacher() {
        Device device = PasswordLoginTest.loggedIn("catalogue", "13800000602", "123456");
        device.step("push:{\"title\":\"课程目录\",\"body\":\"初级会计实务精讲班\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"19\",\"commodityId\":\"7001\"}");
        String catalogue = device.step("tap:notification=课程目录");
        assertTrue(catalogue, catalogue.contains("初级会计实务初级会计实务精讲班") && catalogue.contains("398"));
        assertTrue(catalogue, !catalogue.contains("陈老师"));
        // 分享 says its word over its placeholder (a bare grey square before) and offers the share sheet
        assertTrue(catalogue.contains("分享") && device.onScreen("id/id_share"));
        String share = device.step("tap:id/id_share");
        assertTrue(share, share.contains("微信好友") && share.contains("朋友圈"));
        device.step("back");
        // 咨询 offers the service line on a panel; 关闭 leaves the catalogue as it was
        String consult = device.step("tap:id/zixun_tv");
        assertTrue(consult, consult.contains("请拨打客服电话") && device.onScreen("id/id_dial_tv"));
        device.step("tap:id/close_iv");
        assertTrue(device.find("id/id_dial_tv") == null);

        String teachers = device.step("tap:id/teacher_rl");
        assertTrue(teachers, teachers.contains("陈老师") && teachers.contains("十年会计职称教学经验") && teachers.contains("5.0分"));

        String teacher = device.step("tap:text=陈老师");
        assertEquals("com.prisavan.activities.TeacherDetailsActivity", device.top().getClass().getName());
        assertTrue(teacher, teacher.contains("共2个评价") && teacher.contains("讲得清楚") && teacher.contains("例题很多"));
    }
}
