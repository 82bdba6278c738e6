/*
 * Fills a list of category rows, each showing a title above a grid of exams, from a list of
 * ExamByCategory given through setData. In expanded mode row n shows category n + 1, so the first
 * category never gets a row. In collapsed mode the single row shows the category at selectedIndex.
 * Tapping a grid cell marks that exam as the only chosen one, hands the updated list to the row's
 * grid adapter and opens VIPCoursesActivity with the exam's id under "CateID". The click handlers
 * read the categories field when they run, so a later setData changes what an older handler sees.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.tools.myGridView.MyGridView;

import java.util.List;

public class CourseRightAdapter extends BaseAdapter {


    public Context context;
    public List<ExamByCategory> categories;
    public boolean expandAll;
    /**
     * Index into categories that is read only when expandAll is false; it must be in range
     * whenever getView runs in collapsed mode.
     */
    public int selectedIndex;

    public CourseRightAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets all three fields before redrawing, so count and rows come from one combination of list,
     * mode and index.
     */
    public void setData(List<ExamByCategory> categories, boolean expandAll, int selectedIndex) {
        this.expandAll = expandAll;
        this.categories = categories;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (categories == null) {
            return 0;
        } else {
            // Expanded: every category but the first, e.g. 5 categories give 4 rows. Collapsed:
            // one row for selectedIndex. An empty list gives 0 rows in expanded mode.
            return expandAll ? Math.max(categories.size() - 1, 0) : 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        if (convertView == null) {
            holder = new CourseViewHolder();
            // Inflated with a null parent, so the inflater does not apply the layout parameters
            // declared on the XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_course_right, null);
            holder.title = ((TextView) convertView.findViewById(R.id.id_class_name));
            holder.gridView = ((MyGridView) convertView.findViewById(R.id.id_grid_view));
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        if (expandAll) {
            // A new grid adapter and listener are built on every bind, recycled or not, so a
            // reused row never keeps the previous category's exams or click target.
            ExamGridAdapter adapter = new ExamGridAdapter(context, 2);
            holder.gridView.setAdapter(adapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    //列表中所有item的状态设置为未选中
                    for (int j = 0; j < categories.size(); j++) {
                        if (categories.get(j).getExamList() != null) {
                            for (int k = 0; k < categories.get(j).getExamList().size(); k++) {
                                categories.get(j).getExamList().get(k).setChoose(false);
                            }
                        }
                    }

                    //只选中被点击的项
                    for (int j = 0; j < categories.get(position + 1).getExamList().size(); j++) {
                        if (j == i) {
                            categories.get(position + 1).getExamList().get(j).setChoose(true);
                        } else {
                            categories.get(position + 1).getExamList().get(j).setChoose(false);
                        }
                    }
                    adapter.setExams(categories.get(position + 1).getExamList());

                    // Redraws every row because the clearing loop above changed chosen flags in
                    // all categories, not just the one tapped.
                    CourseRightAdapter.this.notifyDataSetChanged();
                    Intent intent = new Intent(context, VIPCoursesActivity.class);
                    // i is the grid position and indexes the same exam list given to the adapter,
                    // e.g. tapping the third cell sends the id of exam index 2.
                    intent.putExtra("CateID", categories.get(position + 1).getExamList().get(i).getId());
                    context.startActivity(intent);
                }
            });
            // position + 1 matches the offset in getCount, e.g. with 5 categories, row 0 shows
            // categories[1] and row 3 shows categories[4].
            adapter.setExams(categories.get(position + 1).getExamList());
            holder.title.setText(categories.get(position + 1).getTitle());
        } else {
            ExamGridAdapter adapter = new ExamGridAdapter(context, 2);
            holder.gridView.setAdapter(adapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    //只选中被点击的项
                    for (int j = 0; j < categories.get(selectedIndex).getExamList().size(); j++) {
                        if (j == i) {
                            categories.get(selectedIndex).getExamList().get(j).setChoose(true);
                        } else {
                            categories.get(selectedIndex).getExamList().get(j).setChoose(false);
                        }
                    }
                    // Collapsed mode resets choices only inside the selected category and does not
                    // redraw the list, so chosen flags in other categories stay as they were.
                    adapter.setExams(categories.get(selectedIndex).getExamList());

                    Intent intent = new Intent(context, VIPCoursesActivity.class);
                    intent.putExtra("CateID", categories.get(selectedIndex).getExamList().get(i).getId());
                    context.startActivity(intent);
                }
            });
            adapter.setExams(categories.get(selectedIndex).getExamList());
            holder.title.setText(categories.get(selectedIndex).getTitle());
        }
        return convertView;
    }

    /**
     * Stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    public class CourseViewHolder {
        public TextView title;
        public MyGridView gridView;
    }

}
