package com.prisavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import com.prisavan.loginandregister.PasswordLoginTest;
import harness.AppRunner;
import harness.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 55, request an invoice: the money that may be invoiced is what the user paid (298.00); an empty form is
 * refused on the screen, an amount above what may be invoiced is refused with a dialog; an electronic invoice of
 * 200 is applied for, shows in the records and its detail, and leaves 98.00 to invoice.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceTest {
    @Test
    public void anInvoiceIsAppliedForUpToTheMoneyPaid() {
        Device device = PasswordLoginTest.loggedIn("invoice", "13800000310", "123456");
        device.step("tap:text=我的");
        device.step("tap:id/apply_invoice_ll");
        assertEquals("com.prisavan.activities.InvoiceApplyActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("298.00元"));
        assertTrue(device.onScreen("id/id_personal") && device.onScreen("id/id_commit") && device.onScreen("id/id_invoice_records"));

        device.step("tap:id/id_commit");
        assertEquals("请输入开票金额", PasswordLoginTest.lastToast());

        // the chosen kind of title (企业 at first) is the one marked
        assertTrue(((CompoundButton) device.find("id/id_enterprise")).isChecked());
        device.step("tap:id/id_personal");
        assertTrue(((CompoundButton) device.find("id/id_personal")).isChecked() && !((CompoundButton) device.find("id/id_enterprise")).isChecked());
        device.step("type:id/id_et_money=500");
        device.step("type:id/id_tv_heart_value=张三");
        device.step("type:id/id_et_email=zs@example.com");
        device.step("tap:id/id_commit");
        assertTrue(device.screenText().contains("输入开票金额超出可开票金额"));
        device.step("tap:id/dialog_button_confirm");
        device.step("type:id/id_et_money=.");
        device.step("tap:id/id_commit");
        assertEquals(null, device.crash);
        assertEquals("请输入开票金额", PasswordLoginTest.lastToast());

        device.step("type:id/id_et_money=200");
        device.step("tap:id/id_commit");
        assertEquals("com.prisavan.activities.InvoiceApplySuccessActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("￥200"));
        device.step("back");

        device.step("tap:id/apply_invoice_ll");
        assertTrue(device.screenText().contains("98.00元"));
        device.step("tap:id/id_invoice_records");
        assertEquals("com.prisavan.activities.InvoiceRecordsActivity", device.top().getClass().getName());
        assertTrue(device.screenText().contains("待审核") && device.screenText().contains("电子发票 | 培训费"));
        device.step("tap:text=待审核");
        assertEquals("com.prisavan.activities.InvoiceDetailsActivity", device.top().getClass().getName());
        String detail = device.screenText();
        assertTrue(detail, detail.matches("(?s).*电子发票:\\s+待审核.*发票抬头：\\s+张三.*发票内容：\\s+培训费.*开票金额：\\s+200\\.00\\s+元.*电子邮箱：\\s+zs@example\\.com.*"));
    }
}
