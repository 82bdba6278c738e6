package cn.talnono.domain;

import com.prisavan.bean.Classes;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the chosen class packages to the detail screen in one serializable extra.
 */
public class ClassesWrapper implements Serializable {

    private ArrayList<Classes> list;

    public ArrayList<Classes> getList() {
        return list;
    }

    public void setList(ArrayList<Classes> list) {
        this.list = list;
    }
}
