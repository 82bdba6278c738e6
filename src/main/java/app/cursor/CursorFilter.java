/*
 * Adapts android.widget.Filter to a set of callbacks. The callbacks run the query for a
 * constraint, and the resulting cursor is handed back through changeCursor, so the callbacks own
 * both the queries and the cursor swaps.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {

    public static interface FilterCallbacks {

        void changeCursor(Cursor cursor);

        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence constraint);

        Cursor getCursor();
    }

    public CursorFilter.FilterCallbacks callbacks;

    public CursorFilter(FilterCallbacks callbacks) {
        super();
        this.callbacks = callbacks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return callbacks.convertToString((Cursor) resultValue);
    }

    /** {@inheritDoc} */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // Runs on the Filter's background thread. A null cursor is reported as zero matches with
        // no values.
        Cursor cursor = callbacks.runQuery(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    /** {@inheritDoc} */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = callbacks.getCursor();

        // Runs on the UI thread. A null result, or the cursor already in use, leaves the current
        // cursor unchanged.
        if (results.values != null && results.values != oldCursor) {
            callbacks.changeCursor((Cursor) results.values);
        }
    }
}
