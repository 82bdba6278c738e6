package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import timeline.CalendarDate;

import java.util.ArrayList;
import java.util.List;

public final class ScreenUtils {
    public static DisplayMetrics metrics;

    public static DisplayMetrics getDisplayMetrics2(Context ctx) {
        if (metrics != null) {
            return metrics;
        }
        return ctx.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics2(ctx).widthPixels;
    }

    public static float dp2px(Context ctx, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    // ---- the calendar views' pages (com.welvefen.calendarview.view) ----

    /** The days of one page, with the short text under each (the weekday's name) and festival names (none kept). */
    public static class CalendarData {
        public List<CalendarDate> days = new ArrayList<>();
        public List<String> lunarTexts = new ArrayList<>();
        public List<String> festivalTexts = new ArrayList<>();
    }

    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    /** The week (Monday to Sunday) holding the date. */
    public static CalendarData getWeekData(CalendarDate date) {
        return days(date.plusDays(1 - date.getDayOfWeek()), 7);
    }

    /** The six weeks shown for the date's month, from the Monday on or before its first day. */
    public static CalendarData getMonthData(CalendarDate date) {
        CalendarDate first = date.firstDayOfMonth();
        return days(first.plusDays(1 - first.getDayOfWeek()), 42);
    }

    private static CalendarData days(CalendarDate start, int count) {
        CalendarData data = new CalendarData();
        for (int i = 0; i < count; i++) {
            CalendarDate d = start.plusDays(i);
            data.days.add(d);
            data.lunarTexts.add(WEEK_NAMES[d.getDayOfWeek() - 1]);
            data.festivalTexts.add("");
        }
        return data;
    }

    public static boolean isToday(CalendarDate date) {
        return date.equals(new CalendarDate());
    }

    public static boolean isSameMonth(CalendarDate a, CalendarDate b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
    }

    public static boolean isLastMonth(CalendarDate a, CalendarDate b) {
        return isSameMonth(a, b.plusMonths(-1));
    }

    public static boolean isNextMonth(CalendarDate a, CalendarDate b) {
        return isSameMonth(a, b.plusMonths(1));
    }
}
