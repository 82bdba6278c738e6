/*
 * Shows a statement page in a WebView with a loading dialog, and a confirm button that stays
 * locked while a countdown from 60 runs. The countdown task reposts itself through messageHandler
 * once a second and redraws the button each tick. Once unlocked, a click opens a confirmation
 * dialog. Continuing there starts CancleSendYZMAct when the account has a phone number, or else
 * shows a second dialog whose button opens AccountInfoAct.
 */
package cn.talnono.pc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.AccountInfoAct;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;

import java.util.TimerTask;

//风险提示
public class RiskWarningAct extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressDialog loadingDialog3;
    private TextView confirmButton;
    private int countdownSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_risk_warning);
        initViews();
        startCountdown();
    }

    private void initViews() {
                confirmButton = (TextView) findViewById(R.id.confirm_the_cancellation);
        confirmButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // loadingDialog3 is assigned in loadPage right after loadUrl, and the
                    // page-finished callback arrives later, so the dialog exists when this runs.
                    loadingDialog3.dismiss();
                }
            });
            loadPage("https://api.example/Api/statement/logoff.htm");
        }
    }

    private void loadPage(String url) {
        if (webView != null) {
            webView.loadUrl(url);
            // The progress dialog is shown after the load starts, then reload is issued on the
            // same WebView.
            loadingDialog3 = ProgressDialog.show(this, null, "页面加载中，请稍后..");
            webView.reload();
        }
    }

    private void startCountdown() {
        // The first tick is posted at once and decrements before drawing, so starting at 61 makes
        // the button show "(60s)" first. After 60 ticks the value reaches 0 and the button
        // unlocks.
        countdownSeconds = 61;
        messageHandler.post(countdownTask);
    }

    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // The next run is scheduled before the decrement, so the task keeps repeating each
            // second; values at or below 0 all fall into the unlocked branch.
            messageHandler.postDelayed(this, 1000);
            countdownSeconds--;
            updateConfirmButton();
        }
    };

    private void updateConfirmButton() {
        // The same range test decides the locked state in onClick: 1 to 60 means locked, with the
        // remaining seconds in the text.
        if (countdownSeconds > 0&&countdownSeconds<=60) {
            confirmButton.setBackgroundResource(R.drawable.button_circular_unbead);
            confirmButton.setText("已清楚风险，确认注销（" + countdownSeconds + "s）");
        } else {
            confirmButton.setBackgroundResource(R.drawable.button_circular_bead);
            confirmButton.setText("已清楚风险，确认注销");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_the_cancellation) {
            if (countdownSeconds > 0&&countdownSeconds<=60) {
                CustomToast.makeToast(appContext, "请先阅读风险提示", Toast.LENGTH_SHORT).show();
                return;
            }
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        final Dialog dialog = new Dialog(appContext);
        View viewMax = LayoutInflater.from(appContext).inflate(R.layout.act_cancellation_of_remind_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The no-title feature must be requested before setContentView adds content to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, combined with the centred gravity and the transparent,
        // unpadded decor view, let the inflated layout draw without the default dialog frame.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        viewMax.findViewById(R.id.go_on_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An empty or null phone number on the stored account sends the user to the
                // bind-phone dialog instead of the next step.
                if (TextUtils.isEmpty(App.getAccount(appContext).getTel())) {
                    showBoundTelDialog();
                } else {
                    startActivity(new Intent(appContext, CancleSendYZMAct.class));
                }
            }
        });
        viewMax.findViewById(R.id.close_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(viewMax);
        dialog.show();
    }

    private void showBoundTelDialog() {
        final Dialog dialog = new Dialog(appContext);
        View viewMax = LayoutInflater.from(appContext).inflate(R.layout.act_bound_tel_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        viewMax.findViewById(R.id.close_bound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        viewMax.findViewById(R.id.bound_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account info screen is started before the dialog is dismissed.
                startActivity(new Intent(appContext, AccountInfoAct.class));
                dialog.dismiss();
            }
        });
        dialog.setContentView(viewMax);
        dialog.show();
    }
}
