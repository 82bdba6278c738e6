/*
 * Dialog offering two practice modes. Each tap reports a type code to a TypeChosenListener and can
 * store the choice in per-user preferences. The view is built in the constructor, and the dialog
 * closes after either choice, on a touch outside it, or on back.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;

import app.util.PrefsStore;

/**
 * 选择类型对话框
 */
public class TypeChooseDialog extends Dialog {
    public Context context;
    public LayoutInflater inflater;
    public TypeChosenListener listener;
    public PrefsStore prefs;

    public TypeChooseDialog(Context context) {
        super(context, R.style.AlertDialog);
        this.context = context;
        // The preferences file is named after the logged-in account's uid, so the stored choice is
        // kept per user.
        prefs = new PrefsStore(this.context, "user_" + App.loadAccount(this.context).getUid(), 0);
        initView();
    }

    public final void initView() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_brushtypechoose, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(view);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_cheeck);
        TextView nexttxt = (TextView) view.findViewById(R.id.next_txt);
        TextView zhinengtxt = (TextView) view.findViewById(R.id.zhineng_txt);
        view.findViewById(R.id.lyt_choose_order).setOnClickListener(new View.OnClickListener() { // 顺序练习
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 1 is reported first; "isorder" is set to "1" only when the check box is
                    // checked and a listener is set, and commit writes the value synchronously.
                    listener.onChosen(1);
                    if (checkBox.isChecked()) {
                        prefs.edit().putString("isorder","1").commit();
                    }
                }
                dismiss();
            }
        });
        view.findViewById(R.id.lyt_choose_brush).setOnClickListener(new View.OnClickListener() { // 刷专业题
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 2 works like the order option but stores "0" under the same key, so a
                    // later checked choice overwrites an earlier one.
                    listener.onChosen(2);
                    if (checkBox.isChecked()) {
                        prefs.edit().putString("isorder","0").commit();
                    }
                }
                // Dismiss runs even when no listener is set, so the dialog closes on either
                // choice.
                dismiss();
            }
        });
    }

    public interface TypeChosenListener {

        void onChosen(int type); // 1.顺序练习  2.刷专业题
    }

    public void setListener(TypeChosenListener listener) {
        this.listener = listener;
    }
}
