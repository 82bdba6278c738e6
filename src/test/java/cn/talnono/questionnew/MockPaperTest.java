package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import backend.QuestionBankHandler;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 35, 41, 37 and 36 in the other version: from its main screen the question bank lists the course's practice kinds;
 * a mock test is taken as an exam (each answer moves on, the last opens the answer card), handed in, graded against
 * the key in the backend and reported with its right and wrong counts; a wrong answer is kept in the wrong questions.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockPaperTest {

    /** A seed user logged in on the other version's login screen, exam picked, on its question bank. */
    public static Device onQuestionBank(String name, String user) {
        Device device = cn.talnono.account.LoginActTest.loginScreen(name);
        cn.talnono.account.LoginActTest.logIn(device, user, "talnono1");
        device.step("tap:text=初级会计职称");
        assertEquals("cn.talnono.main.MainAct", device.top().getClass().getName());
        if (device.find("id/dialog_button_confirm") != null) device.step("tap:id/dialog_button_confirm");
        device.step("tap:id/txt_question_bank");
        assertEquals("cn.talnono.main.TestBaseManagementAct", device.top().getClass().getName());
        return device;
    }

    /** The grid's number circles stand in a row, each digit in its circle's middle and readable on it. */
    static void circlesInARow(android.view.View grid) {
        android.view.ViewGroup cells = (android.view.ViewGroup) grid;
        int[] first = new int[2], second = new int[2];
        cells.getChildAt(0).getLocationOnScreen(first);
        cells.getChildAt(1).getLocationOnScreen(second);
        assertTrue(first[1] == second[1] && second[0] >= first[0] + cells.getChildAt(0).getWidth());
        for (int i = 0; i < cells.getChildCount(); i++) {
            android.widget.TextView number = cells.getChildAt(i).findViewById(cn.talnono.R.id.ItemText);
            android.text.Layout line = number.getLayout();
            assertEquals(number.getWidth() / 2f, number.getTotalPaddingLeft() + (line.getLineLeft(0) + line.getLineRight(0)) / 2, 2f);
            int fill = ((android.graphics.drawable.GradientDrawable) number.getBackground()).getColor().getDefaultColor();
            double text = android.graphics.Color.luminance(number.getCurrentTextColor()), back = android.graphics.Color.luminance(fill);
            assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 3);
        }
    }

    static String field(String table, String uid, String field) {
        return AccountHandler.field(BackendServer.get().store, table, "uid", uid, field);
    }

    @Test
    public void aMockTestIsTakenHandedInAndReported() {
        Device device = onQuestionBank("t-mock", "13800000411");
        String kinds = device.screenText();
        assertTrue(kinds, kinds.contains("模拟测试") && kinds.contains("历年真题") && kinds.contains("月度考试"));

        device.step("tap:text=模拟测试");
        assertEquals("cn.talnono.questionnew.SelectUnitActNew", device.top().getClass().getName());
        device.step("tap:text=初级会计实务模拟测试（一）");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("会计核算的最终环节是（ ）。"));

        device.step("tap:text=我知道了"); // the paper's guide window, shown once, is closed first
        // an option is tapped by its letter (its text is a link view of its own): 报告, then 错误
        device.step("tap:text=D");
        device.step("tap:text=B");
        assertEquals("cn.talnono.questionnew.QuestionSelectActNew", device.top().getClass().getName());
        circlesInARow(device.find("id/select_grid_view")); // they stood in one column, digits at the left, white on light green
        device.step("tap:id/submit_layout");
        device.step("tap:text=已经完成");
        assertEquals("cn.talnono.questionnew.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("答对1道 错误1道"));
        circlesInARow(device.find("id/reportGridView"));

        assertEquals("1", field("qbPapers", "100411", "state"));
        assertEquals("q1052", field("qbWrong", "100411", "qid"));
        assertEquals(1, QuestionBankHandler.count(BackendServer.get().store, "qbWrong", "uid", "100411"));
    }

    /** Job 37: the month's exam is taken once; handed in, the list shows its score instead of a new attempt. */
    @Test
    public void theMonthlyExamIsTakenOnceThenReported() {
        Device device = onQuestionBank("t-monthly", "13800000412");
        device.step("tap:text=月度考试");
        assertEquals("cn.talnono.questionnew.MonthlyExamAct", device.top().getClass().getName());
        device.step("tap:text=去答题");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        device.step("tap:text=我知道了"); // the paper's guide window, shown once, is closed first
        device.step("tap:text=B"); // 持续经营
        device.step("tap:id/submit_layout");
        assertTrue(device.screenText().contains("确认交卷？"));
        device.step("tap:text=确定");
        assertEquals("cn.talnono.questionnew.ReportActNew", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("答对1道 错误0道"));

        device.step("back");
        assertEquals("cn.talnono.questionnew.MonthlyExamAct", device.top().getClass().getName());
        String list = device.screenText();
        assertTrue(list, list.contains("100分") && !list.contains("去答题"));
        assertEquals(1, QuestionBankHandler.count(BackendServer.get().store, "qbPapers", "uid", "100412"));
    }

    /** Job 36: the knowledge-point practice lists the chapters that have points; a chapter's test is its paper. */
    @Test
    public void aChaptersKnowledgePointsArePractised() {
        Device device = onQuestionBank("t-knowledge", "13800000415");
        device.step("tap:text=考点精解");
        assertEquals("cn.talnono.question.KnowledgePointUnitAct", device.top().getClass().getName());
        String chapters = device.screenText();
        assertTrue(chapters, chapters.contains("第一章 会计概述") && chapters.contains("第二章 资产"));
        device.step("tap:text=第一章 会计概述");
        assertEquals("cn.talnono.question.KnowledgePointUnitSectionAct", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("2个考点"));
        device.step("tap:id/text_unit_test");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("会计的基本职能是（ ）。"));
        assertEquals("5101", field("qbPapers", "100415", "unitid"));
    }
}
