package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.LiveHandler;
import backend.Store;
import com.google.gson.JsonObject;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 48, ask a teacher: a question about a bought course is kept and listed, the teacher's answer reaches the
 * thread and opening it marks it read; an empty question and one about a course not bought are refused.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionsTest {
    private static List<JsonObject> questionsOf(String uid) {
        Store store = BackendServer.get().store;
        return store.where("qaQuestions", q -> uid.equals(Store.str(q, "uid")));
    }

    @Test
    public void questionIsAskedListedAndItsAnswerRead() {
        Device device = PasswordLoginTest.loggedIn("qa-ask", "13800000061", "123456");
        device.step("open:com.prisavan.activities.SubmitQuestionsActivity?courseId=1101&categoryid=11");
        device.step("type:id/describe_et=存货跌价准备怎么计提？");
        device.step("tap:id/submit_btn");
        List<JsonObject> mine = questionsOf("100161");
        assertEquals(1, mine.size());
        assertEquals("1101", Store.str(mine.get(0), "courseid"));

        String orderid = Store.str(mine.get(0), "orderid");
        LiveHandler.answer(BackendServer.get().store, orderid, "按成本与可变现净值孰低计量。");
        device.step("open:com.prisavan.activities.MyQuestionListActivity?courseId=1101&CategoryId=11");
        assertTrue(device.screenText().contains("存货跌价准备怎么计提？"));
        assertEquals("0", Store.str(questionsOf("100161").get(0), "isRead"));
        device.step("tap:text=存货跌价准备怎么计提？");
        assertEquals("com.prisavan.activities.MyQuestionsDetailsActivity", device.top().getClass().getName());
        assertEquals("1", Store.str(questionsOf("100161").get(0), "isRead"));
    }

    @Test
    public void emptyQuestionAndCourseNotBoughtAreRefused() {
        Device device = PasswordLoginTest.loggedIn("qa-refused", "13800000062", "123456");
        device.step("open:com.prisavan.activities.SubmitQuestionsActivity?courseId=1101&categoryid=11");
        device.step("tap:id/submit_btn");
        assertEquals("请输入问题描述~", PasswordLoginTest.lastToast());

        device.step("type:id/describe_et=经济法的诉讼时效怎么算？");
        device.step("tap:id/submit_btn");
        assertTrue(device.screenText().contains("您尚未购买，无法提问本课程内容"));
        assertTrue(questionsOf("100162").isEmpty());
    }
}
