/*
 * Shows a row of course titles with one selected entry and reports taps to a listener.
 * selectedPosition decides which row shows the selected image and the triangle. Every change
 * through setSelectedPosition or setItems rebinds all rows with notifyDataSetChanged. The listener
 * gets the bound position and the tapped view.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import java.util.ArrayList;
import java.util.List;

public class FreeCollarCourseAdapter extends RecyclerView.Adapter<FreeCollarCourseAdapter.FreeCollarCourseViewHolder> {

    public Context context;
    public List<String> items = new ArrayList<>();
    public OnCourseClickListener listaner;
    /**
     * Starts at 0, so the first title shows as selected until set otherwise; a value outside the
     * list marks no row.
     */
    public int selectedPosition ;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference; it must not be null, since getItemCount calls size on it.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(FreeCollarCourseViewHolder holder1, final int position) {
        if (selectedPosition == position) {
            holder1.selectedView.setVisibility(View.VISIBLE);
            holder1.normalView.setVisibility(View.GONE);
            // The selected row swaps the normal image for the selected one and shows the triangle.
            holder1.triangleView.setVisibility(View.VISIBLE);
        } else {
            holder1.selectedView.setVisibility(View.GONE);
            holder1.normalView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the triangle's space in the layout, so rows keep
            // the same size whether selected or not.
            holder1.triangleView.setVisibility(View.INVISIBLE);
        }

        // An empty title clears the old text on a recycled holder.
        if (!TextUtils.isEmpty(items.get(position))) {
            holder1.titleView.setText(items.get(position));
        } else {
            holder1.titleView.setText("");
        }
        // A fresh listener on each bind captures this position, so a recycled row reports the
        // index it now shows.
        holder1.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (listaner != null) listaner.onCourseClick(position, v);
            }
        });

    }

    @Override
    public FreeCollarCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_collar_course, parent, false);
        // Keeps the parent's context from the most recent holder creation.
        context = parent.getContext();
        return new FreeCollarCourseViewHolder(itemView);
    }


    public void setOnCourseClickListener(OnCourseClickListener listaner) {
        this.listaner = listaner;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FreeCollarCourseViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RelativeLayout rootLayout;
        public ImageView triangleView;
        public ImageView normalView;
        public ImageView selectedView;

        public FreeCollarCourseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.free_collar_course_tv);
            triangleView = (ImageView) itemView.findViewById(R.id.iv_triangle);
            normalView = (ImageView) itemView.findViewById(R.id.free_collar_course_normal);
            selectedView = (ImageView) itemView.findViewById(R.id.free_collar_course_selected);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.free_collar_course_rl);
        }
    }

    /**
     * Called on a row tap with the adapter position and the tapped root layout.
     */
    public interface OnCourseClickListener {

        void onCourseClick(int position, View view);
    }
}
