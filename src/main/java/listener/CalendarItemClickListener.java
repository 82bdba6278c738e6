package listener;

import android.view.View;

import com.prisavan.calendar.CalendarDay;

/** A day tapped on the live schedule's {@link com.prisavan.calendar.CalendarView}. */
public interface CalendarItemClickListener {
    void onItemClick(View view, CalendarDay calendarDay);
}
