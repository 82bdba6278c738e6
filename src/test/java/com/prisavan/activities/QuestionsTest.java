/*
 * Drives the ask-a-teacher flow on the simulated device and checks each result twice, on screen
 * and in the shared backend store. The question helper reads one field of the qaQuestions row
 * found by uid, and toQuestionForm logs in and walks from the study tab through the question list
 * to the submit form, asserting the activity at each hop. Store state is shared with the app, so
 * order matters: one test seeds eleven rows before logging in so the first list load sees them,
 * and another answers a question through LiveHandler between device steps to act as the teacher.
 */
package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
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
 * Job 48, ask a teacher from the study tab: a question about a bought course is kept, the teacher's answer makes
 * it answered and opening its thread from the list marks it read; an empty question and a course not bought are refused.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionsTest {
    /**
     * Looks the row up by uid, so callers rely on the user having one question at that point; the
     * ask test checks that count first.
     */
    private static String question(String uid, String field) {
        return AccountHandler.field(BackendServer.get().store, "qaQuestions", "uid", uid, field);
    }

    /**
     * Asserting the activity after each tap makes a broken hop fail here, not later at an
     * unrelated lookup.
     */
    private static Device toQuestionForm(String name, String user) {
        Device device = PasswordLoginTest.loggedIn(name, user, "123456");
        device.step("tap:id/id_tv_to_question");
        assertEquals("com.prisavan.activities.MyQuestionListCopyActivity", device.top().getClass().getName());
        device.step("tap:id/act_myquestion_mores");
        assertEquals("com.prisavan.activities.SubmitQuestionsCopyActivity", device.top().getClass().getName());
        return device;
    }

    @Test
    public void questionIsAskedAndItsAnswerRead() {
        Device device = toQuestionForm("qa-ask", "13800000061");
        assertTrue(device.onScreen("id/linear") && device.onScreen("id/submit_btn"));
        device.step("tap:id/linear");
        device.step("tap:text=初级会计实务");
        // the course chosen reads beside 选择科目
        android.widget.TextView chosen = (android.widget.TextView) device.find("id/course_name_tv");
        assertTrue(com.prisavan.loginandregister.SmsLoginTest.beside(device.find("id/linear"), chosen) && chosen.getText().toString().equals("初级会计实务"));
        device.step("type:id/describe_et=存货跌价准备怎么计提？");
        String sent = device.step("tap:id/submit_btn");
        assertTrue(sent, sent.contains("提交成功"));
        // Counted by uid 100161, the store's id for the logged-in account; courseid 1101 is the
        // course picked as 初级会计实务.
        assertEquals(1, LiveHandler.count(BackendServer.get().store, "qaQuestions", "uid", "100161"));
        assertEquals("1101", question("100161", "courseid"));

        // The orderid is the key LiveHandler.answer uses to find the question; the answer moves
        // state to 2 while isRead stays 0 until the thread is opened.
        String orderid = question("100161", "orderid");
        LiveHandler.answer(BackendServer.get().store, orderid, "按成本与可变现净值孰低计量。");
        assertEquals("2", question("100161", "state"));
        assertEquals("0", question("100161", "isRead"));
        device.step("wait:2000");
        assertEquals("com.prisavan.activities.MyQuestionListCopyActivity", device.top().getClass().getName());
        device.step("tap:id/no_questions_layout");
        device.step("tap:text=问题:存货跌价准备怎么计提？");
        assertEquals("com.prisavan.activities.MyQuestionsDetailsCopyActivity", device.top().getClass().getName());
        // Opening the thread from the list is what sets isRead to 1.
        assertEquals("1", question("100161", "isRead"));
        String thread = device.screenText();
        // The first 16 characters of addtime are the date and the hours and minutes; the screen
        // shows two spaces between date and time, so the single space is widened before matching.
        assertTrue(thread, thread.contains("按成本与可变现净值孰低计量。") && thread.contains(question("100161", "addtime").substring(0, 16).replace(" ", "  ")));
    }

    @Test
    public void theThreadShowsTheAnswerTimeAndTheConfirmedNotice() {
        Device device = PasswordLoginTest.loggedIn("qa-thread", "13800000000", "123456");
        device.step("tap:id/id_tv_to_question");
        String thread = device.step("tap:text=问题:存货的计价方法");
        assertEquals("com.prisavan.activities.MyQuestionsDetailsCopyActivity", device.top().getClass().getName());
        // the answer came hours after the question: its time heads it
        assertTrue(thread, thread.matches("(?s).*2026-12-10 +15:00.*"));
        device.step("tap:id/question_details_sure_done");
        String done = device.step("tap:id/btn_confirm");
        assertTrue(done, done.contains("我已确认完成此提问"));
    }

    @Test
    public void theAddPictureCellShowsAndAsksForTheCamera() {
        Device device = toQuestionForm("qa-picture", "13800000061");
        // The text returned by the step must carry the camera permission request, shown instead of
        // a picture picker.
        String asked = device.step("tap:id/pic_iv");
        assertTrue(asked, asked.contains("启动照相机设备的请求"));
    }

    @Test
    public void emptyQuestionAndCourseNotBoughtAreRefused() {
        // This account has not bought 经济法基础, so the check fires as soon as that course is picked.
        Device device = toQuestionForm("qa-refused", "13800000064");
        device.step("tap:id/linear");
        device.step("tap:text=经济法基础");
        // the course picked is checked at once: not bought, its window says so; closed, the question is refused again
        assertTrue(device.screenText().contains("您尚未购买，无法提问本课程内容"));
        device.step("tap:id/dialog_button_cancel");
        device.step("type:id/describe_et=经济法的诉讼时效怎么算？");
        device.step("tap:id/submit_btn");
        assertTrue(device.screenText().contains("您尚未购买，无法提问本课程内容"));
        // A count of zero shows that neither the picker's refusal nor the submit's refusal stored
        // a row.
        assertEquals(0, LiveHandler.count(BackendServer.get().store, "qaQuestions", "uid", "100164"));
    }

    @Test
    public void theNextPageOfQuestionsComesUnderTheFirst() {
        // eleven answered questions: ten on the first page, the oldest on the second
        for (int n = 1; n <= 11; n++) {
            com.google.gson.JsonObject q = new com.google.gson.JsonObject();
            q.addProperty("orderid", "Q162" + n);
            q.addProperty("uid", "100162");
            q.addProperty("userid", "100162");
            q.addProperty("categoryid", "11");
            q.addProperty("courseid", "1101");
            q.addProperty("courseName", "初级会计实务");
            q.addProperty("problem_title", "第" + n + "问");
            q.addProperty("problem_description", "第" + n + "问");
            q.addProperty("problem_attachment", "");
            q.addProperty("state", 3);
            q.addProperty("isRead", "1");
            q.addProperty("addtime", String.format("2026-12-01 10:%02d:00", n));
            BackendServer.get().store.add("qaQuestions", q);
        }
        Device device = PasswordLoginTest.loggedIn("qa-pages", "13800000062", "123456");
        device.step("tap:id/id_tv_to_question");
        assertTrue(device.screenText().contains("问题:第11问"));
        // Scrolling to position 10, the last row of the first page, brings the 查看更多 footer on
        // screen.
        device.step("scroll:id/list_my_question=10");
        device.step("tap:text=查看更多");
        android.widget.ListView list = (android.widget.ListView) device.find("id/list_my_question");
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter;
        // unwrapping it counts data rows only, and 11 means page two was appended below page one
        // rather than replacing it.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(11, rows.getCount());
        assertTrue(device.screenText().contains("问题:第1问"));
    }
}
