/*
 * Holds a total as a string and a list of rows, each with a nickname, phone, avatar and subscribe
 * time, all read-only strings.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendListBean implements Serializable {

    /**
     * total is stored apart from the list, so nothing makes it equal list.size().
     */
    private String total;
    private List<FollowNumList> list;

    public String getTotal() {
        return total;
    }

    public List<FollowNumList> getList() {
        return list;
    }

    public static class FollowNumList implements Serializable {

        private String nickname;
        private String phone;
        private String avatar;
        private String subscribeTime;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSubscribeTime() {
            return subscribeTime;
        }
    }
}
