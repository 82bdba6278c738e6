/*
 * Full-screen popup that lists the courses from MainAct.sortedCourses and, when one is tapped,
 * makes it the current course of the owning VideoRecordingAct. The constructor filters the shared
 * list into its own copy and wires an adapter whose rows read the activity's current course to
 * pick a text colour. Tapping a row calls selectCourse, which updates the activity's title and
 * course and asks it to refresh; the list is then redrawn and the window dismissed. Releasing a
 * touch elsewhere on the content also dismisses it.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.main.MainAct;
import cn.talnono.pc.VideoRecordingAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：作为一个下拉窗口 科目
 */
public class CourseDropdownWindow extends PopupWindow
{
    /**
     * Filtered copy of MainAct.sortedCourses that backs the adapter; it is filled only in the
     * constructor, so later changes to the shared list are not seen.
     */
    private List<Course> courses = new ArrayList<Course>();
    private CourseAdapter adapter;
    public Course currCourse;
    private VideoRecordingAct activity;
    public CourseDropdownWindow(VideoRecordingAct activity1)
    {
        final View contentView = LayoutInflater.from(activity1).inflate(R.layout.pop_drop_more, null, false);
        this.setContentView(contentView);
        // Must be assigned before the adapter is built, because CourseAdapter.getView and
        // selectCourse read this field.
        this.activity=activity1;
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        // With no courses the constructor returns early without an adapter; the window is still
        // given a background, focus and a touch that dismisses it.
        if (MainAct.sortedCourses == null||MainAct.sortedCourses.size()<1)
        {
            this.setBackgroundDrawable(activity1.getResources().getDrawable(R.color.pop_drop_bg));
            this.setFocusable(true);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return;
        } else
        {
            // TextUtils.equals is null-safe, so a course with a null name is kept; only entries
            // whose name equals the literal label are dropped.
            courses.clear();
            for (int i = 0; i < MainAct.sortedCourses.size(); i++) {
                if (!TextUtils.equals("切换考试", MainAct.sortedCourses.get(i).getCourseName()))
                {
                    courses.add(MainAct.sortedCourses.get(i));
                }
            }

                ListView lv = (ListView) contentView.findViewById(R.id.home_list_drop_more);
                adapter = new CourseAdapter(activity, 0, courses);
                lv.setAdapter(adapter);

                this.setBackgroundDrawable(activity1.getResources().getDrawable(R.color.pop_drop_bg));
                this.setFocusable(true);// 点击弹窗外的区域，弹窗会消失

                // Consumes every touch that reaches the content view itself and dismisses on
                // ACTION_UP.
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        contentView.findViewById(R.id.pop_layout_window).getBottom();
                        event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dismiss();
                        }
                        return true;
                    }
                });

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Course course = (Course) parent.getItemAtPosition(position);
                        selectCourse(course);
                        // Redraw after selectCourse so the colour check in getView sees the newly
                        // assigned activity.course.
                        adapter.notifyDataSetChanged();
                        dismiss();
                    }
                });

            }
        }
    // 显示PopupWindow
    @Override
    public void showAsDropDown(View parent) {
        // From API 24 the height is fitted to the space below the anchor: with heightPixels 1920
        // and the anchor's visible bottom at 300, the popup is 1620 pixels tall instead of
        // MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);
            int heightMinusStatusBarHeight = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(heightMinusStatusBarHeight);
        }
        super.showAsDropDown(parent);
    }

    public  class CourseAdapter extends ArrayAdapter<Course> {

        public CourseAdapter(Context context, int resource, List<Course> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Course item = getItem(position);
            // A new row is inflated on every call and convertView is ignored; rows whose course id
            // matches the activity's current course get the darker colour, all others the lighter
            // one, and a null current course makes every row light.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
            RelativeLayout re = (RelativeLayout) view.findViewById(R.id.drop_relativielayout);
            TextView textView = (TextView) view.findViewById(R.id.home_item_text_drop);
            if(activity.course != null && item.getCourseId() == activity.course.getCourseId()){
                textView.setTextColor(activity.getResources().getColor(R.color.g333333));

            } else if( activity.course != null && item.getCourseId() == activity.course.getCourseId()){
                textView.setTextColor(activity.getResources().getColor(R.color.g333333));

            }else{
                textView.setTextColor(activity.getResources().getColor(R.color.gb3b3b3));

            }
            textView.setText(item.getCourseName());

            return view;
        }

    }

    /**
     * The course is stored before onRefresh so the refresh works with the new selection.
     */
    private void selectCourse(Course course)
    {
        activity.titleView.setText(course.getCourseName());
        activity.course = course;
        activity.onRefresh();
    }
}
