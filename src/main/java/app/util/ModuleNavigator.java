package app.util;

import com.prisavan.activities.BaseApiActivity;

/** Another name the screens use for {@link CourseEntry}: open() opens the module. */
public class ModuleNavigator extends CourseEntry {

    public ModuleNavigator(int moduleType, String moduleTitle, BaseApiActivity hostActivity) {
        super(moduleType, moduleTitle, hostActivity);
    }

    public void open() {
        openModule();
    }
}
