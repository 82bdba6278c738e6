/*
 * Holds one pie slice's value, color, angle and percentage, each read and written through plain
 * accessors. No method derives angle or persent from value, so whoever fills the object keeps them
 * consistent.
 */
package com.prisavan.bean;

/**
 * 饼状图 实体数据
 *
 * value：当前模块正确率
 * ，color：当前模块对应颜色
 * ，angle ：当前模块对应的角度
 * ，persent：当前模块对应的百分比
 */
public class PieChartData {

    /**
     * 当前模块正确率
     */
    private int value;
    /**
     * 当前模块对应颜色
     */
    private Integer color;
    /**
     * 当前模块对应的角度
     */
    private float angle;
    /**
     * 当前模块对应的百分比
     */
    private float persent;


    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getPersent() {
        return persent;
    }

    public void setPersent(float persent) {
        this.persent = persent;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Boxed, so null until set; unboxing it to an int throws NullPointerException.
     */
    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
