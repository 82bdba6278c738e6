/*
 * Decides whether an object counts as empty: null, a zero-length CharSequence or array, or an
 * empty collection, map or Android sparse container. Each check is type-guarded, so an object of
 * any other type, such as an Integer, returns false.
 */
package app.util;

import android.os.Build;
import androidx.collection.SimpleArrayMap;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    public static boolean isEmpty2(Object obj) {
        if (obj == null) {
            return true;
        }

        // Whitespace is not trimmed, so " " has length 1 and does not count as empty.
        if ((obj instanceof CharSequence) && (obj.toString().length() == 0)) {
            return true;
        }

        // Array.getLength also handles primitive arrays, so new int[0] counts as empty.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }

        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SimpleArrayMap && ((SimpleArrayMap) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }

        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }

        //API Level 1
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }

        //API Level 18
        if (Build.VERSION.SDK_INT >= 18 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }

        //API Level 16
        if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= 16 && obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }


        return false;
    }
}
