package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.AccountHandler;
import backend.BackendServer;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 7, switch the exam: from the exam picker, which the exam home's title opens, the logged-in student picks another
 * exam; the backend keeps it as the student's exam and the main screen comes back for it; the class tab's title switches between the exams the
 * student has bought (one bought exam has nothing to switch to). The exam date is changed from the class tab's
 * question bank, where the pre-exam papers wait for it: once, with the code texted to the student.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchExamTest {
    @Test
    public void anotherExamIsChosenAndKept() {
        Device device = PasswordLoginTest.loggedIn("switch-exam", "13800000007", "123456");
        // the exam home's title (exam 1424's) opens the exam picker
        device.step("tap:id/title_tv");
        int before = device.started.size();
        device.step("tap:text=中级会计");
        assertTrue(device.started.subList(before, device.started.size()).contains("com.prisavan.activities.MainActivity"));
        assertTrue(AccountHandler.field(BackendServer.get().store, "users", "tel", "13800000007", "interest")
                .contains("\"categoryId\":\"12\""));
        // each of its tabs holds an icon: 学习 and 我的 the app's own, 选课 the one the exam names (the backend serves it)
        androidx.recyclerview.widget.RecyclerView bar = (androidx.recyclerview.widget.RecyclerView) device.find("id/mainbar_rv");
        assertEquals(3, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertTrue(i + "", ((android.widget.ImageView) bar.getChildAt(i).findViewById(cn.talnono.R.id.main_mybar_iv)).getDrawable() != null);
        }
    }

    @Test
    public void theQuestionBankTabSwitchesItsSubject() {
        Device device = PasswordLoginTest.loggedIn("qb-switch", "13800000081", "123456");
        device.step("tap:text=题库");
        // the tab's subject and its 切换 head the tab
        assertTrue(device.screenText(), device.onScreen("id/switch_exam") && device.screenText().contains("实务"));
        device.step("tap:id/switch_exam_rl");
        assertEquals("com.prisavan.activities.ChooseStudySubjectActivity", device.top().getClass().getName());
        String bank = device.step("tap:text=经济法基础");
        assertTrue(bank, bank.contains("经济法") && bank.contains("第一章 总论"));
    }

    @Test
    public void theCategoryPickerOpensTheTappedExam() {
        Device device = PasswordLoginTest.loggedIn("switch-exam-two", "13800000007", "123456");
        device.step("open:com.prisavan.activities.SelectExaminTwoActivity");
        device.step("tap:text=二建");
        assertEquals("com.prisavan.activities.MainActivity", device.top().getClass().getName());
        assertEquals("21", device.top().getIntent().getStringExtra("examinid"));
    }

    @Test
    public void theClassTabSwitchesBetweenTheBoughtExams() {
        Device device = PasswordLoginTest.loggedIn("class-exams", "13800000017", "123456");
        device.step("tap:text=班级");
        String popup = device.step("tap:id/title_bar_name");
        assertTrue(popup, popup.contains("中级会计职称"));
        String exam = device.step("tap:text=中级会计职称");
        assertTrue(exam, exam.contains("中级会计职称  <id/title_bar_name>") && exam.contains("财管"));
    }

    @Test
    public void theExamDateIsChangedOnceFromThePreExamPapers() {
        Device device = PasswordLoginTest.loggedIn("change-exam-date", "13800000005", "123456");
        device.step("tap:text=班级");
        device.step("tap:id/class_study_do_exercise");
        String closed = device.step("tap:text=考前押题");
        assertTrue(closed, closed.contains("考前押题在您当次考试前20天推出"));
        device.step("tap:text=修改考期");
        assertEquals("com.prisavan.activities.ChangeTimeActivity", device.top().getClass().getName());
        device.step("tap:id/layoutSignIn_act_change_time");
        device.step("tap:text=是");
        device.step("tap:id/btnClose_layout_dialog_choice");
        device.step("tap:id/layoutTime_act_change_time");
        device.step("tap:text=2027年9月");
        device.step("tap:id/btnClose_layout_dialog_choice");
        device.step("tap:id/btnSure_act_change_time");
        assertEquals("com.prisavan.activities.ValidateCodeActivity", device.top().getClass().getName());
        device.step("tap:id/btnValidate_act_sms_verification");
        device.step("type:id/etCode_act_sms_verification=" + AccountHandler.smsCode(BackendServer.get().store, "13800000005"));
        String done = device.step("tap:id/btnSure_act_sms_verification");
        assertTrue(done, done.contains("更换考期成功"));
        assertEquals("202709", AccountHandler.field(BackendServer.get().store, "userExamSessions", "uid", "100105", "kaoqi"));

        // changed once: the pre-exam papers no longer offer another change
        device.step("tap:id/dialog_button_confirm");
        device.step("tap:text=考前押题");
        String again = device.step("tap:text=修改考期");
        assertTrue(again, again.contains("您已更换过考期了"));
    }
}
