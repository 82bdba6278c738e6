/*
 * Holds the same starting values as CalendarColors, but in separate static fields, so changing the
 * calendar look here leaves the Calendar views unchanged, and the reverse.
 */
package calendarutil;

import android.graphics.Color;

/** The look of the MonthCalendar views: text colours and sizes (px), circle and dot radii. */
public final class MonthCalendarColors {
    private MonthCalendarColors() {
    }

    public static int normalTextColor = Color.parseColor("#333333");
    public static int selectedTextColor = Color.WHITE;
    public static int weekTextColor = Color.parseColor("#999999");
    public static int otherMonthTextColor = Color.parseColor("#cccccc");
    public static float textSize = 42;
    public static float weekTextSize = 26;
    public static int circleRadius = 40;
    public static int selectedBackgroundColor = Color.parseColor("#ff5e65");
    public static boolean showWeekText = false;
    public static float dotRadius = 6;
    public static int dotColor = Color.parseColor("#3ec96b");
    public static int innerCircleColor = Color.parseColor("#ffb3b6");
    public static int innerCircleWidth = 4;
}
