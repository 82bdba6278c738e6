/*
 * Holds one question, the user's response and some display state, and turns stored answer ids into
 * letter text. The option and option-id setters split '|'-joined strings into arrays. getAnswerTxt
 * and getUserAnswerTxt decode "%2c" to commas through setUseranswerString, split on commas, and
 * map each id through its position in optionIDs. enginemode chooses whether that gives the first
 * id, all ids or the raw text, so setOptionIDs needs to run before those getters. isRight compares
 * the raw answer strings and reports a string code, and subquestionList nests further QuestionNew
 * objects.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.AppUtils;

public class QuestionNew implements Serializable {

    /**
     * Keep this fixed stream id unchanged so QuestionNew objects serialized earlier still
     * deserialize after fields change.
     */
    private static final long serialVersionUID = -9110300841208007346L;
    /**
     * 问题ID
     */
    private String qid;
    /**
     * 问题标题
     */
    private String title;
    /**
     * 问题试题对应键
     */
    private String stem;
    /**
     * 问题选项
     */
    private String[] optionList;
    /**
     * 问题考点
     */
    private String zhishidian;
    /**
     * 问题解析
     */
    private String explanation;
    /**
     * 问题答案
     */
    private String answer;
    /**
     * 问题对应的分值
     */
    private double score;
    /**
     * 统计，#左面的是回答正确的人数，右面的是回答题目的总人数
     */
    private String statistics;
    /**
     * Chooses the branch in getAnswerTxt and getUserAnswerTxt. 1 and 3 render only the first id, 2
     * renders every id joined by commas, and 4 returns the stored text. Any other value, including
     * the default 0, gives "".
     */
    private int enginemode;
    /**
     * 回答是否正确
     */
    private int isright;
    /**
     * 用户的答案记录
     */
    private String useranswer;
    /**
     * 试题类型标识
     */
    private String thisType;
    /**
     * 用做答卷中的记录题号，不是服务端返回的
     */
    private String pageCode;

    /**
     * 扩展字段 用户是否查看解析
     */
    private boolean isLookParsing = false;

    public String getThisType() {
        return thisType;
    }

    public void setThisType(String thisType) {
        this.thisType = thisType;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String[] getOptionList() {
        return optionList;
    }

    /**
     * Splits on a literal '|', so "A|B|C" gives three options. Java's split drops trailing empty
     * parts, so "A|B|" gives two. The argument must be non-null because split is called on it.
     */
    public void setOptionList(String optionList) {
        this.optionList = optionList.split("\\|");
    }

    private int struct;
    private boolean hasLoadDetail = false;

    /**
     * 显示随机答案
     */
    private String[] option;
    /**
     * 显示乱序答案对应的ID
     */
    private String[] optionIDs;
    private String qGuid;

    public String getqGuid() {
        return qGuid;
    }

    public void setqGuid(String qGuid) {
        this.qGuid = qGuid;
    }

    public boolean isLookParsing() {
        return isLookParsing;
    }

    public void setLookParsing(boolean lookParsing) {
        isLookParsing = lookParsing;
    }

    public String[] getOptionIDs() {
        return optionIDs;
    }

    public void setOptionIDs(String optionIDs) {
        // This uses the same '|' split as setOptionList. The answer getters look up each answer id
        // in this array and turn its position into a letter, so set it before calling them.
        this.optionIDs = optionIDs.split("\\|");
    }

    private String extent;

    public String getExtent() {
        // Returns "0" when extent is null or empty, so the result is never null.
        if (extent != null && !TextUtils.isEmpty(extent)) {
            return extent;
        } else {
            return "0";
        }
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    private String videocode;
    private String lastposition;

    /**
     * Parses the stored string as a long. "1500" gives 1500, while null, "" or "abc" gives 0; the
     * parse error is printed first.
     */
    public long getLastposition() {
        long position = 0;
        try {
            if (!TextUtils.isEmpty(lastposition)) {
                position = Long.valueOf(lastposition);
            }
        } catch (NumberFormatException e) {
            position = 0;
            e.printStackTrace();
        }
        return position;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    /**
     * Builds the correct answer as letters. setUseranswerString turns each "%2c" into a comma and
     * the result is split on commas. Each id's position from AppUtils.indexOfString over optionIDs
     * then goes to AppUtils.letterFor.
     */
    public String getAnswerTxt() {
        String ans = "";
        switch (enginemode) {
            case 1:
                ans = AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(this.answer).split(",")[0], optionIDs));
                break;
            case 2:
                String str = "";
                boolean splice = false;
                for (int i = 0; i < setUseranswerString(this.answer).split(",").length; i++) {
                    // A comma is added only after an earlier part and only if the text so far is
                    // non-empty and doesn't end in a comma. Parts that map to "" therefore leave
                    // no leading or doubled commas.
                    if (splice && str.length() > 0 && !str.endsWith(","))
                        str += ",";
                    str += AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(this.answer).split(",")[i], optionIDs));
                    splice = true;
                }
                ans = str;
                break;
            case 3:
                ans = AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(this.answer).split(",")[0], optionIDs));
                break;
            case 4:
                ans = answer == null ? "" : answer;
                break;
        }
        // A result of exactly "@" is reported as ""; any other result passes through.
        return ans.equals("@") ? "" : ans;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    private String unitId;

    public String getUseranswer() {
        return useranswer;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    /**
     * Works like getAnswerTxt but reads useranswer. In modes 1 and 3 the value is logged through
     * AppLog.logError, and a null or empty value yields "" before any lookup.
     */
    public String getUserAnswerTxt() {
        String ans = "";
        switch (enginemode) {
            case 1:
            case 3:
                AppLog.logError("QuestionNew",useranswer);
                if (null == useranswer || useranswer.isEmpty()) {
                    ans = "";
                } else {
                    ans = AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(this.useranswer).split(",")[0], optionIDs));
                }
                break;
            case 2:
                String str = "";
                boolean splice = false;
                // A null useranswer in mode 2 returns "" without touching optionIDs.
                if (null == useranswer) {
                    return str;
                }
                for (int i = 0; i < setUseranswerString(this.useranswer).split(",").length; i++) {
                    if (splice && str.length() > 0 && !str.endsWith(","))
                        str += ",";
                    // With optionIDs unset this returns "@" on the first pass, and split yields at
                    // least one part for any non-null string. Unlike in getAnswerTxt, this "@" is
                    // not turned into "".
                    if (optionIDs == null)
                        return "@";
                    str += AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(this.useranswer).split(",")[i], optionIDs));
                    splice = true;
                }
                ans = str;
                break;
            case 4:
                // Mode 4 returns useranswer as stored, which can be null.
                ans = useranswer;
                break;
        }
        return ans;
    }

    /**
     * Builds a string code from the raw stored values without reading isright. The result is "0"
     * for a null or empty useranswer, then "3" for an empty answer, then "1" on an exact match and
     * "2" otherwise. Because the text is raw, "A%2cB" against "A,B" gives "2".
     */
    public String isRight() {
        if (TextUtils.isEmpty(useranswer))
            return "0";
        else if (TextUtils.isEmpty(answer))
            return "3";
        else if (useranswer.equals(answer))
            return "1";
        else
            return "2";
    }

    public String[] getOption() {
        return option;
    }

    /**
     * Sets no field and only returns a value. null gives "", and otherwise each lowercase "%2c"
     * becomes a comma, so "11%2c12" becomes "11,12". An uppercase "%2C" is left as it is.
     */
    public String setUseranswerString(String useranswer) {
        if (useranswer == null)
            return "";
        return useranswer.replaceAll("%2c", ",");
    }

    public void setOption(String option) {
        // Splits on the fixed multi-character separator in the regex, not on a bare '|', so a '|'
        // inside one option stays in that option. The argument must be non-null.
        this.option = option.split("\\|b\\#k\\*w\\|");
    }

    public int getStruct() {
        return struct;
    }

    public void setStruct(int struct) {
        this.struct = struct;
    }

    public String getQuetypename() {
        return quetypename;
    }

    public void setQuetypename(String quetypename) {
        this.quetypename = quetypename;
    }

    private String quetypename;
    /**
     * Starts empty, so getSubquestionList returns a non-null list unless setSubquestionList was
     * given null.
     */
    private List<QuestionNew> subquestionList = new ArrayList<>();
    private String Qwastetime;
    private String collectstate;
    private String notecontent;
    private String knowcontent;

    public int getIsright() {
        return isright;
    }

    public void setIsright(int isright) {
        this.isright = isright;
    }

    public String getQwastetime() {
        return this.Qwastetime;
    }

    public void setQwastetime(String qwastetime) {
        this.Qwastetime = qwastetime;
    }

    public String getCollectstate() {
        return collectstate;
    }

    public void setCollectstate(String collectstate) {
        this.collectstate = collectstate;
    }

    public String getNotecontent() {
        // Never returns null; a null or empty note comes back as "".
        return TextUtils.isEmpty(notecontent) ? "" : notecontent;
    }

    public void setNotecontent(String notecontent) {
        this.notecontent = notecontent;
    }

    public String getKnowcontent() {
        return knowcontent;
    }

    public void setKnowcontent(String knowcontent) {
        this.knowcontent = knowcontent;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public QuestionNew() {
        super();
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZhishidian() {
        return zhishidian;
    }

    public void setZhishidian(String zhishidian) {
        this.zhishidian = zhishidian;
    }

    public String getExplanation() {
        return explanation;
    }

    public List<String> getExplanations() {
        // Passes the explanation text to AppUtils.extractImageUrls and returns its result.
        return AppUtils.extractImageUrls(explanation);
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public List<QuestionNew> getSubquestionList() {
        return subquestionList;
    }

    public void setSubquestionList(List<QuestionNew> subquestionList) {
        this.subquestionList = subquestionList;
    }

    public int getEnginemode() {
        return enginemode;
    }

    public void setEnginemode(int enginemode) {
        this.enginemode = enginemode;
    }

    public boolean isHasLoadDetail() {
        return hasLoadDetail;
    }

    public void setHasLoadDetail(boolean hasLoadDetail) {
        this.hasLoadDetail = hasLoadDetail;
    }

    public double getFenzhi() {
        return fenzhi;
    }

    public void setFenzhi(double fenzhi) {
        this.fenzhi = fenzhi;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    private double fenzhi;
    private String vid;

    public void setParentqid(String parentqid) {
        this.parentqid = parentqid;
    }

    public String getParentqid() {
        return parentqid;
    }

    private String parentqid;

    private int curSubQuestionIndex = 0;
    private boolean isShowAnswer;


    public void setCurSubQuestionIndex(int curSubQuestionIndex) {
        this.curSubQuestionIndex = curSubQuestionIndex;
    }

    public int getCurSubQuestionIndex() {
        return curSubQuestionIndex;
    }

    public void setShowAnswer(boolean showAnswer) {
        isShowAnswer = showAnswer;
    }

    public boolean isShowAnswer() {
        return isShowAnswer;
    }
}
