/*
 * Holds one screening filter: a title, an int value and a list of id and title options. Each
 * option can be toggled through its isChoose flag.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ScreeningData {

    /**
     * list : [{"id":"9","title":"国家"},{"id":"10","title":"国家开放大学"},{"id":"12","title":"国家"},{"id":"13","title":"国家开放大学"},{"id":"21","title":"295"}]
     * value : 5
     * title : 国家
     */

    private List<Data> list;
    /**
     * Defaults to 0 when never set.
     */
    private int value;
    private String title;

    public List<Data> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public void setList(List<Data> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * A non-static inner class, so each Data needs an enclosing ScreeningData instance to be
     * created. isChoose is not part of the sample payload and starts as false.
     */
    public class Data implements Serializable {
        /**
         * id : 9
         * title : 国家
         */

        private String id;
        private String title;
        private boolean isChoose;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isChoose() {
            return isChoose;
        }

        public void setChoose(boolean choose) {
            isChoose = choose;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
