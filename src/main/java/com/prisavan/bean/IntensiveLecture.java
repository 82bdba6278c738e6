/*
 * Holds prices, flags and watch-length values together with a three-level tree: the top object has
 * a list of FstBean, each FstBean a list of SndBean, and each SndBean a list of ListBean. Every
 * class implements Serializable, so the whole tree can be written with Java serialization. SndBean
 * and ListBean are inner classes, so each instance carries a hidden reference to the FstBean or
 * SndBean it was created from and is serialized together with it. Most accessors only store and
 * return fields; the exceptions are the toString methods and the two getLastposition methods,
 * which turn stored text into a long and yield 0 on empty or unparsable input.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class IntensiveLecture implements Serializable {

    private String module;
    private int expirationDate;
    /**
     * costPrice and price are doubles, so decimal amounts are binary approximations; e.g. 0.1 +
     * 0.2 gives 0.30000000000000004, which matters if they are summed or compared for equality.
     */
    private double costPrice;
    private String isCollect;
    private String courseId;
    private double price;
    private String videoMemberId;
    private String grade;
    /**
     * isfree is an int here but a String in SndBean and ListBean, so values with this name are
     * compared differently at each level.
     */
    private int isfree;
    private int isBuy;
    /**
     * freeWatchLength and restWatchTimeLength are plain ints with no range check; nothing here
     * keeps one at or below the other.
     */
    private int freeWatchLength;
    private int restWatchTimeLength;

    private int isShowFreeCard;
    /**
     * Top level of the tree; null until setFst is called, so callers iterating it must check for
     * null.
     */
    private List<FstBean> fst;



    public int getIsShowFreeCard() {
        return isShowFreeCard;
    }

    public void setIsShowFreeCard(int isShowFreeCard) {
        this.isShowFreeCard = isShowFreeCard;
    }

    public int getFreeWatchLength() {
        return freeWatchLength;
    }


    public void setFreeWatchLength(int freeWatchLength) {
        this.freeWatchLength = freeWatchLength;
    }

    public int getRestWatchTimeLength() {
        return restWatchTimeLength;
    }

    public void setRestWatchTimeLength(int restWatchTimeLength) {
        this.restWatchTimeLength = restWatchTimeLength;
    }

    public String getModule() {
        return module;
    }

    public int getExpirationDate() {
        return expirationDate;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public String getCourseId() {
        return courseId;
    }

    public double getPrice() {
        return price;
    }

    public String getVideoMemberId() {
        return videoMemberId;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsfree() {
        return isfree;
    }

    public int getIsBuy() {
        return isBuy;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object's tree.
     */
    public List<FstBean> getFst() {
        return fst;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setExpirationDate(int expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVideoMemberId(String videoMemberId) {
        this.videoMemberId = videoMemberId;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setFst(List<FstBean> fst) {
        this.fst = fst;
    }

    /**
     * fst is printed through FstBean.toString, which prints snd through SndBean.toString; ListBean
     * has no override, so its entries show as class name and hash code. isShowFreeCard,
     * freeWatchLength and restWatchTimeLength are not included in the string.
     */
    @Override
    public String toString() {
        return "IntensiveLecture{" +
                "module='" + module + '\'' +
                ", expirationDate=" + expirationDate +
                ", costPrice=" + costPrice +
                ", isCollect='" + isCollect + '\'' +
                ", courseId='" + courseId + '\'' +
                ", price=" + price +
                ", videoMemberId='" + videoMemberId + '\'' +
                ", grade='" + grade + '\'' +
                ", isfree=" + isfree +
                ", isBuy=" + isBuy +
                ", fst=" + fst +
                '}';
    }

    /**
     * Static nested, so it can be created without an IntensiveLecture; it is also the enclosing
     * type of SndBean, so SndBean instances are made from an FstBean, e.g. fst.new SndBean().
     */
    public static class FstBean implements Serializable {

        private String id;
        /**
         * Kept and returned as a String, unlike the long-returning getLastposition of SndBean and
         * ListBean.
         */
        private String lastposition;
        private String parentId;
        private String name;
        private List<SndBean> snd;


        public String getId() {
            return id;
        }

        public String getLastposition() {
            return lastposition;
        }

        public String getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSnd(List<SndBean> snd) {
            this.snd = snd;
        }

        /**
         * Prints lastposition as the raw string and snd through SndBean.toString, so the output
         * grows with the size of the subtree.
         */
        @Override
        public String toString() {
            return "FstBean{" +
                    "lastposition='" + lastposition + '\'' +
                    ", name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", parentId='" + parentId + '\'' +
                    ", snd=" + snd +
                    '}';
        }

        /**
         * Middle level and an inner class, so each instance refers to an FstBean and is serialized
         * along with it; that FstBean is Serializable, which this requires.
         */
        public class SndBean implements Serializable{

            private String cover;
            private String id;
            private String isEvaluation;
            private String lastposition;
            private String video_size;
            private String kejianUrl;
            private String isfree;
            private String name;
            private String videosource;
            private String parentId;
            /**
             * expland is only stored and returned here; nothing in this code reads it, and it
             * starts false.
             */
            private boolean expland;
            /**
             * Bottom level of the tree; null until setList is called.
             */
            private List<ListBean> list;


            /**
             * Turns lastposition text into a long. Null or empty text gives 0 without an
             * exception; "4500" gives 4500; "45s", or a number beyond the long range, makes
             * Long.valueOf throw NumberFormatException, which is caught, printed and also turned
             * into 0. So 0 means either a real zero or a missing or bad value.
             */
            public long getLastposition() {
                long pos = 0;
                try {
                    if (!TextUtils.isEmpty(lastposition)){
                        // Long.valueOf returns a boxed Long that is unboxed into pos; surrounding
                        // whitespace such as " 12" is not trimmed and fails the parse.
                        pos = Long.valueOf(lastposition);
                    }else{
                        pos = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pos = 0;
                }
                return pos;
            }

            public String getCover() {
                return cover;
            }

            public String getId() {
                return id;
            }

            public String getIsEvaluation() {
                return isEvaluation;
            }



            public String getIsfree() {
                return isfree;
            }

            public String getKejianUrl() {
                return kejianUrl;
            }

            public List<ListBean> getList() {
                return list;
            }

            public String getName() {
                return name;
            }

            public String getParentId() {
                return parentId;
            }

            public boolean isExpland() {
                return expland;
            }

            public void setExpland(boolean expland) {
                this.expland = expland;
            }

            public String getVideo_size() {

                return video_size;
            }

            public String getVideosource() {
                return videosource;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsEvaluation(String isEvaluation) {
                this.isEvaluation = isEvaluation;
            }



            public void setIsfree(String isfree) {
                this.isfree = isfree;
            }

            public void setKejianUrl(String kejianUrl) {
                this.kejianUrl = kejianUrl;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setVideo_size(String video_size) {
                this.video_size = video_size;
            }

            public void setVideosource(String videosource) {
                this.videosource = videosource;
            }

            /**
             * Stores the raw text; it is parsed only when getLastposition is called, so a bad
             * value is accepted here and surfaces later as 0.
             */
            public void setLastposition(String lastposition) {
                this.lastposition = lastposition;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            /**
             * Prints lastposition as stored text, not the parsed long, so a malformed value shows
             * as is here while getLastposition reports 0.
             */
            @Override
            public String toString() {
                return "SndBean{" +
                        "expland=" + expland +
                        ", cover='" + cover + '\'' +
                        ", isEvaluation='" + isEvaluation + '\'' +
                        ", lastposition='" + lastposition + '\'' +
                        ", video_size='" + video_size + '\'' +
                        ", kejianUrl='" + kejianUrl + '\'' +
                        ", isfree='" + isfree + '\'' +
                        ", name='" + name + '\'' +
                        ", videosource='" + videosource + '\'' +
                        ", id='" + id + '\'' +
                        ", parentId='" + parentId + '\'' +
                        ", list=" + list +
                        '}';
            }

            /**
             * Bottom level, an inner class of SndBean, so each instance refers to the SndBean it
             * was created from; it has no toString override.
             */
            public class ListBean implements Serializable{

                private String cover;
                private String id;
                private String isEvaluation;
                private String lastposition;
                private String video_size;
                private String kejianUrl;
                private String isfree;
                private String parentId;
                private String name;
                private String videosource;
                /**
                 * isCheck is only stored and returned through isCheck and setCheck, and it starts
                 * false.
                 */
                private boolean isCheck;
                /**
                 * The element type is left open as List<?>, so callers receive elements as Object
                 * and must cast them.
                 */
                private List<?> list;




                /**
                 * Same conversion as SndBean.getLastposition: null or empty text gives 0, "90"
                 * gives 90, and unparsable text is caught, printed and gives 0.
                 */
                public long getLastposition() {
                    long pos = 0;
                    try {
                        if (!TextUtils.isEmpty(lastposition)){
                            pos = Long.valueOf(lastposition);
                        }else{
                            pos = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pos = 0;
                    }
                    return pos;
                }

                public boolean isCheck() {
                    return isCheck;
                }

                /**
                 * The parameter is named check, so the assignment reaches the field isCheck
                 * without a this prefix.
                 */
                public void setCheck(boolean check) {
                    isCheck = check;
                }

                public String getCover() {
                    return cover;
                }

                public String getId() {
                    return id;
                }

                public String getIsEvaluation() {
                    return isEvaluation;
                }



                public String getIsfree() {
                    return isfree;
                }

                public String getKejianUrl() {
                    return kejianUrl;
                }

                public List<?> getList() {
                    return list;
                }

                public String getName() {
                    return name;
                }

                public String getParentId() {
                    return parentId;
                }

                public String getVideo_size() {
                    return video_size;
                }

                public String getVideosource() {
                    return videosource;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setIsEvaluation(String isEvaluation) {
                    this.isEvaluation = isEvaluation;
                }



                public void setIsfree(String isfree) {
                    this.isfree = isfree;
                }

                public void setKejianUrl(String kejianUrl) {
                    this.kejianUrl = kejianUrl;
                }

                public void setList(List<?> list) {
                    this.list = list;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setParentId(String parentId) {
                    this.parentId = parentId;
                }

                public void setVideo_size(String video_size) {
                    this.video_size = video_size;
                }

                public void setVideosource(String videosource) {
                    this.videosource = videosource;
                }

                /**
                 * Raw text again; its validity is only tested when getLastposition parses it.
                 */
                public void setLastposition(String lastposition) {
                    this.lastposition = lastposition;
                }
            }
        }
    }
}
