package cn.talnono.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

/**
 * Text dialog of the other version's screens: a title and a message over BaseDialog's buttons; an empty title or
 * message is hidden. Written from its callers (BaseActivity, MessageDialogBuilder).
 */
public class MessageDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        View view = getInflater().inflate(R.layout.com_textdialog_layout, null);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        messageView = (TextView) view.findViewById(R.id.message_tv);
        titleView.setVisibility(View.GONE);
        addContentView(view, null);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message, int gravity) {
        messageView.setText(message);
        messageView.setGravity(gravity);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * A button's listener: which is 0 for the confirm button, 1 for the cancel button.
     */
    public interface ButtonClickListener {
        void onButtonClick(int which, View view);
    }
}
