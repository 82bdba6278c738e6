/*
 * Holds one answering session's paper, either an exam or a wrong-question set, built from a server
 * JSON object by parse, which also clears and refills the shared App.permissionCache and
 * App.errorCount. parse turns the JSON list into a two-level tree in questionList: each struct-2
 * item is wrapped in a new parent, and items naming a parentqid are attached to their parent in a
 * second pass. The other methods walk that tree, tallying the isright and enginemode codes, or
 * copy the header fields into a new paper holding only the questions not marked right.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做题页面实体（试卷和错题）
 *
 */
public class TestPaperNew implements Serializable {

    /**
     * A fixed id keeps earlier serialized copies readable after compatible field changes; Java
     * would otherwise derive an id from the class shape.
     */
    private static final long serialVersionUID = 6319358774887554096L;

    /**
     * Both score spellings are read by parse; getMyScore returns this one and falls back to
     * myscore when it is null or empty.
     */
    private String myScore;

    private String myscore;// 分数

    private String suff;

    private String kaoqi;//考期

    private String totalscoreofpaper;// 总分

    private String unitname;

    private String paperid;// 试卷ID

    private String coursename;

    private String state;

    /**
     * Top-level entries only; children live in each parent's subquestionList, and parse relies on
     * this list starting empty rather than null.
     */
    private List<QuestionNew> questionList = new ArrayList<QuestionNew>();//试卷数据

    /**
     * parse fills the long fields with optLong, so a missing key leaves 0 here.
     */
    private long remainder;    //剩余时间

    private long timing;

    private long wastetime;

    private long interval;

    private long loadquestioninterval;

    private String tid;

    /**
     * Read with optInt, so a paper without the key resumes from id 0.
     */
    private int lastqid; //上次离开的题目ID

    private String currentaccuracy; //当前正确率

    private String handintime;

    private String learnType;  //学习模式

    /**
     * Returns null when errcode is nonzero and then leaves App state as it was; a missing errcode
     * reads as 0 and is treated as success.
     */
    public static TestPaperNew parse(JSONObject datajson) throws JSONException {
        if (datajson.optInt("errcode") != 0) {
            return null;
        }

        //清空上次答题的缓存
        App.permissionCache.clear();
        // The cache clear above and this reset make App state describe only the paper being
        // parsed, so a failed parse never reaches them.
        App.errorCount = 0;
        TestPaperNew tpn = new TestPaperNew();
        tpn.setCoursename(datajson.optString("coursename"));
        tpn.setMyscore(datajson.optString("myscore"));
        tpn.setMyScore(datajson.optString("myScore"));
        tpn.setTotalscoreofpaper(datajson.optString("totalscoreofpaper"));
        tpn.setUnitname(datajson.optString("unitname"));
        tpn.setRemainder(datajson.optLong("remainder"));
        tpn.setTiming(datajson.optLong("timing"));
        tpn.setWastetime(datajson.optLong("wastetime"));
        tpn.setInterval(datajson.optLong("interval"));
        tpn.setLoadquestioninterval(datajson.optLong("loadquestioninterval"));
        tpn.setTid(datajson.optString("tid"));
        tpn.setSuff(datajson.optString("suff"));
        tpn.setKaoqi(datajson.optString("kaoqi"));
        tpn.setPaperid(datajson.optString("paperid"));
        tpn.setCurrentaccuracy(datajson.optString("currentaccuracy"));
        tpn.setState(datajson.optString("state"));
        tpn.setHandintime(datajson.optString("handintime"));
        tpn.setLastqid(datajson.optInt("lastqid"));

        // With no list array the paper keeps an empty questionList and the App counters stay at
        // their reset values.
        JSONArray questions = datajson.optJSONArray("list");
        if (questions != null) {
            // Child items seen in this first pass wait here, so a child listed before its parent
            // can still be attached once every parent is present.
            List<QuestionNew> temp = new ArrayList<QuestionNew>();
            tpn.getQuestionList().clear();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.optJSONObject(i);
                QuestionNew q = new QuestionNew();
                q.setAnswer(question.optString("answer"));
                q.setEnginemode(question.optInt("enginemode"));
                q.setStruct(question.optInt("struct"));
                q.setIsright(question.optInt("isright"));
                q.setScore(question.optDouble("score"));
                q.setParentqid(question.optString("parentqid"));
                q.setQid(question.optString("qid"));
                q.setQuetypename(question.optString("quetypename"));
                q.setUseranswer(question.optString("useranswer"));
                // optString yields "" for a missing key, so only answered questions get a cache
                // entry; unanswered ones are absent from the map, not false.
                if (!question.optString("useranswer").equals("")) {
                    // isright values 1 and 3 both count as permitted; only a 2 bumps
                    // App.errorCount.
                    boolean permission = question.optInt("isright") == 1
                            || question.optInt("isright") == 3;
                    if (question.optInt("isright") == 2) {
                        App.errorCount++;
                    }
                    // Keyed by qid, so a later item with the same qid overwrites the earlier
                    // entry.
                    App.permissionCache.put(question.optString("qid"), permission);
                }

                // A struct-2 item goes under a fresh wrapper that copies its qid, enginemode,
                // struct and type name; the item becomes the wrapper's first child and points back
                // to it through its own qid.
                if (q.getStruct() == 2) {
                    QuestionNew parent = new QuestionNew();
                    parent.setQid(q.getQid());
                    parent.setEnginemode(q.getEnginemode());
                    parent.setStruct(q.getStruct());
                    parent.setQuetypename(q.getQuetypename());
                    q.setParentqid(q.getQid());
                    parent.getSubquestionList().add(q);
                    tpn.getQuestionList().add(parent);
                } else {
                    // TextUtils.isEmpty is true for null and "", so items without a parent go
                    // straight to the top level in list order.
                    if (TextUtils.isEmpty(q.getParentqid())) {
                        tpn.getQuestionList().add(q);
                    } else {
                        temp.add(q);
                    }
                }
            }
            // Example: list [A qid 10 struct 2, B parentqid 10, C parentqid ""] gives questionList
            // [wrapper 10 holding A then B, C]; children keep their JSON order within each parent.
            for (int i = 0; i < temp.size(); i++) {
                QuestionNew current = temp.get(i);
                Iterator<QuestionNew> iterator = tpn.getQuestionList().iterator();
                while (iterator.hasNext()) {
                    QuestionNew parent = iterator.next();
                    // Only top-level entries are searched and the first match wins; a child whose
                    // parentqid matches no entry is dropped, and children cannot nest under other
                    // children.
                    if (current.getParentqid().equals(parent.getQid())) {
                        parent.getSubquestionList().add(current);
                        break;
                    }
                }
            }
        }

        return tpn;
    }

    public String getMyScore() {
        if (myScore == null || myScore.isEmpty()) {
            return getMyscore();
        }
        return myScore;
    }

    /**
     * Counts answered items by isright (1 right, 2 wrong, 3 subjective), counting the children of
     * struct-2 wrappers instead of the wrapper. Example: children with isright 1, 2 and 0 give
     * totalnum 2, rightnum 1, wrongnum 1, subjectednum 0.
     */
    public Map<String, Integer> getStudyedStatus() {
        Map<String, Integer> status = new HashMap<String, Integer>();
        int totalnum = 0;
        int rightnum = 0;
        int wrongnum = 0;
        int subjectednum = 0;

        for (QuestionNew q : getQuestionList()) {
            if (q.getStruct() == 2) {
                for (QuestionNew record : q.getSubquestionList()) {
                    if (record.getIsright() == 3) {
                        subjectednum++;
                    } else if (record.getIsright() == 1) {
                        rightnum++;
                    } else if (record.getIsright() == 2) {
                        wrongnum++;
                    } else {
                        // Any other isright, such as 0, skips the totalnum increment, so totalnum
                        // is always the sum of the other three counts.
                        continue;
                    }

                    totalnum++;
                }
            } else {
                if (q.getIsright() == 3) {
                    subjectednum++;
                } else if (q.getIsright() == 1) {
                    rightnum++;
                } else if (q.getIsright() == 2) {
                    wrongnum++;
                } else {
                    continue;
                }

                totalnum++;
            }
        }

        status.put("totalnum", totalnum);
        status.put("rightnum", rightnum);
        status.put("wrongnum", wrongnum);
        status.put("subjectednum", subjectednum);
        return status;
    }

    /**
     * Collects enginemode-4 items whose isRight() value is not the string "0", taken from wrapper
     * children or from top-level items, never from the wrappers themselves.
     */
    public List<QuestionNew> getStudyedSubjectQuestions() {
        List<QuestionNew> list = new ArrayList<>();
        for (QuestionNew q : getQuestionList()) {

            if (q.getStruct() == 2) {
                for (QuestionNew record : q.getSubquestionList()) {

                    if (record.getEnginemode() == 4
                            && !"0".equals(record.isRight())) {
                        list.add(record);
                    }
                }
            } else {
                if (q.getEnginemode() == 4
                        && !"0".equals(q.isRight())) {
                    list.add(q);
                }
            }

        }

        return list;
    }

    /**
     * 获取主观题已经获得的分数
     */
    public double getStudyedSubjectScore() {
        // Children of struct-2 wrappers add their score whenever isright is 3, whatever their
        // enginemode; top-level items must also have enginemode 4.
        double score = 0.0;

        for (QuestionNew q : getQuestionList()) {

            if (q.getStruct() == 2) {
                for (QuestionNew record : q.getSubquestionList()) {
                    if (record.getIsright() == 3) {
                        score += record.getScore();
                    }
                }
            } else {
                if (q.getEnginemode() == 4) {
                    if (q.getIsright() == 3) {
                        score += q.getScore();
                    }
                }
            }

        }

        return score;
    }

    /**
     * Builds a new paper with this one's header fields but without myScore, myscore,
     * totalscoreofpaper and learnType, which stay null. It keeps only questions whose isright is
     * not 1, and leaves this paper and the App state untouched.
     */
    public TestPaperNew getWrongQuestionPaper() {
        TestPaperNew tpn = new TestPaperNew();
        tpn.setCoursename(getCoursename());
        tpn.setUnitname(getUnitname());
        tpn.setRemainder(getRemainder());
        tpn.setTiming(getTiming());
        tpn.setWastetime(getWastetime());
        tpn.setInterval(getInterval());
        tpn.setLoadquestioninterval(getLoadquestioninterval());
        tpn.setTid(getTid());
        tpn.setSuff(getSuff());
        tpn.setKaoqi(getKaoqi());
        if (null != getPaperid()){
            tpn.setPaperid(getPaperid());
        }
        tpn.setCurrentaccuracy(getCurrentaccuracy());
        tpn.setState(getState());
        tpn.setHandintime(getHandintime());
        tpn.setLastqid(getLastqid());

        // Question objects are added by reference, so changes made through the returned paper show
        // up in this one as well.
        for (QuestionNew q : getQuestionList()) {
            if (q.getStruct() == 2) {//带子题的题目单独处理
                QuestionNew parent = new QuestionNew();
                parent.setQid(q.getQid());
                parent.setEnginemode(q.getEnginemode());
                parent.setStruct(q.getStruct());
                parent.setQuetypename(q.getQuetypename());
                for (QuestionNew sub : q.getSubquestionList()) {
                    if (sub.getIsright() != 1) {//只要不是正确的都算作错题
                        parent.getSubquestionList().add(sub);
                    }
                }
                // A wrapper whose children were all right is left out rather than added empty.
                if (parent.getSubquestionList().size() > 0) {
                    tpn.getQuestionList().add(parent);
                }
            } else {
                if (q.getIsright() != 1) {//不正确的都算作错题
                    tpn.getQuestionList().add(q);
                }
            }
        }
        return tpn;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCurrentaccuracy() {
        return currentaccuracy;
    }

    public String getHandintime() {
        return handintime;
    }

    public long getInterval() {
        return interval;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public int getLastqid() {
        return lastqid;
    }

    public String getLearnType() {
        return learnType;
    }

    public long getLoadquestioninterval() {
        return loadquestioninterval;
    }

    public String getMyscore() {
        return myscore;
    }

    public String getPaperid() {
        return paperid;
    }

    public List<QuestionNew> getQuestionList() {
        return questionList;
    }

    public long getRemainder() {
        return remainder;
    }

    public String getState() {
        return state;
    }

    public String getSuff() {
        return suff;
    }

    public String getTid() {
        return tid;
    }

    public long getTiming() {
        return timing;
    }

    public String getTotalscoreofpaper() {
        return totalscoreofpaper;
    }

    public String getUnitname() {
        // Null becomes "", so callers can use the unit name without a null check.
        return unitname == null ? "" : unitname;
    }

    public long getWastetime() {
        return wastetime;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setCurrentaccuracy(String currentaccuracy) {
        this.currentaccuracy = currentaccuracy;
    }

    public void setHandintime(String handintime) {
        this.handintime = handintime;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setKaoqi(String kaoqi) {
        this.kaoqi = kaoqi;
    }

    public void setLastqid(int lastqid) {
        this.lastqid = lastqid;
    }

    public void setLearnType(String learnType) {
        this.learnType = learnType;
    }

    public void setLoadquestioninterval(long loadquestioninterval) {
        this.loadquestioninterval = loadquestioninterval;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public void setMyscore(String myscore) {
        this.myscore = myscore;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    /**
     * Replaces the list parse and the tally methods iterate, so a null argument makes later calls
     * on this paper throw.
     */
    public void setQuestionList(
            List<QuestionNew> questionList) {
        this.questionList = questionList;
    }

    public void setRemainder(long remainder) {
        this.remainder = remainder;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSuff(String suff) {
        this.suff = suff;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTiming(long timing) {
        this.timing = timing;
    }

    public void setTotalscoreofpaper(String totalscoreofpaper) {
        this.totalscoreofpaper = totalscoreofpaper;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public void setWastetime(long wastetime) {
        this.wastetime = wastetime;
    }

}
