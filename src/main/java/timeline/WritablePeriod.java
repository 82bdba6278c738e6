/*
 * Mutating side of ReadablePeriod, covering clearing, copying from another period, setting a range
 * and setting each unit from years down to millis.
 */
package timeline;

public interface WritablePeriod extends ReadablePeriod {
   void clear();

   void setDays(int value);

   void setFrom(ReadablePeriod period);

   void setHours(int value);

   void setMillis(int value);

   void setMinutes(int value);

   void setMonths(int value);

   void setRange(int start, int end);

   void setSeconds(int value);

   void setWeeks(int value);

   void setYears(int value);
}
