/*
 * A writable period on top of BasePeriod, where each unit setter maps its unit to a
 * PeriodFieldType and hands the value to the base class's setField. The clear, setFrom and
 * setRange methods defer to the base class as well. Copies come from the inherited clone.
 */
package timeline;

public class MutablePeriod extends base.BasePeriod implements WritablePeriod, Cloneable {
   private static final long serialVersionUID = 3436451121567212165L;

   /**
    * Passes a null activity, with the long value and rotation going straight to the base
    * constructor.
    */
   public MutablePeriod(long value, VideoRotation rotation) {
      super(value, rotation, null);
   }

   public MutablePeriod(Object value, VideoRotation rotation, BaseActivity activity) {
      super(value, rotation, activity);
   }

   @Override
   public void clear() {
      // Replaces the values with a fresh zero-filled array of length size(), one slot per field.
      super.setValues(new int[this.size()]);
   }

   @Override
   public Object clone() {
      // Because the class implements Cloneable, Object.clone does not throw here, so the checked
      // exception is only wrapped as an InternalError rather than declared.
      try {
         Object copy = super.clone();
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new InternalError("Clone error");
      }
   }

   @Override
   public void setDays(int value) {
      super.setField(PeriodFieldType.days(), value);
   }

   @Override
   public void setFrom(ReadablePeriod period) {
      super.setFrom(period);
   }

   @Override
   public void setHours(int value) {
      super.setField(PeriodFieldType.hours(), value);
   }

   @Override
   public void setMillis(int value) {
      super.setField(PeriodFieldType.millis(), value);
   }

   @Override
   public void setMinutes(int value) {
      super.setField(PeriodFieldType.minutes(), value);
   }

   @Override
   public void setMonths(int value) {
      super.setField(PeriodFieldType.months(), value);
   }

   @Override
   public void setRange(int start, int end) {
      super.setRange(start, end);
   }

   @Override
   public void setSeconds(int value) {
      super.setField(PeriodFieldType.seconds(), value);
   }

   @Override
   public void setWeeks(int value) {
      super.setField(PeriodFieldType.weeks(), value);
   }

   @Override
   public void setYears(int value) {
      super.setField(PeriodFieldType.years(), value);
   }
}
