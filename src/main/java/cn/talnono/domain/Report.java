/*
 * Report is a serializable holder for a study report split into live, vod, answer and accuracy
 * sections, each set and read through plain accessors. Every section class keeps its values as
 * strings plus a trend list of small pt/value entries. Each section also has helper methods that
 * walk that list once and return arrays in list order, so element i of a value array and element i
 * of the pt array describe the same trend entry. No number is parsed until a helper is called, so
 * a bad number in a trend string shows up only then, as an exception from Float.parseFloat.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The four section fields start null and stay null until their setters run. Getters return the
 * stored section object itself, so changes made through a returned section are seen by this
 * report.
 */
public class Report implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized reports readable by this class across recompiles,
     * as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 5447774567945078450L;

    private LiveBean live;

    private VodBean vod;

    private AnswerBean answer;

    private AccuracyBean accuracy;


    public LiveBean getLive() {
        return live;
    }

    public void setLive(LiveBean live) {
        this.live = live;
    }

    public VodBean getVod() {
        return vod;
    }

    public void setVod(VodBean vod) {
        this.vod = vod;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public AccuracyBean getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(AccuracyBean accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Section with a score, a total and a trend of pt/score pairs. Unlike LiveBean, it offers no
     * pt array and does not scale its scores.
     */
    public static class StatsBean {

        private String score;

        private String total;

        private List<TrendBean> trend;

        /**
         * Parses each trend score as it is into a float array of the same length and order, so
         * scores "3" and "4.5" give {3.0, 4.5}. trend must be non-null, an empty trend yields an
         * empty array, and a null or non-numeric score throws from Float.parseFloat.
         */
        public float[] getScoreArray() {
            float[] result = new float[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = Float.parseFloat(trend.get(i).getScore());
            }
            return result;

        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        /**
         * Each section declares its own trend entry class, so StatsBean.TrendBean and
         * LiveBean.TrendBean are distinct types even though both hold a pt string and a score
         * string.
         */
        public static class TrendBean {
            private String pt;

            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }


    /**
     * Live section with two duration strings kept unparsed, plus a trend whose scores are divided
     * by 3600 when turned into a float array.
     */
    public static class LiveBean {
        private String totalduration;

        private String timelength;

        private List<TrendBean> trend;

        /**
         * Parses each trend score and divides it by 3600, keeping list order: "5400" becomes 1.5
         * and "900" becomes 0.25. Requires a non-null trend and numeric scores, since
         * Float.parseFloat throws otherwise.
         */
        public float[] getScoreArray() {
            float[] result = new float[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = Float.parseFloat(trend.get(i).getScore()) / 3600;
            }
            return result;

        }

        /**
         * Copies each trend pt string into an array in list order, so index i lines up with index
         * i of getScoreArray. A null pt is copied through as null.
         */
        public String[] getPtArray() {
            String[] result = new String[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = trend.get(i).getPt();
            }
            return result;
        }

        public String getTotalduration() {
            return totalduration;
        }

        public void setTotalduration(String totalduration) {
            this.totalduration = totalduration;
        }

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        public static class TrendBean {
            private String pt;

            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }

    /**
     * Same shape and conversions as LiveBean, but with its own nested TrendBean type, so a live
     * trend list cannot be passed to setTrend here without conversion.
     */
    public static class VodBean {
        private String totalduration;

        private String timelength;

        private List<TrendBean> trend;

        /**
         * Same scaling as LiveBean: each parsed score is divided by 3600, so "7200" yields 2.0.
         */
        public float[] getScoreArray() {
            float[] result = new float[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = Float.parseFloat(trend.get(i).getScore()) / 3600;
            }
            return result;
        }

        public String[] getPtArray() {
            String[] result = new String[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = trend.get(i).getPt();
            }
            return result;
        }

        public String getTotalduration() {
            return totalduration;
        }

        public void setTotalduration(String totalduration) {
            this.totalduration = totalduration;
        }

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        public static class TrendBean {
            private String pt;

            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }


    /**
     * Like StatsBean, this holds a score, a total and a trend, here of TrendBeanX entries, and its
     * scores are parsed without scaling.
     */
    public static class MasterBean {
        private String score;

        private String total;

        private List<TrendBeanX> trend;

        /**
         * Returns one float per TrendBeanX in list order, holding the parsed score unchanged.
         * trend must be set before the call.
         */
        public float[] getScoreArray() {
            float[] result = new float[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = Float.parseFloat(trend.get(i).getScore());
            }
            return result;

        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public List<TrendBeanX> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBeanX> trend) {
            this.trend = trend;
        }

        public static class TrendBeanX {
            private String pt;

            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }

    /**
     * Answer section whose trend entries carry a times string in place of a score.
     */
    public static class AnswerBean {
        private String total;

        private String answertimes;

        private List<TrendBeanXX> trend;

        /**
         * Parses each entry's times string without scaling, so "12" becomes 12.0. A null trend
         * throws before any parsing, and a null or non-numeric times value throws during it.
         */
        public float[] getTimesArray() {
            float[] result = new float[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = Float.parseFloat(trend.get(i).getTimes());
            }
            return result;

        }

        /**
         * Pt strings in trend order, aligned index by index with getTimesArray.
         */
        public String[] getPtArray() {
            String[] result = new String[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = trend.get(i).getPt();
            }
            return result;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getAnswertimes() {
            return answertimes;
        }

        public void setAnswertimes(String answertimes) {
            this.answertimes = answertimes;
        }

        public List<TrendBeanXX> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBeanXX> trend) {
            this.trend = trend;
        }

        public static class TrendBeanXX {
            private String pt;

            private String times;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getTimes() {
                return times;
            }

            public void setTimes(String times) {
                this.times = times;
            }
        }
    }

    /**
     * Accuracy section holding an overall accuracy string and a trend of TrendBeanXXX entries,
     * each with a pt string and an accuracy string.
     */
    public static class AccuracyBean {
        private String accuracy;

        private List<TrendBeanXXX> trend;

        /**
         * Parses each entry's accuracy string to a float without scaling, keeping trend order so
         * the result lines up with getPtArray.
         */
        public float[] getArruracyArray() {
            float[] result = new float[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = Float.parseFloat(trend.get(i).getAccuracy());
            }
            return result;

        }

        public String[] getPtArray() {
            String[] result = new String[trend.size()];
            for (int i = 0; i < trend.size(); i++) {
                result[i] = trend.get(i).getPt();
            }
            return result;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public List<TrendBeanXXX> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBeanXXX> trend) {
            this.trend = trend;
        }

        public static class TrendBeanXXX {
            private String pt;

            private String accuracy;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }
        }
    }
}
