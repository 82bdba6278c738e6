/*
 * Text view that reapplies a fixed extra line spacing each time its text changes, through a
 * watcher that every constructor attaches. Text given in layout XML is set inside the super
 * constructor before the watcher exists, so that first text does not trigger it.
 */
package cn.talnono.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoLineSpaceTextView extends TextView {

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Adds 9 pixels between lines with a multiplier of 1.0, so lines sit one line height
            // plus 9 px apart.
            setLineSpacing(9, 1.0f);
        }
    };

    public AutoLineSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addWatcher();
    }

    public AutoLineSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addWatcher();
    }

    public AutoLineSpaceTextView(Context context) {
        super(context);
        addWatcher();
    }

    private void addWatcher() {
        addTextChangedListener(textWatcher);
    }
}
