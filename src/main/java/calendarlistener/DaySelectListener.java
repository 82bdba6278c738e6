package calendarlistener;

import timeline.CalendarDate;

/** A tap on a day of a month page (com.welvefen.calendarview.view.MonthView): in the shown month or a neighbour's. */
public interface DaySelectListener {
    void onClickCurrentMonth(CalendarDate date);

    void onClickLastMonth(CalendarDate date);

    void onClickNextMonth(CalendarDate date);
}
