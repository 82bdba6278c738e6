package cn.talnono.questionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import harness.AppRunner;
import harness.Device;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 41 in the other version, subjective scoring: a paper handed in with a subjective answer goes to its scoring;
 * a score above the question's points is refused, one within them is kept on the answer and the report shows it.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectiveScoreTest {

    @Test
    public void aSubjectiveAnswerIsScoredByTheStudent() {
        Device device = MockPaperTest.onQuestionBank("t-subjective", "13800000744");
        // a subjective question takes an answer in the mock tests (QuestionAnswerFragment: learn types 5, 6, 293, 46)
        device.step("tap:text=模拟测试");
        device.step("tap:text=初级会计实务模拟测试（二）");
        assertEquals("cn.talnono.questionnew.QuestionActNew", device.top().getClass().getName());
        device.step("tap:text=我知道了"); // the paper's guide window, shown once, is closed first
        assertTrue(device.screenText().contains("简述会计要素的分类。"));
        device.step("type:id/txt_answer=资产、负债、所有者权益、收入、费用、利润");
        device.step("tap:id/submitbut");
        device.step("tap:id/submit_layout");
        device.step("tap:text=已经完成");
        assertEquals("cn.talnono.questionnew.ScoreSubjectActNew", device.top().getClass().getName());
        String scoring = device.screenText();
        assertTrue(scoring, scoring.contains("简述会计要素的分类。") && scoring.contains("资产、负债、所有者权益、收入、费用、利润"));
        // the question's number over the paper's total, and its full mark, each with its word
        assertTrue(scoring, scoring.matches("(?s).*\\b1\\s+/\\s+1\\b.*本题满分：\\s+5\\.0\\s+分.*"));

        device.step("type:id/score_edit_text=9");
        device.step("tap:id/score_save");
        assertTrue(device.screenText().contains("输入的分值过大"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals(null, answer().get("rating"));
        // a score that is no number is refused on the screen and not sent
        device.step("type:id/score_edit_text=4分");
        device.step("tap:id/score_save");
        assertTrue(device.screenText(), device.screenText().contains("请输入正确的分值"));
        device.step("tap:id/dialog_button_confirm");
        assertEquals(null, answer().get("rating"));

        device.step("type:id/score_edit_text=4");
        device.step("tap:id/score_save");
        assertEquals("cn.talnono.questionnew.ReportActNew", device.top().getClass().getName());
        assertEquals(4.0, answer().get("rating").getAsDouble(), 0);
        assertTrue(device.screenText(), device.screenText().contains("4分"));
    }

    private static JsonObject answer() {
        JsonObject paper = BackendServer.get().store.all("qbPapers").stream()
                .filter(p -> "200744".equals(p.get("uid").getAsString())).findFirst().get();
        assertEquals("1", paper.get("state").getAsString());
        return paper.getAsJsonObject("answers").getAsJsonObject("q1061");
    }
}
