/*
 * Returns true for null, zero-length character sequences, zero-length arrays, and empty
 * collections, maps and Android sparse or simple-array-map containers. Any other object returns
 * false, including a non-empty container or an unrelated type such as a number.
 */
package app.util;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 判断对象是否为空
 */

public class EmptyUtils {
    public static boolean isEmpty2(Object obj) {
        if (obj == null)
            return true;

        // Only the length is tested, so a string of spaces is not empty.
        if ((obj instanceof CharSequence) && (obj.toString().length() == 0))
            return true;

        // Array.getLength works on primitive arrays as well, such as int[], which an Object[] cast
        // would not.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0)
            return true;

        if ((obj instanceof Collection) && ((Collection) obj).isEmpty())
            return true;

        if ((obj instanceof Map) && ((Map) obj).isEmpty())
            return true;

        if ((obj instanceof androidx.collection.SimpleArrayMap) && ((androidx.collection.SimpleArrayMap) obj).isEmpty())
            return true;

        if ((obj instanceof SparseArray) && ((SparseArray) obj).size() == 0)
            return true;

        if ((obj instanceof SparseBooleanArray) && ((SparseBooleanArray) obj).size() == 0)
            return true;

        if ((obj instanceof SparseIntArray) && ((SparseIntArray) obj).size() == 0)
            return true;

        if ((obj instanceof SparseLongArray) && ((SparseLongArray) obj).size() == 0)
            return true;

        if ((obj instanceof LongSparseArray) && ((LongSparseArray) obj).size() == 0)
            return true;

        if ((obj instanceof LongSparseArray) && ((LongSparseArray) obj).size() == 0)
            return true;

        return false;

    }
}
