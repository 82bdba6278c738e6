/*
 * Draws a vertical column of the strings handed to setIndexText, each in an equal slice of the
 * height, and maps a touch's y position to a slice. Sliding onto a new slice reports its string to
 * the listener and shows it in the hint TextView; lifting or cancelling clears the highlight and
 * hides the hint. The chosen index is shared between touch handling and drawing, which paints that
 * letter in a highlight colour.
 */
package com.prisavan.utils.SizeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside a sorted list: it draws the letters it is given top to bottom, and
 * touching or sliding over one reports that letter and shows it in the hint view.
 */
public class SideBar extends View {
    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView hintView;
    /**
     * Index of the highlighted letter, -1 while none is touched.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setIndexText(ArrayList<String> letters) {
        // The given list is kept as it is, not copied.
        this.letters = letters == null ? new ArrayList<>() : letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // For example a height of 520 px with 26 letters gives 20 px cells; the text size is 70%
        // of the cell or of the width, whichever is smaller.
        float cell = (float) getHeight() / letters.size();
        paint.setTextSize(Math.min(cell * 0.7f, getWidth() * 0.7f));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399FF") : Color.DKGRAY);
            float x = (getWidth() - paint.measureText(letters.get(i))) / 2;
            // The baseline sits a fifth of a cell above the cell's bottom edge.
            canvas.drawText(letters.get(i), x, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Consumes the touch even with nothing to pick, so it never falls through to views
        // beneath.
        if (letters.isEmpty() || getHeight() == 0) {
            return true;
        }
        // For example y 95 on a 260 px bar with 26 letters gives 9.5, truncated to 9; the cast
        // rounds toward zero, so a point just above the top still yields 0.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < letters.size()) {
            // Reports only when the finger enters a different letter, so sliding within one cell
            // fires once.
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (hintView != null) {
                hintView.setText(letters.get(index));
                hintView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        return true;
    }
}
