package com.prisavan.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 40, wrong questions, favourites and notes: a question answered wrong, marked as a favourite and given a note
 * (an empty note is refused) is found again under 错题本 (by course, then chapter, as a paper of just that question),
 * under the favourites tab the same way, and in the notes list.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WrongAndNotesTest {
    @Test
    public void aMarkedQuestionIsFoundInWrongFavouritesAndNotes() {
        Device device = ChapterPracticeTest.onQuestionBank("qb-wrong", "13800000087");
        device.step("tap:text=第一章 会计概述");
        device.step("tap:text=预测与决策");
        assertTrue(device.screenText().contains("回答错误"));
        device.step("tap:id/title_collect_btn");
        assertEquals("q1001", ChapterPracticeTest.field("qbCollects", "100187", "qid"));

        device.step("tap:id/btn_edit_note");
        assertEquals("com.prisavan.question.NoteEditAct", device.top().getClass().getName());
        device.step("tap:id/id_commit");
        assertTrue(device.screenText().contains("笔记内容不能为空"));
        assertEquals(0, ChapterPracticeTest.rows("qbNotes", "100187"));
        device.step("tap:id/dialog_button_confirm");
        device.step("type:id/edit_text=基本职能是核算与监督");
        device.step("tap:id/id_commit");
        assertTrue(device.screenText().contains("保存成功"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("基本职能是核算与监督"));
        assertEquals("基本职能是核算与监督", ChapterPracticeTest.field("qbNotes", "100187", "content"));

        device.step("tap:id/title_select_question_btn");
        device.step("tap:id/answer_card_hand_in");
        assertEquals("q1001", ChapterPracticeTest.field("qbWrong", "100187", "qid"));
        device.step("back");

        // 错题本: the course with its one wrong question, its chapter, a paper of that question alone
        device.step("swipe:id/quesbank_module_rv=left");
        device.step("tap:text=错题本");
        assertEquals("com.prisavan.activities.WrongTopicsAndCollectionActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("共1道错题"));
        // the course's row counts its wrong questions
        assertTrue(device.screenText(), device.screenText().matches("(?s).*初级会计实务\\s+共\\s+1\\s+道错题\\s+去练习.*"));
        device.step("tap:text=初级会计实务");
        assertEquals("com.prisavan.activities.WrongOrCollectUnitListActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("共1题"));
        device.step("tap:text=第一章 会计概述");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("/1"));
        assertTrue(device.screenText().contains("会计的基本职能是（ ）。"));
        device.step("back");
        device.step("tap:text=下次再做");
        device.step("back");

        // the favourites tab the same way
        device.step("tap:id/collection_ll");
        assertTrue(device.screenText(), device.screenText().contains("初级会计实务"));
        device.step("tap:text=初级会计实务");
        assertEquals("com.prisavan.activities.WrongOrCollectUnitListActivity", device.top().getClass().getName());
        device.step("tap:text=第一章 会计概述");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("/1"));
        device.step("back");
        device.step("tap:text=下次再做");
        device.step("back");
        device.step("back");

        // 我的笔记, on the module strip's second page
        device.step("tap:text=我的笔记");
        assertEquals("com.prisavan.activities.MyNotesActivity", device.top().getClass().getName());
        assertTrue(device.screenText(), device.screenText().contains("第一章 会计概述"));
        device.step("tap:text=第一章 会计概述");
        assertEquals("com.prisavan.question.QuestionAct", device.top().getClass().getName());
        assertTrue(device.screenText().contains("/1"));
        // answered, the question shows its analysis with the note
        device.step("tap:text=核算与监督");
        assertTrue(device.screenText().contains("回答正确"));
        assertTrue(device.screenText().contains("基本职能是核算与监督"));
    }
}
