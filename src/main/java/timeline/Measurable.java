/*
 * A comparable contract whose only method reports a long value through getMillis.
 */
package timeline;

public interface Measurable extends Comparable<Measurable> {
   long getMillis();
}
