/*
 * Adds one accessor returning a CalendarDate to the readable-moment contract.
 */
package timeline;

public interface HasChronology extends ReadableMoment {
   CalendarDate getCalendarDate();
}
