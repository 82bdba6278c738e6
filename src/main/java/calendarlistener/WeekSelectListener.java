package calendarlistener;

import timeline.CalendarDate;

/** A tap on a day of a week page (com.welvefen.calendarview.view.WeekView). */
public interface WeekSelectListener {
    void onClickCurrentWeek(CalendarDate date);
}
