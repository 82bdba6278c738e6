/*
 * Holds the shared state of a week calendar view: styling read from CalendarColors when an
 * instance is built, the selected and initial dates, per-day rectangles and two centered text
 * paints. WeekView draws with these fields and reads cellRects to map taps to dates.
 * setSelectDateTime and clearSelection change the selection and call invalidate so the row
 * redraws.
 */
package com.welvefen.calendarview.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import calendarutil.CalendarColors;

import timeline.CalendarDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class WeekCalendarView extends View {

    /**
     * Set from getWidth and getHeight at the start of WeekView.onDraw.
     */
    public int viewWidth;
    public int viewHeight;

    public int normalTextColor = CalendarColors.normalTextColor;
    public int selectedTextColor = CalendarColors.selectedTextColor;
    public int weekTextColor = CalendarColors.weekTextColor;
    public int otherMonthTextColor = CalendarColors.otherMonthTextColor;
    public float textSize = CalendarColors.textSize;
    public float weekTextSize = CalendarColors.weekTextSize;
    public int circleRadius = CalendarColors.circleRadius;
    public int selectedBackgroundColor = CalendarColors.selectedBackgroundColor;
    public boolean showWeekText = CalendarColors.showWeekText;

    public CalendarDate selectDateTime;
    public CalendarDate initialDateTime;
    /**
     * Rebuilt on each WeekView draw with one rectangle per day column, so an index here matches
     * the same index in WeekView.days.
     */
    public List<Rect> cellRects = new ArrayList<>();
    public Paint dayPaint;
    public Paint weekPaint;
    /**
     * WeekView passes this through the two-argument constructor; its onDraw iterates the map and
     * casts each value to int.
     */
    public Map<String, Object> eventMap;
    public float dotRadius = CalendarColors.dotRadius;
    public int dotColor = CalendarColors.dotColor;
    public int innerCircleColor = CalendarColors.innerCircleColor;
    public int innerCircleWidth = CalendarColors.innerCircleWidth;

    public WeekCalendarView(Context context) {
        super(context);
        // The paints take their colors and sizes from the fields as they stand now. Later changes
        // to textSize, weekTextSize or weekTextColor do not reach these paints.
        dayPaint = createPaint(normalTextColor, textSize);
        weekPaint = createPaint(weekTextColor, weekTextSize);
    }

    public WeekCalendarView(Context context, Map<String, Object> eventMap) {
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
