package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import cn.talnono.R;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 15, the study agreement: under the my tab's agreements, a bought course's agreement waits to be signed; the
 * signing form comes filled with what the student signed before, needs an exam date, shows the agreement with the
 * student's details and signs it; it is then listed as signed and opens with the student's details in its text.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgreementTest {
    private static List<JsonObject> signed(String uid) {
        return BackendServer.get().store.where("signedAgreements",
                a -> uid.equals(Store.str(a, "uid")) && "1101".equals(Store.str(a, "courseid")));
    }

    @Test
    public void aBoughtCoursesAgreementIsSignedAndThenListedAsSigned() {
        Device device = PasswordLoginTest.loggedIn("agreement", "13800000702", "123456");
        device.step("tap:text=我的");
        String toSign = device.step("tap:id/my_agreement_ll");
        assertEquals(MyAgreementActivity.class.getName(), device.top().getClass().getName());
        assertTrue(toSign, toSign.contains("初级会计实务（学习协议）"));

        String form = device.step("tap:text=初级会计实务（学习协议）");
        assertEquals(SignAnAgreementActivity.class.getName(), device.top().getClass().getName());
        assertTrue(form, form.contains("周协议") && form.contains("xieyi@example.com") && form.contains("东城区"));
        device.step("tap:id/tv_submit");
        assertEquals("请选择参考时间", PasswordLoginTest.lastToast());
        assertEquals(SignAnAgreementActivity.class.getName(), device.top().getClass().getName());

        device.step("tap:id/rl_time");
        device.step("tap:text=OK");
        device.step("tap:id/tv_submit");
        assertEquals(AgreementDetailsActivity.class.getName(), device.top().getClass().getName());
        assertTrue(signed("200702").isEmpty());
        String courses = device.step("tap:id/sign_agreement_tv");
        assertTrue(courses, courses.contains("初级会计实务"));
        String done = device.step("tap:id/queren_iv");
        assertTrue(done, done.contains("本课程需要签署1个协议"));
        assertEquals(1, signed("200702").size());
        assertEquals("周协议", Store.str(signed("200702").get(0), "linkman"));
        // no time shown yet, the picker starts at the latest exam time (the layout's placeholder "time" had made it the first)
        assertEquals("302", Store.str(signed("200702").get(0), "kaoqi"));

        // confirmed, the student is taken to the study tab
        device.step("tap:id/queren_iv");
        assertEquals(MainActivity.class.getName(), device.top().getClass().getName());
        device.step("tap:text=我的");
        String none = device.step("tap:id/my_agreement_ll");
        assertTrue(none, !none.contains("初级会计实务（学习协议）"));
        String signedList = device.step("tap:id/signed_ll");
        assertTrue(signedList, signedList.contains("初级会计实务（学习协议）"));
        device.step("tap:text=初级会计实务（学习协议）");
        assertEquals(SignAgreementDetailsActivity.class.getName(), device.top().getClass().getName());
        WebView page = device.top().findViewById(R.id.agreement_webview);
        String text = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(text, text.contains("学员周协议（证件号：11010119900101123X，电话：13800000702，邮箱：xieyi@example.com）"));
    }
}
