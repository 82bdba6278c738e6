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
 * Job 17, the flash sale and the pass-scroll papers: the time-limited page of an exam (as its push, page 24, opens
 * it) lists, under "all courses", the exam's commodity on sale now with its sale price and seats, and not the ones
 * without a sale; the commodity's page sells it at that price. The pass-scroll page (a module of the question bank
 * tab) lists its papers and asks to buy before one is done.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLimitTest {
    @Test
    public void flashSaleListsTheCommodityOnSaleNow() {
        Device device = PasswordLoginTest.loggedIn("time-limit", "13800000607", "123456");
        device.step("push:{\"title\":\"限时秒杀\",\"body\":\"经济法直降\",\"isUrl\":\"0\",\"type\":\"0\","
                + "\"SpecifiedPageId\":\"24\",\"categoryId\":\"11\"}");
        String sale = device.step("tap:notification=限时秒杀");
        assertTrue(sale, sale.contains("全部课程") && sale.contains("经济法基础精讲班") && sale.contains("298.00")
                && sale.contains("限量100席"));
        assertTrue(sale, !sale.contains("初级会计实务精讲班"));
        // the commodity's page sells it at the same sale price, not at its price without the sale
        String detail = device.step("tap:text=经济法基础精讲班");
        assertTrue(detail, detail.contains("￥298.00") && detail.contains("立即抢购") && !detail.contains("原价订购"));
    }

    @Test
    public void passScrollPapersAskToBeBought() {
        Device device = PasswordLoginTest.loggedIn("closed-pass", "13800000607", "123456");
        // the course's pass-scroll module, on the question bank tab's second page of modules
        device.step("tap:text=题库");
        device.step("swipe:id/quesbank_module_rv=left");
        String papers = device.step("tap:text=闭关密卷");
        assertTrue(papers, papers.contains("秘密通关卷轴"));
        String ask = device.step("tap:text=秘密通关卷轴");
        assertTrue(ask, ask.contains("该试卷需要购买才能够做题，请先购买！"));
    }
}
