package timeline;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * A day of the calendar views (a Joda DateTime at the start of its day): year, month 1-12 and day of month, and the
 * arithmetic the week and month pagers step by.
 */
public class CalendarDate {
    private final DateTime dateTime;

    /** Today. */
    public CalendarDate() {
        this(new DateTime());
    }

    public CalendarDate(long millis) {
        this(new DateTime(millis));
    }

    public CalendarDate(int year, int month, int day) {
        this(new DateTime(year, month, day, 0, 0));
    }

    private CalendarDate(DateTime dateTime) {
        this.dateTime = dateTime.withTimeAtStartOfDay();
    }

    /** "2026-12-14" and the other ISO forms Joda reads. */
    public static CalendarDate parse(String text) {
        return new CalendarDate(DateTime.parse(text));
    }

    public int getYear() {
        return dateTime.getYear();
    }

    public int getMonth() {
        return dateTime.getMonthOfYear();
    }

    public int getMonthOfYear() {
        return dateTime.getMonthOfYear();
    }

    public int getDay() {
        return dateTime.getDayOfMonth();
    }

    public int getDayOfMonth() {
        return dateTime.getDayOfMonth();
    }

    /** 1 Monday .. 7 Sunday. */
    public int getDayOfWeek() {
        return dateTime.getDayOfWeek();
    }

    public long getTimeInMillis() {
        return dateTime.getMillis();
    }

    public LocalDate toLocalDate() {
        return dateTime.toLocalDate();
    }

    /** The day alone; its toString() is "yyyy-MM-dd". */
    public LocalDate getDate() {
        return dateTime.toLocalDate();
    }

    public CalendarDate plusDays(int days) {
        return new CalendarDate(dateTime.plusDays(days));
    }

    public CalendarDate plusWeeks(int weeks) {
        return new CalendarDate(dateTime.plusWeeks(weeks));
    }

    public CalendarDate plusMonths(int months) {
        return new CalendarDate(dateTime.plusMonths(months));
    }

    /** The first day of this date's month. */
    public CalendarDate firstDayOfMonth() {
        return new CalendarDate(dateTime.withDayOfMonth(1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && ((CalendarDate) o).toLocalDate().equals(toLocalDate());
    }

    @Override
    public int hashCode() {
        return toLocalDate().hashCode();
    }

    @Override
    public String toString() {
        return toLocalDate().toString();
    }
}
