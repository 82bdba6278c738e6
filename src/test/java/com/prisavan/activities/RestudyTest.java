package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 57, restudy an expired course: under my VIP courses' expired tab, a course whose agreement was signed offers
 * to apply again; the form starts from the agreement's signer and exam date, needs the exam site, the next exam and
 * the exam account; one missing is refused and nothing is sent. Filled in, the application is sent and stored, and the
 * course's page then shows it awaiting review, and refuses to open the form again.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestudyTest {
    private static List<JsonObject> applications(String uid) {
        return BackendServer.get().store.where("restudyApplications", a -> uid.equals(Store.str(a, "uid")));
    }

    @Test
    public void anExpiredCourseIsAppliedForAgain() {
        Device device = PasswordLoginTest.loggedIn("restudy", "13800000704", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/my_vip");
        String expired = device.step("tap:id/lbl_MyCourseExpired");
        assertTrue(expired, expired.contains("初级会计实务-初级会计实务精讲班"));
        String course = device.step("tap:text=申请重学");
        assertEquals(MyCourseAvailableActivity.class.getName(), device.top().getClass().getName());
        assertTrue(course, course.contains("已签署"));

        String form = device.step("tap:id/act_course_available_start");
        assertEquals(SubmitRestudyInfoActivity.class.getName(), device.top().getClass().getName());
        // from the agreement: the signer, the id card and the exam date chosen there
        assertTrue(form, form.contains("吴重学") && form.contains("110101199001017045") && form.contains("2027-05-15"));
        String refused = device.step("tap:id/act_submit_restudy_info_btn");
        assertTrue(refused, refused.contains("必填项不能为空!"));
        device.step("tap:id/dialog_button_confirm");
        assertTrue(applications("200704").isEmpty());

        device.step("tap:id/act_submit_restudy_info_adress");
        assertEquals(SelectProvinceActivity.class.getName(), device.top().getClass().getName());
        String site = device.step("tap:text=北京");
        assertEquals(SubmitRestudyInfoActivity.class.getName(), device.top().getClass().getName());
        assertTrue(site, site.contains("北京"));
        String picker = device.step("tap:id/act_submit_restudy_info_nexttime");
        assertTrue(picker, picker.contains("2027年9月"));
        device.step("tap:text=2027年9月");
        device.step("type:id/act_submit_restudy_info_account=kj2027");
        device.step("type:id/act_submit_restudy_info_pwd=kj123456");
        String sent = device.step("tap:id/act_submit_restudy_info_btn");
        assertTrue(sent, sent.contains("重学申请已提交"));
        device.step("tap:id/dialog_button_confirm");
        List<JsonObject> sentApps = applications("200704");
        assertEquals(1, sentApps.size());
        assertEquals("2027年9月", Store.str(sentApps.get(0), "nextexamtime"));
        assertEquals("北京", Store.str(sentApps.get(0), "examarea"));

        device.step("tap:id/lbl_MyCourseExpired");
        String state = device.step("tap:text=申请重学");
        assertEquals(MyCourseAvailableActivity.class.getName(), device.top().getClass().getName());
        assertTrue(state, state.contains("等待审核"));
        String again = device.step("tap:id/act_course_available_start");
        assertTrue(again, again.contains("您的申请正在审核"));
        assertEquals(1, applications("200704").size());
    }
}
