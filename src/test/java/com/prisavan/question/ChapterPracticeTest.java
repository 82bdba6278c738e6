package com.prisavan.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.QuestionBankHandler;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.QuesbankPageAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 35, practise by chapter: from the question-bank tab a chapter opens a paper of its questions; an answer is
 * graded as it is given, the answer card hands the paper in and the report counts what was right, wrong and not done.
 * A wrong answer lands in the user's wrong questions (job 40's list), a right one does not.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterPracticeTest {

    /** A logged-in student on the question-bank tab of 初级会计 实务. */
    static Device onQuestionBank(String name, String user) {
        Device device = PasswordLoginTest.loggedIn(name, user, "123456");
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:text=题库");
        return device;
    }

    static int rows(String table, String uid) {
        return QuestionBankHandler.count(BackendServer.get().store, table, "uid", uid);
    }

    static String field(String table, String uid, String field) {
        return AccountHandler.field(BackendServer.get().store, table, "uid", uid, field);
    }

    @Test
    public void aChapterIsPractisedHandedInAndReported() {
        Device device = onQuestionBank("qb-chapter", "13800000081");
        device.step("tap:text=第一章 会计概述");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("会计的基本职能是（ ）。"));

        device.step("tap:text=核算与监督");
        assertTrue(device.screenText().contains("回答正确"));

        device.step("tap:id/title_select_question_btn");
        assertTrue(device.screenText().contains("还有4题未做"));
        device.step("tap:id/answer_card_hand_in");
        assertEquals("com.prisavan.question.ReportActNew", device.top().getClass().getName());
        String report = device.screenText();
        assertTrue(report, report.contains("做对(1)"));
        assertTrue(report, report.contains("做错(0)"));
        assertTrue(report, report.contains("未做(5)"));
        assertTrue(report, report.contains("16.7%"));

        assertEquals(1, rows("qbPapers", "100181"));
        assertEquals("1", field("qbPapers", "100181", "state"));
        assertEquals(0, rows("qbWrong", "100181"));

        // the tab's totals, read on the next start: one answered, all right (its "%" sent encoded, as the tab decodes)
        device.steps("back;relaunch;wait:5000;tap:text=题库");
        String bank = device.screenText();
        assertTrue(bank, bank.contains("100%") && !bank.contains("%25"));
        // the chapters past the second stand below the bottom bar: the page scrolls to them
        device.step("tap:text=第三章 负债验证");
        assertTrue(device.screenText().contains("下列各项中，属于流动负债的是（ ）。"));
    }

    @Test
    public void aSubjectiveAnswerStaysOnItsQuestionWhenItsPageIsBuiltAgain() {
        Device device = onQuestionBank("qb-chapter-subjective", "13800000089");
        device.step("tap:text=第一章 会计概述");
        device.steps("swipe:id/view_pager_question=left;swipe:id/view_pager_question=left;swipe:id/view_pager_question=left");
        device.step("type:id/id_subjective_questions_answer=六类要素");
        // two pages back and one on: the answered page 4 is built again beside page 3
        device.steps("swipe:id/view_pager_question=right;swipe:id/view_pager_question=right;swipe:id/view_pager_question=left");
        device.step("tap:id/title_select_question_btn");
        String card = device.screenText();
        assertTrue(card, card.contains("还有4题未做"));
    }

    @Test
    public void theModuleStripShowsANewModuleList() {
        Device device = onQuestionBank("qb-modules-again", "13800000083");
        RecyclerView strip = (RecyclerView) device.find("id/quesbank_module_rv");
        QuesbankPageAdapter adapter = (QuesbankPageAdapter) strip.getAdapter();
        adapter.setCourses(new ArrayList<>(adapter.courses.subList(0, 1)), adapter.title);
        device.settle();
        String bank = device.screenText();
        assertTrue(bank, bank.contains("智能刷题") && !bank.contains("考点练习"));
    }

    @Test
    public void aWrongAnswerGoesToTheWrongQuestions() {
        Device device = onQuestionBank("qb-chapter-wrong", "13800000082");
        device.step("tap:text=第一章 会计概述");
        device.step("tap:text=预测与决策");
        assertTrue(device.screenText().contains("回答错误"));
        // a wrong answer keeps its page (to show the analysis); the answer is saved when the paper is handed in
        device.step("tap:id/title_select_question_btn");
        device.step("tap:id/answer_card_hand_in");
        assertTrue(device.screenText().contains("做错(1)"));
        assertEquals(1, rows("qbWrong", "100182"));
        assertEquals("q1001", field("qbWrong", "100182", "qid"));
    }

    @Test
    public void aFailedHandInKeepsThePaperClockRunning() {
        Device device = onQuestionBank("qb-chapter-hand-in-failed", "13800000088");
        device.step("tap:text=第一章 会计概述");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        // the hand-in does not get through: the user stays on the paper, whose clock goes on
        BackendServer.get().route("/study/handinpaper", (req, store) -> { throw new IllegalStateException("down"); });
        try {
            device.step("back");
            device.step("tap:text=交卷");
            assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
            TextView time = device.top().findViewById(cn.talnono.R.id.lbl_time);
            String shown = time.getText().toString();
            device.step("wait:3000");
            assertNotEquals(shown, time.getText().toString());
        } finally {
            new QuestionBankHandler().register(BackendServer.get());
        }
    }
}
