/*
 * Parses replay practice (quiz) records from JSON into a tree: the message itself, a list of
 * options, a list of ranking entries and a statistic holding per-option counts.
 * toReplayPracticeList turns a JSON array string into a list by passing each element to the
 * JSONObject constructor. That constructor hands the nested objects to the constructors of
 * Options, Ranking and Statistic, and Statistic in turn builds an OptionsStatistic for each
 * element. Every nested constructor returns early on null input and reads each key only when it is
 * present. Nested array elements that fail with JSONException are printed and skipped, so a list
 * can be shorter than its JSON array.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayStaticPracticeMsg implements Serializable {

    /**
     * closeTime : 0
     * id : 0
     * options : [{"index":0,"isCorrect":1}]
     * statistic : {"optionsStatistic":[{"index":0,"chooseCount":8,"choosePercent":"10.0"}],"correctCount":6}
     * stopTime : 0
     * time : 0
     * type : 0
     */

    private int closeTime;
    private String id;
    private String publishTime;
    private int stopTime;
    private int time;
    private int type;
    private List<Options> options;
    private List<Ranking> ranking;
    private Statistic statistic;

    /**
     * Tally for one option. choosePercent keeps the text exactly as sent, e.g. "10.0", and is not
     * parsed into a number.
     */
    public static class OptionsStatistic {
        /**
         * index : 0
         * chooseCount : 8
         * choosePercent : 10.0
         */
        public int index;
        public int chooseCount;
        public String choosePercent;

        public OptionsStatistic() {
        }

        public OptionsStatistic(JSONObject optionsStatistic) {
            if(optionsStatistic == null){
                return;
            }
            // The has() guards leave 0 or null for absent keys. optInt also falls back to 0 when a
            // present value is not numeric.
            if (optionsStatistic.has("chooseCount")) chooseCount = optionsStatistic.optInt("chooseCount");
            if (optionsStatistic.has("choosePercent")) choosePercent = optionsStatistic.optString("choosePercent");
            if (optionsStatistic.has("index")) index = optionsStatistic.optInt("index");
        }

        @Override
        public String toString() {
            return "OptionsStatistic{" +
                    "index=" + index +
                    ", chooseCount=" + chooseCount +
                    ", choosePercent='" + choosePercent + '\'' +
                    '}';
        }
    }

    public static class Statistic {
        /**
         * optionsStatistic : [{"index":0,"chooseCount":8,"choosePercent":"10.0"}]
         * answerCount : 8
         * correctCount : 6
         */
        public int answerCount;
        public int correctCount;
        public List<OptionsStatistic> optionsStatistic;

        public Statistic() {
        }

        /**
         * A null argument returns before the list is created, so optionsStatistic stays null. An
         * object without the key gives an empty list instead.
         */
        public Statistic(JSONObject statistic) {
            if(statistic == null){
                return;
            }
            if (statistic.has("answerCount")) answerCount = statistic.optInt("answerCount");
            if (statistic.has("correctCount")) correctCount = statistic.optInt("correctCount");
            optionsStatistic = new ArrayList<>();
            if (statistic.has("optionsStatistic")) {
                JSONArray optionsstatistics = statistic.optJSONArray("optionsStatistic");
                if(optionsstatistics != null) {
                    for (int i = 0; i < optionsstatistics.length(); i++) {
                        try {
                            // Each element is cast to JSONObject. A JSONException from reading it
                            // is printed, and that element is left out.
                            optionsStatistic.add(new OptionsStatistic((JSONObject) optionsstatistics.get(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "Statistic{" +
                    "answerCount=" + answerCount +
                    ", correctCount=" + correctCount +
                    ", optionsStatistic=" + optionsStatistic +
                    '}';
        }
    }

    /**
     * One ranking entry: the user and the time they took (costTime), both stored as sent.
     */
    public static class Ranking {
        /**
         * costTime : 40
         */
        public int costTime;
        public String userId;
        public String userName;

        public Ranking() {
        }

        public Ranking(JSONObject ranking) {
            if(ranking == null){
                return;
            }
            if (ranking.has("costTime")) costTime = ranking.optInt("costTime");
            if (ranking.has("userId")) userId = ranking.optString("userId");
            if (ranking.has("userName")) userName = ranking.optString("userName");
        }

        @Override
        public String toString() {
            return "Ranking{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", costTime=" + costTime +
                    '}';
        }
    }

    /**
     * One choice of the practice: its index and its isCorrect flag, e.g.
     * {"index":1,"isCorrect":1}.
     */
    public static class Options {
        /**
         * index : 1
         * isCorrect : 1
         */
        public int index;
        public int isCorrect;

        public Options() {
        }

        public Options(JSONObject option) {
            if(option == null){
                return;
            }
            if (option.has("index")) this.index = option.optInt("index");
            if (option.has("isCorrect")) this.isCorrect = option.optInt("isCorrect");
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIsCorrect() {
            return isCorrect;
        }

        public void setIsCorrect(int isCorrect) {
            this.isCorrect = isCorrect;
        }

        @Override
        public String toString() {
            return "Options{" +
                    "index=" + index +
                    ", isCorrect=" + isCorrect +
                    '}';
        }
    }

    public ReplayStaticPracticeMsg() {
    }

    /**
     * Unlike the nested parsing, failures here propagate. A malformed string, or an element that
     * is not an object, throws JSONException and no list is returned. The input "[]" gives an
     * empty list.
     */
    public static ArrayList<ReplayStaticPracticeMsg> toReplayPracticeList(String list)
            throws JSONException {
        JSONArray localRecords = new JSONArray(list);
        ArrayList<ReplayStaticPracticeMsg> practiceList = new ArrayList<>();
        int len = localRecords.length();
        JSONObject record;
        for (int i = 0; i < len; i++) {
            record = localRecords.getJSONObject(i);
            practiceList.add(new ReplayStaticPracticeMsg(record));
        }
        return practiceList;
    }

    /**
     * A null argument returns at once, leaving options, ranking and statistic all null. For any
     * other object, options and ranking are always created, possibly empty.
     */
    public ReplayStaticPracticeMsg(JSONObject practice) {
        if (practice == null) {
            return;
        }
        if (practice.has("closeTime")) closeTime = practice.optInt("closeTime");
        if (practice.has("id")) id = practice.optString("id");
        // The list is created before the key is checked, so getOptions returns an empty list
        // rather than null when "options" is absent.
        options = new ArrayList<>();
        if (practice.has("options")) {
            JSONArray options_jsarr = practice.optJSONArray("options");
            for (int i = 0; i < options_jsarr.length(); i++) {
                try {
                    options.add(new Options((JSONObject) options_jsarr.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (practice.has("publishTime")) publishTime = practice.optString("publishTime");
        // Ranking entries are added in array order; no sorting happens here.
        ranking = new ArrayList<>();
        if (practice.has("ranking")) {
            JSONArray ranking_jsarr = practice.optJSONArray("ranking");
            for (int i = 0; i < ranking_jsarr.length(); i++) {
                try {
                    ranking.add(new Ranking((JSONObject) ranking_jsarr.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // statistic stays null without the key. If the value is present but not an object,
        // optJSONObject yields null and the Statistic constructor returns early, giving zero
        // counts and a null option list.
        if (practice.has("statistic")) statistic = new Statistic(practice.optJSONObject("statistic"));
        if (practice.has("stopTime")) stopTime = practice.optInt("stopTime");
        if (practice.has("time")) time = practice.optInt("time");
        // type keeps 0 when absent. The values it may take are not interpreted in this class.
        if (practice.has("type")) type = practice.optInt("type");
    }

    /**
     * 获取practice不再接收的时间
     */
    public int getCloseTime() {
        return closeTime;
    }

    /**
     * 获取practice的id
     */
    public String getId() {
        return id;
    }

    /**
     * 返回选择题option数组
     */
    public List<Options> getOptions() {
        return options;
    }

    /**
     * 获取practice发布时间
     */
    public String getPublishTime() {
        return publishTime;
    }

    /**
     * 获取排名结构数组
     */
    public List<Ranking> getRanking() {
        return ranking;
    }

    /**
     * 返回练习结果统计结构
     */
    public Statistic getStatistic() {
        return statistic;
    }


    /**
     * 获取practice停止接收的时间
     */
    public int getStopTime() {
        return stopTime;
    }

    /**
     * 返回practice发布的视频时间
     */
    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The label here is "ReplayPracticeMsg", not the class name.
        return "ReplayPracticeMsg{" +
                "closeTime=" + closeTime +
                ", id='" + id + '\'' +
                ", options=" + options +
                ", publishTime='" + publishTime + '\'' +
                ", ranking=" + ranking +
                ", statistic=" + statistic +
                ", stopTime=" + stopTime +
                ", time=" + time +
                ", type=" + type +
                '}';
    }
}
