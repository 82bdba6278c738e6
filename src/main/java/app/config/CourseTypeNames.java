/*
 * Maps a numeric course type to its Chinese display label. Types 1, 2 and 4 through 9 each have a
 * label. Type 3, zero, negative numbers and any other value reach the default branch and get an
 * empty string, so an empty result means the type has no label.
 */
package app.config;

/**
 * @Description : 课程类目名称
 */
public class CourseTypeNames {
    public static String getCourseTypeName(int courseType) {
        String courseTypeName;

        switch (courseType) {
            case 1:
                courseTypeName = "标准班";
                break;
            case 2:
                courseTypeName = "VIP班";
                break;

            case 4:
                courseTypeName = "基础班";
                break;
            case 5:
                courseTypeName = "考前串讲班";
                break;
            case 6:
                courseTypeName = "无忧班";
                break;
            case 7:
                courseTypeName = "直播课程";
                break;
            case 8:
                courseTypeName = "考点精讲班";
                break;
            case 9:
                courseTypeName = "习题精讲班";
                break;
            default:
                courseTypeName = "";
        }

        return courseTypeName;
    }
}
