package app.cursor;

import android.content.Context;

import androidx.cursoradapter.widget.CursorAdapter;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cursor adapter that inflates item and drop-down views from layout resources.
 */
public abstract class ResourceCursorAdapter extends CursorAdapter {
    /** Layout inflater used for {@link #newView} and {@link #newDropDownView}. */
    public LayoutInflater inflater;

    /** Layout resource used to create a new view. */
    public int layoutId;

    /** Layout resource used to create a drop-down view. */
    public int dropDownLayoutId;

    /**
     * Standard constructor.
     *
     * @param context The context used to obtain the layout inflater.
     * @param layout Resource identifier of a layout file that defines both
     * the item views and the drop down views.
     * @param c The cursor from which to get the data.
     * @param autoRequery Passed on to the superclass constructor.
     */
    @Deprecated public ResourceCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // One layout serves both item and drop-down views until a field is reassigned.
        layoutId = dropDownLayoutId = layout;
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false applies its layout params without adding the
        // view; the list attaches it.
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutId, parent, false);
    }

}
