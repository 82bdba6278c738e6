/*
 * Span contract with long start, end and length, plus an activity accessor.
 */
package timeline;

public interface Spanned2 {
   BaseActivity getBaseActivity();

   long getStart();

   long getEnd();

   long getLength();
}
