/*
 * Compares an id string against five fixed values using TextUtils.equals, which accepts null, so a
 * null id matches none of them and the method returns true.
 */
package app.config;

import android.text.TextUtils;

/**
 * Returns false for the ids "5", "6", "293", "46" and "11", true otherwise.
 */
public class CourseFilter {

    public static boolean isNotExcluded(String idStr) {
        boolean flag = true;
        if (TextUtils.equals("5", idStr)) {
            flag = false;
        } else if (TextUtils.equals("6", idStr)) {
            flag = false;
        } else if (TextUtils.equals("293", idStr)) {
            flag = false;
        } else if (TextUtils.equals("46", idStr)) {
            flag = false;
        } else if (TextUtils.equals("11", idStr)) {
            flag = false;
        }
        return flag;
    }
}
