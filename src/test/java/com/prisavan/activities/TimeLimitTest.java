package com.prisavan.activities;

import static org.junit.Assert.assertTrue;

import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 17, the flash sale and the pass-scroll papers: the time-limited page of an exam (as its banner opens it)
 * lists, under "all courses", the exam's commodity on sale now with its sale price and seats, and not the ones
 * without a sale; the pass-scroll page (a course module) lists its papers and asks to buy before one is done.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLimitTest {
    @Test
    public void flashSaleListsTheCommodityOnSaleNow() {
        Device device = PasswordLoginTest.loggedIn("time-limit", "13800000607", "123456");
        String sale = device.step("open:com.prisavan.activities.TimeLimitActivity?categoryId=11");
        assertTrue(sale, sale.contains("全部课程") && sale.contains("经济法基础精讲班") && sale.contains("298.00")
                && sale.contains("限量100席"));
        assertTrue(sale, !sale.contains("初级会计实务精讲班"));
    }

    @Test
    public void passScrollPapersAskToBeBought() {
        Device device = PasswordLoginTest.loggedIn("closed-pass", "13800000607", "123456");
        String papers = device.step("open:com.prisavan.activities.ClosedPassVolumeActivity?courseId=1101&type=156"
                + "&typeTitle=闭关密卷");
        assertTrue(papers, papers.contains("秘密通关卷轴"));
        String ask = device.step("tap:text=秘密通关卷轴");
        assertTrue(ask, ask.contains("该试卷需要购买才能够做题，请先购买！"));
    }
}
