/*
 * Follows user 200743 from an empty wrong-question list, through a chapter test answered wrong
 * with a note added to that question, to handing the paper in, and back to the wrong-question
 * list, where the chapter's paper now holds the missed question. The qbNotes and qbWrong tables
 * are checked at each step. The order is needed: the list is confirmed empty first so that the
 * chapter found at the end comes only from this test's wrong answer.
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
 * Job 40 in the other version: a question answered wrong in a chapter's test gets a note (an empty one refused); the
 * question bank's 我的错题 then lists that chapter, and its paper is the wrong question.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WrongAndNoteTest {

    @Test
    public void aWrongQuestionIsNotedAndPractisedAgain() {
        Device device = cn.talnono.questionnew.MockPaperTest.onQuestionBank("t-wrong-note", "13800000743");
        device.step("tap:text=我的错题");
        assertEquals("cn.talnono.question.SelectUnitAct", device.top().getClass().getName());
        // The empty list shows this in a dialog, and confirming it goes back to the question
        // bank's menu.
        assertTrue(device.screenText().contains("暂无试题"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("cn.talnono.main.TestBaseManagementAct", device.top().getClass().getName());

        device.step("tap:text=考点精解");
        device.step("tap:text=第一章 会计概述");
        device.step("tap:id/text_unit_test");
        device.step("tap:text=我知道了"); // the paper's guide window, shown once, is closed first
        // B is a wrong answer to q1001; this wrong answer is what later puts q1001 into qbWrong.
        device.step("tap:text=B"); // 预测与决策
        device.step("tap:id/btn_edit_note");
        assertEquals("cn.talnono.questionnew.NoteEditAct", device.top().getClass().getName());
        device.step("tap:id/title_bar_ok_btn");
        // A save with an empty note is refused, and its dialog has to be confirmed before any text
        // can be typed.
        assertTrue(device.screenText().contains("笔记内容不能为空"));
        device.step("tap:id/dialog_button_confirm");
        device.step("type:id/edit_text=职能是核算和监督");
        device.step("tap:id/title_bar_ok_btn");
        // The note is kept against the question on screen, q1001.
        assertEquals("职能是核算和监督", AccountHandler.field(BackendServer.get().store, "qbNotes", "uid", "200743", "content"));
        assertEquals("q1001", AccountHandler.field(BackendServer.get().store, "qbNotes", "uid", "200743", "qid"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("职能是核算和监督"));
        // leaving the paper hands it in (the wrong answer is kept) and shows its report
        device.step("back");
        assertTrue(device.screenText().contains("您即将退出本次学习？"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("cn.talnono.questionnew.ReportActNew", device.top().getClass().getName());
        assertEquals("q1001", AccountHandler.field(BackendServer.get().store, "qbWrong", "uid", "200743", "qid"));
        // Unwinds the report back to the question bank, confirming any dialog and otherwise
        // pressing back, for at most 8 steps; if the bank is not reached, the next tap fails.
        for (int i = 0; i < 8 && !device.top().getClass().getSimpleName().equals("TestBaseManagementAct"); i++) {
            device.step(device.find("id/dialog_button_confirm") != null ? "tap:id/dialog_button_confirm" : "back");
        }
        device.step("tap:text=我的错题");
        assertEquals("cn.talnono.question.SelectUnitAct", device.top().getClass().getName());
        // The chapter is now listed, and tapping it opens a paper that holds the wrong question.
        device.step("tap:text=第一章 会计概述");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        assertTrue(device.screenText().contains("会计的基本职能是（ ）。"));
    }
}
