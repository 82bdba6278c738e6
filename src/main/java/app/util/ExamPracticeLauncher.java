package app.util;

import com.prisavan.activities.BaseApiActivity;

/** Another name the screens use for {@link ExamPaperLoader}; launch(unitId) opens the last paper of the unit. */
public class ExamPracticeLauncher extends ExamPaperLoader {

    public ExamPracticeLauncher(BaseApiActivity activity, int learnType, String typeTitle, String courseId) {
        super(activity, learnType, typeTitle, courseId);
    }

    public void launch(String unitId) {
        loadLastPaper(unitId);
    }
}
