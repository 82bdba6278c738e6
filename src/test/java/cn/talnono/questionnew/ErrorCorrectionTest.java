package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.QuestionBankHandler;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 42 in the other version: the paper's menu reports an error in the question shown; the report needs a kind
 * (the backend's kinds, its range defaulting to the first of the backend's ranges) and is kept for the question.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorCorrectionTest {

    @Test
    public void anErrorInAQuestionIsReported() {
        Device device = MockPaperTest.onQuestionBank("t-correction", "13800000741");
        device.step("tap:text=模拟测试");
        device.step("tap:text=初级会计实务模拟测试（一）");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        device.step("tap:text=我知道了"); // the paper's guide window, shown once, is closed first
        device.step("tap:id/btn_question_menu");
        device.step("tap:text=纠正错误");
        String dialog = device.screenText();
        assertTrue(dialog, dialog.contains("答案有误") && dialog.contains("解析有误") && dialog.contains("本题"));

        device.step("type:id/content_edit=答案应为B");
        device.step("tap:id/commit");
        assertEquals("请选择纠错类型", com.prisavan.loginandregister.PasswordLoginTest.lastToast());
        assertEquals(0, QuestionBankHandler.count(BackendServer.get().store, "qbCorrections", "uid", "200741"));

        // a kind picked, taken back and picked again is the kind reported
        device.step("tap:text=答案有误");
        device.step("tap:text=答案有误");
        device.step("tap:text=答案有误");
        device.step("tap:id/commit");
        assertEquals("q1051", MockPaperTest.field("qbCorrections", "200741", "qid"));
        assertEquals("答案有误", MockPaperTest.field("qbCorrections", "200741", "type"));
        assertEquals("本题", MockPaperTest.field("qbCorrections", "200741", "range"));
        assertEquals("答案应为B", MockPaperTest.field("qbCorrections", "200741", "content"));
        assertTrue(device.find("id/commit") == null);
    }
}
