/*
 * Holds a report made of four sections: accuracy, answer counts, live viewing and on-demand
 * viewing. Each section has summary strings and a trend list of points, and each point carries a
 * label pt and a number kept as a string. The section beans turn their trend lists into parallel
 * arrays, a String[] of labels and a float[] of values, built index by index from the same list,
 * so labels[i] and values[i] describe the same point. Every array helper reads trend directly, so
 * a null list throws NullPointerException and an empty list gives zero-length arrays. MasterBean
 * and StatsBean have the same shape but are not held by any Report field and do not implement
 * Serializable.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The getters hand back the section objects themselves, so changes made through them show in this
 * Report. A section that was never set reads back as null.
 */
public class Report implements Serializable{

    /**
     * Fixed serial id, so serialized forms stay compatible while the field layout is unchanged.
     * The nested section beans are Serializable as well, so a Report serializes with its
     * sections set.
     */
    private static final long serialVersionUID = 5447774567945078450L;
    /**
     * accuracy : {"accuracy":"50.0","trend":[{"accuracy":"33.0","pt":"04-11"},{"accuracy":"44.0","pt":"04-11"},{"accuracy":"66.0","pt":"04-11"},{"accuracy":"50.0","pt":"04-11"}]}
     * answer : {"answertimes":"0.2","total":"27","trend":[{"pt":"04-11","times":"5"},{"pt":"04-11","times":"9"},{"pt":"04-11","times":"9"},{"pt":"04-11","times":"4"}]}
     * vod : {"timelength":"10","totalduration":"15","trend":[{"pt":"04-11","score":"3"},{"pt":"04-11","score":"7"}]}
     * live : {"timelength":"10","totalduration":"15","trend":[{"pt":"04-11","score":"3"},{"pt":"04-11","score":"7"}]}
     */

    private AccuracyBean accuracy;
    private AnswerBean answer;
    private LiveBean live;
    private VodBean vod;

    public AccuracyBean getAccuracy() {
        return accuracy;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public LiveBean getLive() {
        return live;
    }

    public VodBean getVod() {
        return vod;
    }

    public void setAccuracy(AccuracyBean accuracy) {
        this.accuracy = accuracy;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public void setLive(LiveBean live) {
        this.live = live;
    }

    public void setVod(VodBean vod) {
        this.vod = vod;
    }

    /**
     * Keeps the overall accuracy string beside a trend of per-point accuracy strings. In the
     * sample, the overall value is "50.0" and the four points are 33.0, 44.0, 66.0 and 50.0;
     * nothing here derives the overall value from the trend.
     */
    public static class AccuracyBean implements Serializable {
        /**
         * accuracy : 50.0
         * trend : [{"accuracy":"33.0","pt":"04-11"},{"accuracy":"44.0","pt":"04-11"},{"accuracy":"66.0","pt":"04-11"},{"accuracy":"50.0","pt":"04-11"}]
         */

        private String accuracy;
        private List<TrendBeanXXX> trend;

        /**
         * Parses each point's accuracy with Float.parseFloat in list order, so "33.0" becomes
         * 33.0f. A value that is not a number throws NumberFormatException and a null value throws
         * NullPointerException, and either failure aborts the whole call rather than skipping that
         * point.
         */
        public float[] getArruracyArray(){
            float[] floats = new float[trend.size()];
            for(int i=0;i<trend.size();i++){
                floats[i] = Float.parseFloat(trend.get(i).getAccuracy());
            }
            return floats;
        }


        /**
         * Copies the pt labels in the same order as getArruracyArray reads its values, so the two
         * arrays line up point for point. Labels are copied as they are, nulls included.
         */
        public String[] getPtArray(){
            String[] strings = new String[trend.size()];
            for(int i=0;i<trend.size();i++){
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }


        public String getAccuracy() {
            return accuracy;
        }

        public List<TrendBeanXXX> getTrend() {
            return trend;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setTrend(List<TrendBeanXXX> trend) {
            this.trend = trend;
        }

        /**
         * One point of the accuracy trend. Both fields stay strings; they are turned into numbers
         * only in the owning bean's array helper.
         */
        public static class TrendBeanXXX implements Serializable {
            /**
             * accuracy : 33.0
             * pt : 04-11
             */

            private String accuracy;
            private String pt;

            public String getAccuracy() {
                return accuracy;
            }

            public String getPt() {
                return pt;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }
        }
    }

    /**
     * The summary strings answertimes and total are kept as given and never parsed here. Only the
     * per-point times feed the chart arrays.
     */
    public static class AnswerBean implements Serializable {
        /**
         * answertimes : 0.2
         * total : 27
         * trend : [{"pt":"04-11","times":"5"},{"pt":"04-11","times":"9"},{"pt":"04-11","times":"9"},{"pt":"04-11","times":"4"}]
         */

        private String answertimes;
        private String total;
        private List<TrendBeanXX> trend;

        public String[] getPtArray(){
            String[] strings = new String[trend.size()];
            for(int i=0;i<trend.size();i++){
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }
        /**
         * Parses each point's times value, so the sample trend 5, 9, 9, 4 gives {5f, 9f, 9f, 4f}.
         * The result pairs index by index with the labels from getPtArray.
         */
        public float[] getTimesArray(){
            float[] floats = new float[trend.size()];
            for(int i=0;i<trend.size();i++){
                floats[i] = Float.parseFloat(trend.get(i).getTimes());
            }
            return floats;
        }
        public String getAnswertimes() {
            return answertimes;
        }

        public String getTotal() {
            return total;
        }

        public List<TrendBeanXX> getTrend() {
            return trend;
        }

        public void setAnswertimes(String answertimes) {
            this.answertimes = answertimes;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public void setTrend(List<TrendBeanXX> trend) {
            this.trend = trend;
        }

        /**
         * A point of the answer trend, keyed by times rather than by score or accuracy, so it is a
         * separate type from the other sections' points.
         */
        public static class TrendBeanXX implements Serializable {
            /**
             * pt : 04-11
             * times : 5
             */

            private String pt;
            private String times;

            public String getPt() {
                return pt;
            }

            public String getTimes() {
                return times;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setTimes(String times) {
                this.times = times;
            }
        }
    }

    /**
     * A score summary with a trend of score points. It offers only a value array with no label
     * helper, and it does not implement Serializable.
     */
    public static class MasterBean {
        /**
         * score : 17
         * total : 100
         * trend : [{"pt":"04-11","score":"5"},{"pt":"04-11","score":"9"},{"pt":"04-11","score":"9"},{"pt":"04-11","score":"14"}]
         */

        private String score;
        private String total;
        private List<TrendBeanX> trend;

        /**
         * Parses each score with no change of unit, so the sample 5, 9, 9, 14 gives {5f, 9f, 9f,
         * 14f}.
         */
        public float[] getScoreArray(){
            float[] floats = new float[trend.size()];
            for(int i=0;i<trend.size();i++){
                floats[i] = Float.parseFloat(trend.get(i).getScore());
            }
            return floats;
        }
        public String getScore() {
            return score;
        }

        public String getTotal() {
            return total;
        }

        public List<TrendBeanX> getTrend() {
            return trend;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public void setTrend(List<TrendBeanX> trend) {
            this.trend = trend;
        }

        public static class TrendBeanX {
            /**
             * pt : 04-11
             * score : 5
             */

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public String getScore() {
                return score;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }

    /**
     * Same layout as MasterBean, but its sample labels are ordinal strings "1" to "4" rather than
     * day labels. Its nested TrendBean is a different type from the TrendBean classes of LiveBean
     * and VodBean, despite the shared name.
     */
    public static class StatsBean {
        /**
         * score : 100
         * total : 50
         * trend : [{"pt":"1","score":"10"},{"pt":"2","score":"20"},{"pt":"3","score":"20"},{"pt":"4","score":"10"}]
         */

        private String score;
        private String total;
        private List<TrendBean> trend;

        /**
         * A plain parse of each score, so "10", "20", "20", "10" give {10f, 20f, 20f, 10f}. The
         * labels are not offered as an array here.
         */
        public float[] getScoreArray(){
            float[] floats = new float[trend.size()];
            for(int i=0;i<trend.size();i++){
                floats[i] = Float.parseFloat(trend.get(i).getScore());
            }
            return floats;
        }
        public String getScore() {
            return score;
        }

        public String getTotal() {
            return total;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        public static class TrendBean {
            /**
             * pt : 1
             * score : 10
             */

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public String getScore() {
                return score;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }

    /**
     * timelength and totalduration stay raw strings and are never converted. Only the trend scores
     * are scaled, and only when they are read through getScoreArray.
     */
    public static class LiveBean implements Serializable {
        /**
         * timelength : 10
         * totalduration : 15
         * trend : [{"pt":"04-11","score":"3"},{"pt":"04-11","score":"7"}]
         */

        private String timelength;
        private String totalduration;
        private List<TrendBean> trend;

        /**
         * Labels come out in list order, matching getScoreArray index for index.
         */
        public String[] getPtArray(){
            String[] strings = new String[trend.size()];
            for(int i=0;i<trend.size();i++){
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }

        // seconds converted to hours
        public float[] getScoreArray(){
            float[] floats = new float[trend.size()];
            for(int i=0;i<trend.size();i++){
                // The division is done in float, so "7200" gives 2.0f and "3" gives about
                // 0.00083f. Small second counts therefore end up very close to zero.
                floats[i] = Float.parseFloat(trend.get(i).getScore())/3600;
            }
            return floats;
        }
        public String getTimelength() {
            return timelength;
        }

        public String getTotalduration() {
            return totalduration;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public void setTotalduration(String totalduration) {
            this.totalduration = totalduration;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        /**
         * A list passed to setTrend must hold LiveBean.TrendBean objects; VodBean.TrendBean has
         * the same fields but is a different type.
         */
        public static class TrendBean implements Serializable {
            /**
             * pt : 04-11
             * score : 3
             */

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public String getScore() {
                return score;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }

    /**
     * Mirrors LiveBean field for field, including the seconds-to-hours scaling. A change to one
     * conversion must be made in both, or the live and on-demand values end up in different units.
     */
    public static class VodBean implements Serializable {
        /**
         * timelength : 10
         * totalduration : 15
         * trend : [{"pt":"04-11","score":"3"},{"pt":"04-11","score":"7"}]
         */

        private String timelength;
        private String totalduration;
        private List<TrendBean> trend;

        public String[] getPtArray(){
            String[] strings = new String[trend.size()];
            for(int i=0;i<trend.size();i++){
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }

        // seconds converted to hours
        public float[] getScoreArray(){
            float[] floats = new float[trend.size()];
            for(int i=0;i<trend.size();i++){
                // Same scaling as LiveBean, so "5400" becomes 1.5f.
                floats[i] = Float.parseFloat(trend.get(i).getScore())/3600;
            }
            return floats;
        }
        public String getTimelength() {
            return timelength;
        }

        public String getTotalduration() {
            return totalduration;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public void setTotalduration(String totalduration) {
            this.totalduration = totalduration;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        /**
         * The point type for on-demand trends only; it cannot be used in place of
         * LiveBean.TrendBean.
         */
        public static class TrendBean implements Serializable {
            /**
             * pt : 04-11
             * score : 3
             */

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public String getScore() {
                return score;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }
}
