package listener;

/**
 * The month shown by the live schedule's {@link com.prisavan.calendar.CalendarView} changed;
 * {@code time} is the day selected on the new page as {year, month, day}.
 */
public interface CalendarPagerChangeListener {
    void onPageChanged(int[] time);
}
