/*
 * Holds a list of entries, each with a title, photo, folw, an int time and a keyId, exposed
 * through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ByDayToVideoData implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String title;
        private String photo;
        private String folw;
        /**
         * An int, so an unset time reads 0 rather than null.
         */
        private int time;
        private String keyId;

        public String getTitle() {
            return title;
        }

        public String getPhoto() {
            return photo;
        }

        public String getFolw() {
            return folw;
        }

        public int getTime() {
            return time;
        }

        public String getKeyId() {
            return keyId;
        }
    }
}
