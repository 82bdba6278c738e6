/*
 * HighFrequencyQuestionBankActivity has Gson fill one of these from each bankList element: a
 * title, a buy string and an int state.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class HighFrequencyQuestionBankData implements Serializable {

    private String title;
    private String buy;
    private int state;

    public String getTitle() {
        return title;
    }

    public String getBuy() {
        return buy;
    }

    public int getState() {
        return state;
    }
}
