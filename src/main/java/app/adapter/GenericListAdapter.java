package app.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * Wraps a list for a WheelView; an index out of range gives an empty string instead of throwing.
 */
public class GenericListAdapter<T> implements WheelAdapter<Object> {

    private List<T> items;

    /**
     * The list is kept by reference and must not be null.
     */
    public GenericListAdapter(List<T> items){
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        if (position>=0 && position<items.size()) {
            return items.get(position);
        }else {
            return "";
        }
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
