/*
 * Reads or resets the checked state of a list of CheckBoxes. It can join the tags of checked
 * boxes, collect their texts, find the first checked tag, or uncheck every box, and each method
 * walks the list in its given order.
 */
package app.util;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个CheckBox工具类
 */

public class CheckBoxUtils {


    //取出多个选中CheckBox的Tag值，逗号分隔
    public static String joinCheckedTags(List<CheckBox> checkBoxList) {
        // A separator goes only before the second and later tags, so checked tags a and b give "a,
        // b". Boxes with a null tag are skipped, and no checked tags gives an empty string.
        StringBuffer result = new StringBuffer();
        for(CheckBox cb:checkBoxList){
            if(cb.getTag()==null) continue;

            if(cb.isChecked()){

                if(result.length()>0){
                    result.append(", ");
                }

                result.append(cb.getTag().toString());
            }


        }

        return result.toString();
    }

    //取出多个CheckBox的文本值，以字符串数组形式返回
    public static String[] getCheckedTexts(List<CheckBox> checkBoxList) {
        ArrayList<String> result = new ArrayList<String>();
        for(CheckBox cb:checkBoxList){
            // Boxes with null text are skipped. The array keeps list order and is empty when
            // nothing is checked.
            if(cb.getText()==null) continue;

            if(cb.isChecked()){
                cb.getText();
                result.add(cb.getText().toString());
            }


        }

        return result.toArray(new String[result.size()]);
    }

    //取出第一被选中的CheckBox的Tag值
    public static String getFirstCheckedTag(List<CheckBox> checkBoxList) {
        for(CheckBox cb:checkBoxList){
            if(cb.getTag()==null) continue;

            if(cb.isChecked()){
                return cb.getTag().toString();
            }
        }

        // An empty string, not null, comes back when the list is empty or no tagged box is
        // checked.
        return "";
    }

    //将所有CheckBox设置为未选中状态
    public static void uncheckAll(List<CheckBox> checkBoxList) {
        for(CheckBox cb:checkBoxList){
            cb.setChecked(false);
        }
    }



}
