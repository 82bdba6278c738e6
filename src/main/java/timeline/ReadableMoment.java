/*
 * Comparable moment exposing a long value, an activity, a navigator and a matches test.
 */
package timeline;

public interface ReadableMoment extends Comparable<ReadableMoment> {
   long getMillis();

   BaseActivity getBaseActivity();

   WebNavigator getWebNavigator();

   boolean matches(ReadableMoment other);
}
