/*
 * A final period type built on BasePeriod with a null rotation and activity, offering a zero
 * constant and text parsing through a pluggable formatter.
 */
package timeline;

import org.joda.convert.FromString;

public final class Moment extends base.BasePeriod {
   private static final long serialVersionUID = 741052353876488155L;
   /**
    * Shared instance built by the no-argument constructor, which passes 0L to the base.
    */
   public static final Moment ZERO = new Moment();

   public Moment() {
      super(0L, null, null);
   }

   public Moment(Object value) {
      super(value, null, null);
   }

   /**
    * Marked for Joda-Convert string conversion, and delegates to the two-argument parse with the
    * default formatter.
    */
   @FromString
   public static Moment parse(String text) {
      return parse(text, format.MomentFormats.defaultFormatter());
   }

   /**
    * All parsing is left to the formatter, so its handling of null or malformed text decides the
    * outcome.
    */
   public static Moment parse(String text, format.MomentFormatter formatter) {
      return formatter.parseMoment(text);
   }
}
