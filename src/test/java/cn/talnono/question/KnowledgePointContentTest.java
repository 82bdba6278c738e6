/*
 * Drives the question bank's knowledge-point screens on a simulated device and checks both what
 * they show and what the backend store keeps. The first test goes from a chapter's point list to a
 * point's explanation, marks the point, and starts its practice, then checks the mark and the
 * practice paper's question ids kept for user 200745. The second clears the app's course partway
 * and checks that the same taps neither crash nor leave the explanation screen. Both tests start
 * from the shared onQuestionBank helper.
 */
package cn.talnono.question;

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
 * Job 36 in the other version, to its end: a chapter's knowledge points, a point's explanation, the student's mark of
 * it (kept, and shown), and the point's practice: a paper of that point's questions alone.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgePointContentTest {

    @Test
    public void aKnowledgePointIsReadMarkedAndPractised() {
        Device device = cn.talnono.questionnew.MockPaperTest.onQuestionBank("t-point", "13800000745");
        device.step("tap:text=考点精解");
        device.step("tap:text=第一章 会计概述");
        String points = device.screenText();
        assertTrue(points, points.contains("共2节") && points.contains("会计的职能") && points.contains("会计要素"));
        device.step("tap:text=会计的职能");
        assertEquals("cn.talnono.question.KnowledgeExaminationPointAct", device.top().getClass().getName());
        // The explanation opens through the point's study-count label, so the label must still
        // read zero for this tap to find it.
        device.step("tap:text=已学习0次");
        assertEquals("cn.talnono.question.KnowledgePointContentAct", device.top().getClass().getName());
        String content = device.screenText();
        assertTrue(content, content.contains("会计的职能是会计在经济管理中所具有的功能。")
                && content.contains("会计的基本职能是核算和监督"));

        device.step("tap:id/biaoji");
        device.step("tap:id/title_difficulty");
        assertTrue(device.screenText().contains("标记为难点"));
        // The difficulty pick is kept as typevalue "2", together with the point's id kp511.
        assertEquals("2", AccountHandler.field(BackendServer.get().store, "qbKpMarks", "uid", "200745", "typevalue"));
        assertEquals("kp511", AccountHandler.field(BackendServer.get().store, "qbKpMarks", "uid", "200745", "kpid"));
        device.step("tap:id/dialog_button_confirm");

        device.step("tap:id/shuati");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("会计的基本职能是（ ）。"));
        // findFirst takes the user's first stored paper, so the check holds only while this
        // practice is that user's sole paper; the ids must be the point's two questions in this
        // order.
        assertEquals("[\"q1001\",\"q1003\"]", BackendServer.get().store.all("qbPapers").stream()
                .filter(p -> "200745".equals(p.get("uid").getAsString())).findFirst().get().get("qids").toString());
    }

    @Test
    public void withoutACourseTheWrongQuestionPracticeAndTheMarkDoNothing() {
        Device device = cn.talnono.questionnew.MockPaperTest.onQuestionBank("t-point-nocourse", "13800000745");
        device.step("tap:text=考点精解");
        device.step("tap:text=第一章 会计概述");
        device.step("tap:text=会计的职能");
        // The course is cleared after the point's screen is open, so the explanation screen starts
        // without one.
        com.prisavan.App.getInstance().course = null;
        device.step("tap:text=已学习0次");
        device.step("tap:id/cuoti");
        device.step("tap:id/biaoji");
        device.step("tap:id/title_difficulty");
        // The crash must stay null and the explanation screen must stay on top.
        assertEquals(null, device.crash);
        assertEquals("cn.talnono.question.KnowledgePointContentAct", device.top().getClass().getName());
    }
}
