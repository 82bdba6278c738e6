/*
 * Course-id rules that decide whether a course counts as main, whether it is excluded, and which
 * unit id to use. Ids are compared as strings with TextUtils.equals, so a null id matches none of
 * the listed values.
 */
package cn.talnono;

import android.text.TextUtils;

import cn.talnono.domain.Unit;
import cn.talnono.main.MainAct;

public interface Rules {

    class Checks {

        /**
         * For "31" the expression reduces to MainAct.brushQuestionMode != 2; every other id uses
         * the same exclusion list as isNotExcluded.
         */
        public static boolean isMainCourse(String courseId) {
            if (TextUtils.equals("31", courseId)) {
                return MainAct.brushQuestionMode == 1 || MainAct.brushQuestionMode != 2;
            } else {
                return !TextUtils.equals("5", courseId) && !TextUtils.equals("6", courseId) && !TextUtils.equals("293", courseId) && !TextUtils.equals("46", courseId);
            }
        }

        public static boolean isNotExcluded(String courseId) {
            return !TextUtils.equals("5", courseId) && !TextUtils.equals("6", courseId) && !TextUtils.equals("293", courseId) && !TextUtils.equals("46", courseId);
        }


        /**
         * Fixed course ids take precedence over the unit, so "17" gives "-3" even when a unit is
         * passed. Example: "7" with no unit gives "-3", while "7" with a unit whose id is 12 gives
         * "12"; an unknown id without a unit, or a unit with a null id, gives "-1".
         */
        public static String getUnitIdOrDefault(String courseId, Unit unit) {
            String unitId = "-1";
            if (TextUtils.equals(courseId, "17")) {
                unitId = "-3";
            } else if (TextUtils.equals(courseId, "30")) {
                unitId = "-5";
            } else if (TextUtils.equals(courseId, "133")) {
                unitId = "133";
            } else if (unit == null && TextUtils.equals(courseId, "7")) {
                unitId = "-3";
            } else if (unit != null) {
                unitId = unit.getUnitid() != null ? String.valueOf(unit.getUnitid()) : "-1";
            }

            return unitId;
        }

    }

}
