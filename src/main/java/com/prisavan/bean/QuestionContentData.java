/*
 * Holds one question's content as eleven plain string fields, such as unit and question ids, stem,
 * title, option text, explanation and page code. Getters and setters only store and return values,
 * with no parsing of the option list or any other field, and toString prints every field by name.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class QuestionContentData implements Serializable {

    /**
     * Every field, ids included, is a String with no default, so an unset one reads null.
     */
    private String UnitId;
    private String QId;
    private String Type;
    private String Stem;
    private String Title;
    /**
     * OptionList and Option are both kept as raw strings; nothing here splits them into separate
     * options.
     */
    private String OptionList;
    private String Extent;
    private String PageCode;
    private String Explanation;
    private String Option;
    private String AllId;

    public String getUnitId() {
        return this.UnitId;
    }

    public String getQId() {
        return this.QId;
    }

    public String getType() {
        return this.Type;
    }

    public String getStem() {
        return this.Stem;
    }

    public String getTitle() {
        return this.Title;
    }

    public String getOptionList() {
        return this.OptionList;
    }

    public String getExtent() {
        return this.Extent;
    }

    public String getPageCode() {
        return this.PageCode;
    }

    public String getExplanation() {
        return this.Explanation;
    }

    public String getOption() {
        return this.Option;
    }

    public String getAllId() {
        return this.AllId;
    }

    public void setUnitId(String UnitId) {
        this.UnitId = UnitId;
    }

    public void setQId(String QId) {
        this.QId = QId;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public void setStem(String Stem) {
        this.Stem = Stem;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setOptionList(String OptionList) {
        this.OptionList = OptionList;
    }

    public void setExtent(String Extent) {
        this.Extent = Extent;
    }

    public void setPageCode(String PageCode) {
        this.PageCode = PageCode;
    }

    public void setExplanation(String Explanation) {
        this.Explanation = Explanation;
    }

    public void setOption(String Option) {
        this.Option = Option;
    }

    public void setAllId(String AllId) {
        this.AllId = AllId;
    }

    /**
     * Each value follows its field name in single quotes; a null field is printed as the text null
     * inside the quotes rather than being left out.
     */
    @Override
    public String toString() {
        return "QuestionContentData{" +
                "UnitId='" + UnitId + '\'' +
                ", QId='" + QId + '\'' +
                ", Type='" + Type + '\'' +
                ", Stem='" + Stem + '\'' +
                ", Title='" + Title + '\'' +
                ", OptionList='" + OptionList + '\'' +
                ", Extent='" + Extent + '\'' +
                ", PageCode='" + PageCode + '\'' +
                ", Explanation='" + Explanation + '\'' +
                ", Option='" + Option + '\'' +
                ", AllId='" + AllId + '\'' +
                '}';
    }
}
