package com.prisavan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import com.prisavan.activities.BuyPreexamEscortActivity;
import com.prisavan.activities.FuLiActivity;
import com.prisavan.activities.PreexamEscortActivity;
import com.prisavan.activities.QuestionEndActivity;
import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home tab of exam 1424 (OptimalFragment). Job 61, the welfare questionnaire: 专属福利 opens the welfare page
 * (the insurance package's price and crossed-out price), whose buy button leads into the insurance questionnaire;
 * its eight pages are answered and sent, the answers are stored and the end screen shows the adviser who takes them up. Job 62, pre-exam escort: the tab's banner names the
 * escort page (a server-chosen page by class name) with a course, and the escort page hands the course on to the
 * escort purchase.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptimalHomeTest {
    @Test
    public void theWelfareQuestionnaireIsSentAndTheAdviserShown() {
        Device device = PasswordLoginTest.loggedIn("welfare", "13800000980", "123456");
        String welfare = device.step("tap:text=专属福利");
        assertEquals(FuLiActivity.class.getName(), device.top().getClass().getName());
        assertTrue(welfare, welfare.contains("\n  99\n") && welfare.contains("\n  199\n"));
        device.step("tap:id/tv_buy");
        device.step("tap:id/startquestionnaire");
        assertEquals(QuestionnaireActivity.class.getName(), device.top().getClass().getName());

        device.step("type:id/nameid=王福利");
        device.step("tap:text=女士");
        String page = device.step("tap:id/nextstep");
        assertTrue(page, page.contains("2/8"));
        device.step("tap:text=配偶");
        for (int n = 3; n <= 8; n++) {
            page = device.step("tap:id/btn_confirm");
            assertTrue(page, page.contains(n + "/8"));
        }
        device.step("tap:text=医疗保障");
        String end = device.step("tap:id/btn_confirm");
        assertEquals(QuestionEndActivity.class.getName(), device.top().getClass().getName());
        assertTrue(end, end.contains("王老师") && end.contains("400-000-0000"));

        List<JsonObject> stored = BackendServer.get().store.where("insuranceAnswers", a -> "200980".equals(Store.str(a, "uid")));
        assertEquals(1, stored.size());
        assertEquals("王福利", Store.str(stored.get(0), "name"));
        // a ticked box's word is the answer sent
        assertEquals("女士", Store.str(stored.get(0), "sex"));
        assertEquals("医疗保障", Store.str(stored.get(0), "intention"));
    }

    @Test
    public void theBannerOpensThePreexamEscortWithItsCourse() {
        Device device = PasswordLoginTest.loggedIn("preexam-escort", "13800000981", "123456");
        // the home scrolls: its last item 客服 (under the bottom bar before) shows the service number
        assertTrue(device.step("tap:id/customer_service_iv").contains("拨打电话"));
        device.step("tap:id/close_iv");
        // the banner pager takes a touch that does not move as a tap on its page
        device.step("tap:id/loop_pager");
        assertEquals(PreexamEscortActivity.class.getName(), device.top().getClass().getName());

        device.step("tap:id/enter_the_question_tv");
        assertEquals(BuyPreexamEscortActivity.class.getName(), device.top().getClass().getName());
        assertEquals("14241", ((BuyPreexamEscortActivity) device.top()).courseId);
    }

    @Test
    public void theQuestionnaireGoesBackThroughItsPages() {
        Device device = PasswordLoginTest.loggedIn("welfare-back", "13800000980", "123456");
        device.step("tap:text=专属福利");
        device.step("tap:id/tv_buy");
        device.step("tap:id/startquestionnaire");
        device.step("type:id/nameid=王福利");
        device.step("tap:id/nextstep");
        for (int n = 3; n <= 7; n++) {
            device.step("tap:id/btn_confirm");
        }
        // the pages left behind are built again as the user steps back to them
        String page = "";
        for (int n = 6; n >= 3; n--) {
            page = device.step("tap:id/stepback");
            assertTrue(page, page.contains(n + "/8"));
        }
        assertEquals(QuestionnaireActivity.class.getName(), device.top().getClass().getName());
    }

    @Test
    public void theEscortSubjectsStayAsTickedAfterTheAgreement() {
        Device device = PasswordLoginTest.loggedIn("escort-ticks", "13800000981", "123456");
        device.step("tap:id/loop_pager");
        device.step("tap:id/enter_the_question_tv");
        assertEquals(BuyPreexamEscortActivity.class.getName(), device.top().getClass().getName());
        // the first subject starts ticked; the user unticks it, reads the agreement and comes back
        device.step("tap:id/preexam_name");
        assertFalse(((CheckBox) device.find("id/preexam_check")).isChecked());
        device.step("tap:id/single_family_agreement");
        device.step("back");
        assertEquals(BuyPreexamEscortActivity.class.getName(), device.top().getClass().getName());
        assertFalse(((CheckBox) device.find("id/preexam_check")).isChecked());
    }

    @Test
    public void theBannersTurnByThemselves() {
        JsonObject second = BackendServer.get().store.find("ads", "id", "505").deepCopy();
        second.addProperty("id", "506");
        second.addProperty("title", "考前冲刺");
        BackendServer.get().store.add("ads", second);
        try {
            Device device = PasswordLoginTest.loggedIn("banner-turns", "13800000940", "123456");
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("id/loop_pager");
            int shown = pager.getCurrentItem();
            device.step("wait:3500");
            assertTrue(pager.getCurrentItem() != shown);
        } finally {
            BackendServer.get().store.remove("ads", a -> "506".equals(Store.str(a, "id")));
        }
    }
}
