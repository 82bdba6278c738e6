/*
 * Reports whether a course is marked expired in the current account's course list, matching by
 * course ID and the literal state string. The Activity given to any constructor goes into a static
 * field, so all instances use the most recently supplied one.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseActivity;

import java.util.List;

public class CourseExpiryChecker {
    private static BaseActivity context;

    public CourseExpiryChecker(BaseActivity context) {
        CourseExpiryChecker.context = context;
    }

    public boolean isExpired(Course course) {
        List<Course> myCoures = App.getAccount((Context) context).getMyCoures();
        if (myCoures != null) {
            for (int i = 0; i < App.getAccount((Context) context).getMyCoures().size(); i++) {
                if (course.getCourseId() == App.getAccount((Context) context).getMyCoures().get(i).getCourseId() && TextUtils.equals("过期", App.getAccount((Context) context).getMyCoures().get(i).getState())) {
                    return true;
                }
            }
        }
        return false;
    }
}
