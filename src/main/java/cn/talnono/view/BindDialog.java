package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

/**
 * Told when a withdrawal finds no WeChat account bound to take the money: the user binds WeChat first.
 * Written from its caller (WithDrawal).
 */
public class BindDialog extends Dialog {

    public BindDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_bind);
        ((TextView) findViewById(R.id.bind_message)).setText("提现需先绑定微信，请绑定微信后再提现");
        TextView confirm = (TextView) findViewById(R.id.bind_confirm);
        confirm.setText("我知道了");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
