/*
 * TestPaper holds one test paper: summary strings and timing counters read from a JSON object, two
 * string maps (fenzhi and tixingguize), and a list of Question objects. The static parse method
 * builds an instance from that JSON. The counting and accuracy methods then derive their results
 * from each question's isRight() string, treating "1", "2" and "0" separately. Accuracy is a ratio
 * of scores rather than counts, summing per-question values that Question computes from the fenzhi
 * map. updateQuestionList swaps in a changed question by qId, so later counts see its new status.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 试卷类
public class TestPaper implements Serializable {

    private static final long serialVersionUID = 3434878607051416367L;

    private String answertimes;

    private String answernumber;

    private String total;

    private String learnAccuracy;

    private String currentaccuracy;

    private String learningtime;

    private String unitname;

    private String coursename;

    private String tid;

    private String suff;

    private String kaoqi;

    /**
     * Starts as an empty ArrayList, so the counting methods work on a fresh paper. parse fills
     * this same list in place.
     */
    private List<Question> questionList = new ArrayList<>();

    private String paperId;

    /**
     * Filled by parse from the questionlist string split on |. It is kept alongside questionList,
     * not derived from it.
     */
    private String[] questionIds;

    private String learnType;

    /**
     * Because the field is transient, Java serialization skips it, and it reads back as null on a
     * deserialized paper.
     */
    private transient JSONArray branchlist;
    private String ebookunitid;

    private int lastqid;// 上次学习到的题目

    private int wastetime;

    private int remainder;
    private int timing;
    private int interval;
    private int loadQuestionInterval;

    /**
     * fenzhi maps keys q1 to q10 to strings and is passed to each Question when accuracy is
     * computed. It stays null when the JSON has no fenzhi value.
     */
    private HashMap<String, String> fenzhi;
    /**
     * tixingguize maps case1 to caseN, where N is the key count of the parsed JSON. It stays null
     * when the value is absent.
     */
    private HashMap<String, String> tixingguize;

    public String getAnswertimes() {
        return answertimes;
    }

    public void setAnswertimes(String answertimes) {
        this.answertimes = answertimes;
    }

    public String getAnswernumber() {
        return answernumber;
    }

    public void setAnswernumber(String answernumber) {
        this.answernumber = answernumber;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getLearnAccuracy() {
        return learnAccuracy;
    }

    public void setLearnAccuracy(String learnAccuracy) {
        this.learnAccuracy = learnAccuracy;
    }

    public String getLearningtime() {
        return learningtime;
    }

    public void setLearningtime(String learningtime) {
        this.learningtime = learningtime;
    }

    public int getWastetime() {
        return wastetime;
    }

    public void setWastetime(int wastetime) {
        this.wastetime = wastetime;
    }

    public String getCurrentaccuracy() {
        return currentaccuracy;
    }

    public void setCurrentaccuracy(String currentaccuracy) {
        this.currentaccuracy = currentaccuracy;
    }

    public JSONArray getBranchlist() {
        return branchlist;
    }

    public void setBranchlist(JSONArray branchlist) {
        this.branchlist = branchlist;
    }

    public int getLastqid() {
        return lastqid;
    }

    public void setLastqid(int lastqid) {
        this.lastqid = lastqid;
    }

    /**
     * Never returns null: a missing learnType reads as an empty string.
     */
    public String getLearnType() {
        return learnType == null ? "" : learnType;
    }

    public void setLearnType(String learnType) {
        this.learnType = learnType;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public int getRemainder() {
        return remainder;
    }

    public void setRemainder(int remainder) {
        this.remainder = remainder;
    }

    public int getTiming() {
        return timing;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLoadQuestionInterval() {
        return loadQuestionInterval;
    }

    public void setLoadQuestionInterval(int loadQuestionInterval) {
        this.loadQuestionInterval = loadQuestionInterval;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSuff() {
        return suff;
    }

    public void setSuff(String suff) {
        this.suff = suff;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public void setKaoqi(String kaoqi) {
        this.kaoqi = kaoqi;
    }

    public HashMap<String, String> getFenzhi() {
        return fenzhi;
    }

    public void setFenzhi(HashMap<String, String> fenzhi) {
        this.fenzhi = fenzhi;
    }

    public void setTixingguize(HashMap<String, String> tixingguize) {
        this.tixingguize = tixingguize;
    }

    public HashMap<String, String> getTixingguize() {
        return tixingguize;
    }

    @Deprecated
    public String[] getQuestionIds() {
        return questionIds;
    }

    @Deprecated
    public void setQuestionIds(String[] questionIds) {
        this.questionIds = questionIds;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperId(){
        return this.paperId;
    }


    public List<Question> getQuestionList() {
        return questionList;
    }

    /**
     * Replaces the first question whose qId equals q's, keeping its position in the list. Nothing
     * happens when the list or q is null or no id matches, so this method never adds questions.
     */
    public void updateQuestionList(Question q){
        if(questionList != null && q != null){
            String id = q.getqId();
            for (int i = 0; i < questionList.size(); i++) {
                if (id.equals(questionList.get(i).getqId())) {
                    questionList.set(i, q);
                    break;
                }
            }
        }
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }


    public String getEbookunitid() {
        return ebookunitid;
    }

    public void setEbookunitid(String ebookunitid) {
        this.ebookunitid = ebookunitid;
    }

    /**
     * Returns true only when no question's isRight() equals "0", so an empty list returns true.
     */
    public boolean isAllAnswerd() {
        for (Question q:questionList) {
            if ("0".equals( q.isRight()))
                return false;
        }

        return true;
    }
    /**
     * Counts questions whose isRight() is anything other than "0", including null or unexpected
     * values, and returns the count as a decimal string.
     */
    public String getAnsewrNum() {
        int number=0;
        for (Question q:questionList) {
            if (!"0".equals( q.isRight()))
                number++;
        }

        return String.valueOf(number);
    }

    //获取错误数
    public String getWrongNum() {
        // Only status "2" counts here. A question whose status is neither "1" nor "2" falls in
        // neither this count nor getRightNum.
        int myWrongNum = 0;
        for (Question q : questionList) {
            if ("2".equals(q.isRight())) {
                myWrongNum++;
            }
        }
        return String.valueOf(myWrongNum);
    }

    /**
     * Counts status "1" only. getRightRecord sums the scores of these same questions instead of
     * counting them.
     */
    public String getRightNum() {
        int myRightNum = 0;
        for (Question q : questionList) {
            if ("1".equals(q.isRight())) {
                myRightNum++;
            }
        }
        return String.valueOf(myRightNum);
    }

    //获取对题数与错题数之和
    public String getAllTestNum() {
        // Round-trips the two counts through strings and adds them, so 7 right and 3 wrong give
        // "10". Questions with status "0" or any other value are left out.
        return String.valueOf(Integer.parseInt(getRightNum())+Integer.parseInt(getWrongNum()));
    }

    /**
     * 获取题目列表的正确率
     * @return 正确率
     */
    public String getAccuracyValue(){
        String result;
        String allScore = "";
        double rightScore = 0;
        double wrongScore = 0;
        // Status "1" questions add getScore(fenzhi) to the right sum. Every other question,
        // including status "0", adds getQuestionScore(fenzhi) to the wrong sum.
        for (Question question : questionList) {
            if ("1".equals(question.isRight())) {
                rightScore += Double.valueOf(question.getScore(fenzhi));
            } else{
                wrongScore += Double.valueOf(question.getQuestionScore(fenzhi));
            }
        }
        // Right score as a percentage of both sums combined; right 2 and wrong 1 give 66.666...
        allScore =  "" + rightScore*100/(rightScore+wrongScore);
        result = "0";
        try {
            // Rounds to two decimals by scaling: 66.666... times 100 rounds to 6667, and dividing
            // by 100.0 gives "66.67". A whole value such as 70 comes out as "70.0".
            result = String.valueOf(Math.round(Double.parseDouble(allScore)*100 )/100.0);
        }catch(ArithmeticException e){
        }
        return result ;
    }

    /**
     * Same sums and rounding as getAccuracyValue, with a % sign appended, for example "66.67%".
     */
    public String getAccuracy() {
        String result = null;
        String allScore = "";
        double rightScore = 0;
        double wrongScore = 0;
        for (Question question : questionList) {
            if ("1".equals(question.isRight())) {
                rightScore += Double.valueOf(question.getScore(fenzhi));
            } else{
                wrongScore += Double.valueOf(question.getQuestionScore(fenzhi));
            }
        }
        allScore =  "" + rightScore*100/(rightScore+wrongScore);
        result = "0";
        try {
            result = String.valueOf(Math.round(Double.parseDouble(allScore)*100 )/100.0) ;
        }catch(ArithmeticException e){
        }
        return result+"%";
    }

    /**
     * Sum of getScore(fenzhi) over status "1" questions only. It is 0 when no question is right or
     * the list is empty.
     */
    public double getRightRecord(){
        double result = 0;
        for (Question question : questionList) {
            if ("1".equals(question.isRight())) {
                result += Double.valueOf(question.getScore(fenzhi));
            }
        }
        return result;
    }

    /**
     * Builds a new paper from a JSON object. Scalar fields use optString and optInt, so a missing
     * key gives an empty string or 0 instead of failing. The JSON key accuracy feeds
     * learnAccuracy, not currentaccuracy.
     */
    public static TestPaper parse(JSONObject object) throws JSONException {
        TestPaper result = new TestPaper();
        result.setAnswertimes(object.optString("answertimes"));
        result.setAnswernumber(object.optString("answernumber"));
        result.setTotal(object.optString("total"));
        result.setLearnAccuracy(object.optString("accuracy"));
        result.setCurrentaccuracy(object.optString("currentaccuracy"));
        result.setLearningtime(object.optString("learningtime"));
        result.setCoursename(object.optString("coursename"));
        result.setUnitname(object.optString("unitname"));
        result.setRemainder(object.optInt("remainder"));
        result.setTiming(object.optInt("timing"));
        result.setWastetime(object.optInt("wastetime"));
        result.setInterval(object.optInt("interval"));
        result.setLoadQuestionInterval(object.optInt("loadquestioninterval"));
        result.setTid(object.optString("tid"));
        result.setSuff(object.optString("suff"));
        result.setKaoqi(object.optString("kaoqi"));

        // fenzhi and tixingguize arrive as strings with # in place of double quotes. Each # is
        // turned back into a quote before the text is parsed as JSON, and text that is not valid
        // JSON makes parse throw JSONException.
        String fenzhi = object.optString("fenzhi");
        if(!TextUtils.isEmpty(fenzhi)) {
            fenzhi = fenzhi.replaceAll("#", "\"");
            JSONObject fenZhiObj = new JSONObject(fenzhi);
            HashMap<String,String> fenZhiMap = new HashMap<String, String>();
            // Always stores exactly q1 to q10. Keys missing from the JSON map to an empty string,
            // and any extra keys are ignored.
            for (int i=1; i<=10;i++){
                fenZhiMap.put("q"+i, fenZhiObj.optString("q"+i));
            }
            result.setFenzhi(fenZhiMap);
        }

        String tixingguize = object.optString("tixingguize");
        if(!TextUtils.isEmpty(tixingguize)) {
            tixingguize = tixingguize.replaceAll("#", "\"");
            JSONObject tixingguizeObj = new JSONObject(tixingguize);
            HashMap<String,String> tixingguizeMap = new HashMap<String, String>();
            // Reads case1 up to caseN, with N the number of keys. A key not named caseK for some K
            // in that range is not copied and leaves an empty slot: keys case1 and case3 yield
            // case1 and case2, with case2 empty.
            for (int i=1; i<=tixingguizeObj.length();i++){
                tixingguizeMap.put("case"+i, tixingguizeObj.optString("case"+i));
            }
            result.setTixingguize(tixingguizeMap);
        }

        String questions = object.optString("questionlist");
        if (!TextUtils.isEmpty(questions)) {
            // split takes a regex, so the bar is escaped; "a|b|c" gives three ids.
            result.setQuestionIds(questions.split("\\|"));
        }
        result.setPaperId(object.optString("paperid"));

        // The question list is filled only when a list array is present; otherwise the paper keeps
        // an empty question list.
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            result.getQuestionList().clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                Question question = new Question();
                question.setqId(json.optString("qid"));
                question.setAnswers(json.optString("answer"));
                question.setUseranswer(json.optString("useranswer"));
                // quetype and enginemode go through Integer.parseInt, unlike the optInt reads
                // above. A missing or non-numeric value therefore throws NumberFormatException out
                // of parse.
                int quetype = Integer.parseInt(json.optString("quetype"));
                question.setEnginemode(Integer.parseInt(json.optString("enginemode")));
                question.setType(quetype);
                question.setQuetypename(json.optString("quetypename"));
                result.getQuestionList().add(question);
            }
        }

        // Kept as the JSONArray object itself, or null when the key is absent or not an array.
        result.setBranchlist(object.optJSONArray("branchlist"));

        result.setEbookunitid(object.optString("ebookunitid"));
        result.setLastqid(object.optInt("lastqid"));

        return result;
    }

}
