/*
 * Robolectric tests that drive the personal-centre and question screens through a Device, which
 * runs tap, type and back steps and returns the screen's text. Each test logs in with its own
 * session name and an account whose data is already in the backend Store, then moves from screen
 * to screen. The checks combine the top activity's class name, the visible text and, after actions
 * that should reach the server, records read straight from the Store. The wallet test also
 * measures the main screen's views to check where the unread badge sits.
 */
package cn.talnono.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.Store;
import cn.talnono.account.LoginActTest;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The other version's personal centre, reached from its main screen's 个人中心 tab: job 13 (the wallet's balance and
 * its coupons), 56 (the coupons in time and the expired ones), 54 (orders done and not done, an order's detail,
 * cancelling an unpaid one), 18 (my courses), 57 (an expired course's restudy) and 27 (my live classes, across the
 * user's courses); and job 48 from the question tab (the courses asked about, a course's questions, a question's
 * thread with the teacher's answer).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest {

    /**
     * Logs in, waits for the main screen, then opens the 个人中心 tab, where all but the question-tab
     * test start.
     */
    private static Device centre(String name, String user, String password) {
        Device device = LoginActTest.onMainScreen(name, user, password);
        device.step("tap:id/main_personal_centerbar");
        return device;
    }

    @Test
    public void theWalletShowsTheBalanceAndTheCouponsInTimeAndExpiredAndTheMainScreenTheUnreadCount() {
        Device device = centre("t-wallet", "13800000830", "sweep30");
        device.step("tap:id/tvWallet_fragment_personal_center");
        assertEquals("cn.talnono.pc.MyWalletAct", device.top().getClass().getName());
        String screen = device.screenText();
        // The wallet counts one coupon (1张): the expired one is kept apart and shown only on the
        // failure page opened below.
        assertTrue(screen, screen.contains("120.00") && screen.contains("1张"));

        device.step("tap:id/much_discount_coupon");
        assertEquals("cn.talnono.pc.CouponAct", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("经济法立减20") && screen.contains("2099-12-31"));
        assertFalse(screen, screen.contains("过期立减30"));

        device.step("tap:id/failure_coupon_text");
        assertEquals("cn.talnono.pc.FailureCouponAct", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("过期立减30") && !screen.contains("经济法立减20"));

        // back on the main screen (which asks the unread count again), the count sits on the 题库 icon's corner and
        // that bar keeps the others' height
        device.steps("back;back;back");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        assertTrue(device.onScreen("id/bar_num"));
        android.view.View badge = device.find("id/bar_num"), icon = device.find("id/bar_iv");
        // Holds screen x and y for the badge (b) and the icon (i).
        int[] b = new int[2], i = new int[2];
        badge.getLocationOnScreen(b);
        icon.getLocationOnScreen(i);
        // Two boxes overlap when, on both axes, each starts before the other ends; for example, a
        // badge at x 300 and 20 wide against an icon at x 280 and 40 wide gives 300 < 320 and 320
        // > 280, so they overlap on x.
        assertTrue(b[0] < i[0] + icon.getWidth() && b[0] + badge.getWidth() > i[0] && b[1] < i[1] + icon.getHeight() && b[1] + badge.getHeight() > i[1]);
        // Equal heights show the badge does not make the 题库 bar taller than the class bar.
        assertEquals(device.find("id/main_classbar").getHeight(), device.find("id/main_questionbar").getHeight());
    }

    @Test
    public void ordersAreListedByStateOpenTheirDetailAndAnUnpaidOneIsCancelled() {
        Device device = centre("t-orders", "13800000831", "sweep31");
        device.step("tap:id/lbl_my_order");
        assertEquals("cn.talnono.pc.MyOrderAct", device.top().getClass().getName());
        String screen = device.screenText();
        // The list opens on finished orders, so the unfinished D983102 is not shown yet.
        assertTrue(screen, screen.contains("订单编号：D983101") && !screen.contains("D983102"));

        device.step("tap:text=订单编号：D983101");
        assertEquals("cn.talnono.pc.OrderDetailAct", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("D983101") && screen.contains("已完成") && screen.contains("398.00元")
                && screen.contains("初级会计实务  (初级会计实务精讲班)"));

        device.step("back");
        // Switches to the unfinished tab, which lists D983102 and no longer lists D983101.
        device.step("tap:text=未完成");
        screen = device.screenText();
        assertTrue(screen, screen.contains("订单编号：D983102") && screen.contains("经济法基础精讲班")
                && !screen.contains("D983101"));
        device.step("tap:id/btn_cancel");
        device.step("tap:text=确定");
        // State "2" is read from the Store, so it shows the cancel reached the server and did not
        // only change the list.
        assertEquals("2", Store.str(BackendServer.get().store.find("orders", "orderid", "D983102"), "state"));
        assertFalse(device.screenText().contains("D983102"));
    }

    @Test
    public void myCoursesAndMyLiveClassesAreTheUsersCourses() {
        Device device = centre("t-my-courses", "13800000830", "sweep30");
        device.step("tap:id/lyt_my_course");
        assertEquals("cn.talnono.pc.MyCourseActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("初级会计实务"));
        // 已冻结 tapped before its page was made: the page shows that none is frozen
        String frozen = device.step("tap:text=已冻结");
        assertTrue(frozen, frozen.contains("暂无已冻结课程"));

        device.step("back");
        device.step("tap:id/lyt_my_living");
        assertEquals("cn.talnono.pc.MyLiveAct", device.top().getClass().getName());
        String screen = device.screenText();
        // The live list names a class and shows no missing-parameter message.
        assertTrue(screen, screen.contains("第二章 会计要素 直播") && !screen.contains("缺少参数"));

        // a course with no agreement to sign opens on a tap
        device.steps("back;tap:id/lyt_my_course;tap:text=初级会计实务");
        assertEquals("cn.talnono.pc.MyCourseAvailable", device.top().getClass().getName());
    }

    @Test
    public void anExpiredCourseOffersRestudyOnlyWithItsAgreementSigned() {
        Device device = centre("t-restudy", "13800000401", "talnono1");
        device.steps("tap:id/lyt_my_course;tap:text=已过期;tap:text=经济法基础");
        assertEquals("cn.talnono.pc.SubmitRestudy", device.top().getClass().getName());
        String screen = device.screenText();
        assertTrue(screen, screen.contains("过期") && screen.contains("未签署") && screen.contains("未申请重学"));
        device.step("tap:id/act_submit_restudy_btn");
        // Only the start of the toast is compared, so any text after the reason does not matter.
        assertTrue(PasswordLoginTest.lastToast().startsWith("未签署协议无法申请重学"));
    }

    @Test
    public void theQuestionTabOpensACoursesQuestionsAndTheTeachersAnswer() {
        // The question tab is opened from the main screen, without going through the centre.
        Device device = LoginActTest.onMainScreen("t-questions", "13800000830", "sweep30");
        device.step("tap:id/main_questionbar");
        String screen = device.screenText();
        assertTrue(screen, screen.contains("初级会计实务") && screen.contains("最后两年改为直线法平均摊销。"));

        device.step("tap:text=初级会计实务");
        assertEquals("cn.talnono.ask.MyQuestionsAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("折旧方法"));

        device.step("tap:text=折旧方法");
        assertEquals("cn.talnono.ask.MyQuestionsDetailsAct", device.top().getClass().getName());
        screen = device.screenText();
        assertTrue(screen, screen.contains("双倍余额递减法最后两年怎么算？") && screen.contains("答疑老师")
                && screen.contains("最后两年改为直线法平均摊销。"));
        // Opening the thread sets the question's isRead to "1" on the server.
        assertEquals("1", Store.str(BackendServer.get().store.find("qaQuestions", "orderid", "Q9830"), "isRead"));
    }
}
