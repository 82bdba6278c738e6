package cn.talnono.domain;

import java.io.Serializable;

/**
 * One picture of the class page's image row, parsed from the class page data ("pagelist").
 */
public class ClassFragmentImage implements Serializable {
    private String img;

    public String getImg() {
        return img;
    }
}
