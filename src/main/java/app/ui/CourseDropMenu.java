/*
 * Builds a full-width popup whose ListView shows the course titles taken from the exam and bolds
 * the row equal to currentTitle. A tap always dismisses the popup, and only a different title goes
 * on to select. select writes the course to App's selected category, to MainActivity's static
 * field and, as JSON, to the account's own PrefsStore. It then sets the new course on either
 * ChapterLessonActivity or MainActivity's class fragment and asks that screen to reload.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.ChapterLessonActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.ClassFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;

/**
 * 标题栏下拉的科目列表：列出当前考试的科目，当前科目加粗；选中另一科目时记为当前科目（内存、首页和用户偏好中的
 * default_course），并让打开它的页面按新科目重新加载。
 */
public class CourseDropMenu extends PopupWindow {

    private final Activity activity;
    /**
     * This is a copy of the exam's list, so adapter positions in titles index the same course
     * here.
     */
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    private final String currentTitle;

    /**
     * @param exam         当前考试，其科目列表为下拉内容
     * @param currentTitle 标题栏上的当前科目名
     * @param tag          打开页面的分页或学期标记（页面自己保留，这里不用）
     */
    public CourseDropMenu(Activity activity, HomeSelectCourse exam, String currentTitle, int tag) {
        super(activity);
        this.activity = activity;
        this.currentTitle = currentTitle;
        // A null exam or a null course list leaves the menu with no rows.
        if (exam != null && exam.getCourseList() != null) {
            courses.addAll(exam.getCourseList());
        }
        List<String> titles = new ArrayList<>();
        for (HomeSelectCourse.CourseListBean course : courses) {
            titles.add(course.getTitle());
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Rows are matched by title, not by id, so every course sharing the current title
                // is bolded; TextUtils.equals also accepts a null title.
                view.setTypeface(null, TextUtils.equals(getItem(position), CourseDropMenu.this.currentTitle)
                        ? Typeface.BOLD : Typeface.NORMAL);
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            HomeSelectCourse.CourseListBean course = courses.get(position);
            dismiss();
            // Picking the course already shown changes nothing beyond closing the popup.
            if (!TextUtils.equals(course.getTitle(), this.currentTitle)) {
                select(course);
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // With a background set and outside touches enabled, a tap outside the list dismisses the
        // popup; the translucent colour dims whatever lies behind it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    private void select(HomeSelectCourse.CourseListBean course) {
        App.loadSelectedCategory().firstCourse = course;
        MainActivity.selectedCourseBean = course;
        Context context = activity;
        // The preference name comes from the account uid, e.g. "user_42", so a logged-in account
        // must load here.
        PrefsStore userPrefs = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), Context.MODE_PRIVATE);
        userPrefs.edit().putString("default_course", new Gson().toJson(course)).apply();

        // The activity's type decides which screen reloads; the in-memory and stored selection are
        // written either way.
        if (activity instanceof ChapterLessonActivity) {
            ChapterLessonActivity lessons = (ChapterLessonActivity) activity;
            lessons.courseBean = course;
            lessons.courseId = course.getId();
            lessons.titleTV.setText(course.getTitle());
            // courseBean and courseId are set first so that the reload uses the new course.
            lessons.onRefresh();
        } else if (MainActivity.classFragment != null) {
            ClassFragment classes = MainActivity.classFragment;
            classes.titleTv.setText(course.getTitle());
            classes.onRefresh();
        }
    }
}
