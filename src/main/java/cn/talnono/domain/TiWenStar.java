/*
 * Serializable holder pairing an evaluate text with a selected flag, with plain getters and
 * setters.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class TiWenStar implements Serializable{

    private String evaluate;
    private boolean isSelected;

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
