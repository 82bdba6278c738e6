/*
 * Adapts a list of City rows for a list view. getView asks getPositionForSection for the first row
 * of its letter and shows the header only on that row. Headers therefore appear once per letter
 * only when rows of the same letter are adjacent, as the CityComparator order gives.
 */
package app.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.talnono.R;

/**
 * The sorted province list: each row shows its name, and the first row of a letter also shows the
 * letter as a section header.
 */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final List<City> cities;

    public CityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getPositionForSection also returns -1 for it.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first position whose letter starts with section, or -1. */
    public int getPositionForSection(int section) {
        // This is a linear scan, so each getView call costs time proportional to the list length.
        for (int i = 0; i < getCount(); i++) {
            String letter = cities.get(i).getLetter();
            // The section is compared as a char code with the upper-cased first letter, so letters
            // "b" and "B" both match section 66.
            if (letter != null && !letter.isEmpty() && Character.toUpperCase(letter.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_province_city, parent, false);
        }
        City city = cities.get(position);
        TextView letterView = convertView.findViewById(R.id.catalog);
        TextView nameView = convertView.findViewById(R.id.title);
        String letter = city.getLetter();
        // For rows with letters "B","B" at positions 4 and 5, the lookup returns 4 for both, so
        // only row 4 shows the header.
        boolean first = letter != null && !letter.isEmpty() && getPositionForSection(letter.charAt(0)) == position;
        // GONE is set as well as VISIBLE because a recycled row may still show a header from its
        // previous position.
        letterView.setVisibility(first ? View.VISIBLE : View.GONE);
        letterView.setText(letter);
        nameView.setText(city.getName());
        return convertView;
    }
}
