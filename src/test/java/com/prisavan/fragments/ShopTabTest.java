package com.prisavan.fragments;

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
 * Job 8, browse the course shop, and job 9, open a commodity: the shop tab of the user's exam has a page per
 * course listing that course's commodities with their price; a commodity opens its detail with title, description
 * and the buy button on the screen, and the other course's page lists only its own commodity. The VIP course page of the exam
 * (as its push, page 18, opens it) lists the exam's commodities under each course's name with their price.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTabTest {
    @Test
    public void shopTabListsTheCoursesCommoditiesAndOpensOne() {
        Device device = PasswordLoginTest.loggedIn("shop-tab", "13800000601", "123456");
        String shop = device.step("tap:text=选课");
        assertTrue(shop, shop.contains("实务") && shop.contains("经济法"));
        assertTrue(shop, shop.contains("初级会计实务精讲班（含真题）") && shop.contains("￥398.00"));
        assertTrue(shop, !shop.contains("经济法基础精讲班"));

        String detail = device.step("tap:text=初级会计实务精讲班（含真题）");
        assertEquals("com.prisavan.activities.CommodityDetailsActivity", device.top().getClass().getName());
        assertTrue(detail, detail.contains("初级会计实务全程班") && detail.contains("立即购买"));
        assertTrue(device.onScreen("id/id_title") && device.onScreen("id/commodity_title") && device.onScreen("id/btn_go"));
        // 立即购买 reads on its button: its colour stands well apart from the button's (they were yellow on pale green)
        android.widget.TextView buy = (android.widget.TextView) device.find("id/btn_go");
        int fill = ((android.graphics.drawable.GradientDrawable) buy.getBackground()).getColor().getDefaultColor();
        double text = android.graphics.Color.luminance(buy.getCurrentTextColor()), back = android.graphics.Color.luminance(fill);
        assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);

        device.step("back");
        String law = device.step("tap:text=经济法");
        assertTrue(law, law.contains("经济法基础精讲班"));
    }

    @Test
    public void vipCoursePageListsTheExamsCommoditiesByCourse() {
        Device device = PasswordLoginTest.loggedIn("vip-courses", "13800000601", "123456");
        device.step("push:{\"title\":\"VIP课程\",\"body\":\"初级会计\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"18\",\"categoryId\":\"11\"}");
        String vip = device.step("tap:notification=VIP课程");
        assertTrue(vip, vip.contains("全科") && vip.contains("实务") && vip.contains("经济法"));
        assertTrue(vip, vip.contains("初级会计实务-初级会计实务精讲班") && vip.contains("398")
                && vip.contains("经济法基础-经济法基础精讲班") && !vip.contains("中级会计实务通关班"));
    }

    @Test
    public void shopTabListsTheCoursesCommoditiesAgainAfterAnotherTab() {
        Device device = PasswordLoginTest.loggedIn("shop-tab-again", "13800000601", "123456");
        device.step("tap:text=选课");
        device.step("tap:text=学习");
        String shop = device.step("tap:text=选课");
        assertTrue(shop, shop.contains("初级会计实务精讲班（含真题）") && shop.contains("￥398.00"));
        String law = device.step("swipe:id/my_course_vp=left");
        assertTrue(law, law.contains("经济法基础精讲班"));
    }
}
