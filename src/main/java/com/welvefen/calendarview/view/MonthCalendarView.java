/*
 * Holds the shared state of a month calendar view: colors, sizes and flags read from
 * MonthCalendarColors when an instance is built, the selected and initial dates, per-cell
 * rectangles and two centered text paints. MonthView draws with these fields and reads cellRects
 * to map taps to dates. setSelectDateTime and clearSelection change the selection and call
 * invalidate so the grid redraws.
 */
package com.welvefen.calendarview.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import calendarutil.MonthCalendarColors;

import timeline.CalendarDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MonthCalendarView extends View {

    /**
     * Set from getWidth and getHeight at the start of MonthView.onDraw.
     */
    public int viewWidth;
    public int viewHeight;

    public int normalTextColor = MonthCalendarColors.normalTextColor;
    public int selectedTextColor = MonthCalendarColors.selectedTextColor;
    public int weekTextColor = MonthCalendarColors.weekTextColor;
    public int otherMonthTextColor = MonthCalendarColors.otherMonthTextColor;
    public float textSize = MonthCalendarColors.textSize;
    public float weekTextSize = MonthCalendarColors.weekTextSize;
    public int circleRadius = MonthCalendarColors.circleRadius;
    public int selectedBackgroundColor = MonthCalendarColors.selectedBackgroundColor;
    public boolean showWeekText = MonthCalendarColors.showWeekText;

    public CalendarDate selectDateTime;
    public CalendarDate initialDateTime;
    /**
     * Rebuilt on each MonthView draw with one rectangle per grid cell in row-major order, so an
     * index here matches the same index in MonthView.days.
     */
    public List<Rect> cellRects = new ArrayList<>();
    public Paint dayPaint;
    public Paint weekPaint;
    /**
     * MonthView passes this through the two-argument constructor; its onDraw iterates the map and
     * casts each value to int.
     */
    public Map<String, Object> eventMap;
    public float dotRadius = MonthCalendarColors.dotRadius;
    public int dotColor = MonthCalendarColors.dotColor;
    public int innerCircleColor = MonthCalendarColors.innerCircleColor;
    public int innerCircleWidth = MonthCalendarColors.innerCircleWidth;

    public MonthCalendarView(Context context) {
        super(context);
        // The paints take textSize and weekTextSize as they stand when the constructor runs.
        // Changing those fields later does not resize the text, though MonthView sets the paint
        // colors again while drawing.
        dayPaint = createPaint(normalTextColor, textSize);
        weekPaint = createPaint(weekTextColor, weekTextSize);
    }

    public MonthCalendarView(Context context, Map<String, Object> eventMap) {
        this(context);
        this.eventMap = eventMap;
    }

    public void clearSelection() {
        selectDateTime = null;
        invalidate();
    }

    public final Paint createPaint(int color, float textSize) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Center alignment lets callers pass a cell's centerX as the text x coordinate.
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public CalendarDate getInitialDateTime() {
        return initialDateTime;
    }

    public void setSelectDateTime(CalendarDate selectDateTime) {
        this.selectDateTime = selectDateTime;
        invalidate();
    }

    public CalendarDate getSelectDateTime() {
        return selectDateTime;
    }


}
