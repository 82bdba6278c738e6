/*
 * Holds one Android View reference in a public, writable field.
 */
package rtc.model;

import android.view.View;

public class ViewHolder {
    public View view;
}
