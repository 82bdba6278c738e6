/*
 * Follows the rating path offered on leaving the lectures and checks the courseEvaluations rows of
 * uid 200832 in the backend store after each submit. The ratings helper filters the store by uid,
 * so the row count shows whether a submit sent anything and whether a second exit added a row.
 */
package cn.talnono.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import backend.BackendServer;
import backend.Store;
import cn.talnono.account.LoginActTest;
import com.google.gson.JsonObject;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 24 in the other version: leaving the textbook lectures (home tab 视频 → 国家教材精讲, {@code tvnew.TvAct}) offers
 * to rate the lesson; the rating screen sends each part's score (stars × 2) and the comment, which the backend keeps;
 * once rated, leaving the lectures again offers no rating.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEvaluationTest {

    /**
     * Returns every courseEvaluations row whose uid field equals the given uid; the list is empty
     * when none match.
     */
    private static List<JsonObject> ratings(String uid) {
        return BackendServer.get().store.where("courseEvaluations", r -> uid.equals(Store.str(r, "uid")));
    }

    private static void lectures(Device device) {
        device.step("tap:id/txt_video");
        device.step("tap:text=国家教材精讲");
        assertEquals("cn.talnono.tvnew.TvAct", device.top().getClass().getName());
    }

    @Test
    public void leavingTheLecturesOffersTheRatingWhichIsKeptOnce() {
        Device device = LoginActTest.onMainScreen("t-rate", "13800000832", "sweep32");
        lectures(device);
        // Leaving the lectures brings up the rating prompt, whose button opens the rating screen.
        device.step("back");
        device.step("tap:id/evaluate_evaluate");
        assertEquals("cn.talnono.ask.VideoEvaluationAct", device.top().getClass().getName());

        // Submitting with nothing rated is refused: the screen stays, no row is stored, and the
        // dialog that appears is dismissed.
        device.step("tap:id/submit_layout");
        assertEquals("cn.talnono.ask.VideoEvaluationAct", device.top().getClass().getName());
        assertTrue(ratings("200832").isEmpty());
        device.step("tap:id/dialog_button_confirm");

        // Four bars are each set to 4 stars, which are stored as 4 × 2 = 8.
        for (String bar : new String[]{"star1", "star2", "star3", "star5"}) device.step("rate:id/" + bar + "=4");
        device.step("type:id/act_grade_edit=讲得清楚");
        device.step("tap:id/submit_layout");
        List<JsonObject> rows = ratings("200832");
        assertEquals(1, rows.size());
        // The stored value joins the four part scores and the comment with "|", in bar order.
        assertEquals("8|8|8|8|讲得清楚", Store.str(rows.get(0), "evaluation"));
        // The module recorded for these lectures is "14".
        assertEquals("14", Store.str(rows.get(0), "module"));

        assertTrue(device.screenText().contains("提交成功"));
        device.step("tap:id/dialog_button_confirm");
        // Confirming the success dialog returns to the video list, not to the lectures.
        assertEquals("cn.talnono.main.VideoListAct", device.top().getClass().getName());

        device.step("tap:text=国家教材精讲");
        assertEquals("cn.talnono.tvnew.TvAct", device.top().getClass().getName());
        device.step("back");
        // A second exit shows no rating prompt, and the row count stays at 1.
        assertNull(device.find("id/evaluate_evaluate"));
        assertEquals("cn.talnono.main.VideoListAct", device.top().getClass().getName());
        assertEquals(1, ratings("200832").size());
    }
}
