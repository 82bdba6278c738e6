/*
 * Keeps a pixel scroll position in which row i is centred at i times the row height, draws the
 * rows around it, and turns touches into changes of that position. A release runs a fling only to
 * learn where it would stop, then animates to the nearest whole row with the Scroller.
 * computeScroll feeds the Scroller's position back and, when the animation finishes, settle snaps
 * exactly onto a row and reports a changed index. Setters that change the row height also reset
 * the position from selectedIndex, so the chosen row stays centred.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows for the picker dialogs: offset rows show above and below the selected one,
 * which sits between two divider lines in the selected colour. Dragging or flinging turns the
 * wheel; it settles on the nearest row and tells the listener. With cycling enabled the rows
 * repeat endlessly, otherwise the wheel stops at both ends.
 */
public class WheelView extends View {

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnItemSelectListener listener;
    private DividerConfig dividerConfig = new DividerConfig();
    /**
     * The row height is the text size times this value.
     */
    private float lineSpaceMultiplier = 2.0f;
    /**
     * A negative value means the text size is used as the horizontal padding.
     */
    private int textPadding = -1;
    private float textSizePx;
    private int normalColor = 0xFFBBBBBB;
    private int selectedColor = 0xFF0288CE;
    /**
     * Rows shown on each side of the selected one; never less than 1.
     */
    private int offset = 3;
    /**
     * true stops the wheel at both ends; false wraps around.
     */
    private boolean cycleDisable = true;
    private boolean textSizeAutoFit = true;
    private boolean useWeight = true;
    /** Scroll position in pixels; row i is centred when scrollPos == i * itemHeight. */
    private float scrollPos = 0;
    private float lastY;
    private int selectedIndex = 0;

    public WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        // 16 sp converted to px.
        textSizePx = 16 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
        // Recomputes the position for the new row height so the selected row remains centred.
        scrollPos = selectedIndex * itemHeight();
        requestLayout();
    }

    public void setTextPadding(int padding) {
        textPadding = padding;
        requestLayout();
    }

    public void setTextSize(float sp) {
        textSizePx = sp * getResources().getDisplayMetrics().scaledDensity;
        scrollPos = selectedIndex * itemHeight();
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config == null ? new DividerConfig() : config;
        invalidate();
    }

    public void setOffset(int offset) {
        // Values under 1 become 1.
        this.offset = Math.max(1, offset);
        requestLayout();
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setTextSizeAutoFit(boolean autoFit) {
        textSizeAutoFit = autoFit;
        invalidate();
    }

    public void setItems(List<String> list, int index) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The index is clamped into the list: for example 10 with 5 items becomes 4, and an empty
        // list gives 0.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        scrollPos = selectedIndex * itemHeight();
        requestLayout();
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // For example 16 sp at a scaled density of 2 is 32 px, and times 2.0 gives 64 px rows.
        return textSizePx * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSizePx);
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, paint.measureText(item));
        }
        // The default padding on each side equals the text size.
        int pad = textPadding < 0 ? (int) (textSizePx) : textPadding;
        int width = resolveSize((int) widest + pad * 2, widthMeasureSpec);
        // Asks for 2 * offset + 1 rows; with offset 3 and 64 px rows that is 448 px.
        int height = resolveSize((int) (itemHeight() * (offset * 2 + 1)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        // The row nearest the centre: for example scrollPos 100 with 64 px rows gives round(1.56)
        // = 2.
        int centerRow = Math.round(scrollPos / h);
        // One extra row on each side, so rows sliding in at the edges are drawn during a scroll.
        for (int row = centerRow - offset - 1; row <= centerRow + offset + 1; row++) {
            int index = row;
            if (!cycleDisable) {
                // The double modulo also maps negative rows: for example row -1 with 5 items gives
                // 4.
                index = ((row % items.size()) + items.size()) % items.size();
            } else if (row < 0 || row >= items.size()) {
                continue;
            }
            // The row at scrollPos sits on centerY, with its neighbours one row height apart.
            float y = centerY + row * h - scrollPos;
            // The highlight follows the row under the centre during a drag, not selectedIndex.
            boolean selected = row == centerRow;
            paint.setColor(selected ? selectedColor : normalColor);
            float size = textSizePx;
            String text = items.get(index);
            if (textSizeAutoFit && getWidth() > 0) {
                paint.setTextSize(size);
                float w = paint.measureText(text);
                if (w > getWidth()) {
                    // Shrinks the text to fit: for example text 250 px wide in a 200 px view is
                    // drawn at 80% size.
                    size = size * getWidth() / w;
                }
            }
            paint.setTextSize(size);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
        if (dividerConfig.visible) {
            dividerPaint.setColor(dividerConfig.color);
            // The dividers bound the centre row, half a row above and half a row below the middle.
            canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, dividerPaint);
            canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running settle animation so the wheel stays under the finger.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a parent scroll view from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers y, which raises scrollPos and brings later rows to the
                // centre.
                scrollPos = clamp(scrollPos + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                return true;
            // UP, CANCEL and any other action end the gesture here.
            default:
                // Pixels per second; the value is negated below because scrollPos grows as the
                // finger moves up.
                velocityTracker.computeCurrentVelocity(1000);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float h = itemHeight();
                // Run only to read getFinalY, then cancelled; without cycling, the end point stays
                // between row 0 and the last row.
                scroller.fling(0, (int) scrollPos, 0, -vy, 0, 0,
                        cycleDisable ? 0 : Integer.MIN_VALUE / 2,
                        cycleDisable ? (int) ((items.size() - 1) * h) : Integer.MAX_VALUE / 2);
                int target = Math.round(scroller.getFinalY() / h);
                scroller.forceFinished(true);
                // Animates from the current spot to the target row over 300 ms, with computeScroll
                // driving each frame.
                scroller.startScroll(0, (int) scrollPos, 0, (int) (target * h - scrollPos), 300);
                invalidate();
                return true;
        }
    }

    private float clamp(float pos) {
        if (!cycleDisable) {
            return pos;
        }
        // Keeps the position between the first and the last row while cycling is off.
        return Math.max(0, Math.min(pos, (items.size() - 1) * itemHeight()));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
            // settle runs on the frame in which the animation ends.
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    private void settle() {
        float h = itemHeight();
        int row = Math.round(scrollPos / h);
        scrollPos = row * h;
        // Folds the row into the list's range so a cycling wheel reports a valid index; the
        // listener is called only when the index changes.
        int index = ((row % items.size()) + items.size()) % items.size();
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onSelected(index);
            }
        }
        scroller.forceFinished(true);
        invalidate();
    }

    /**
     * Told with the row the wheel settled on.
     */
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /**
     * The lines around the selected row.
     */
    public static class DividerConfig {
        public boolean visible = true;
        public int color = Color.LTGRAY;

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }
    }
}
