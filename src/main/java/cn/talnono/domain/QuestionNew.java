/*
 * Models a question for the newer engine as a serializable bean: answer and user-answer strings,
 * an engine mode, a stored score and right/wrong status, and a list of sub-questions with a
 * current index into it. Setters split delimited option, option-ID and option-list strings into
 * arrays. optionIDs must be set before getAnswerTxt or getUserAnswerTxt run, because both locate
 * each answer ID with AppUtils.indexOfString and render the found position through
 * AppUtils.letterFor. isRight derives a "0", "1" or "2" verdict from the two answer strings on its
 * own, apart from the stored isright int.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * 新引擎实体
 */
public class QuestionNew implements Serializable{
	
	private static final long serialVersionUID = -9110300841208007346L;

	private String qid;
	/**
	 * 答案
	 */
	private String answer;

	/**
	 * 用户答案
	 */
	private String useranswer;
	
	/**
	 * 引擎类型
	 */
	private int enginemode;
	
	/**
	 * 结构类型
	 */
	private int struct;
	
	/**
	 * 题目类型
	 */
	private String quetypename;
	
	/**
	 * 作答状态
	 */
	private int isright;

	/**
	 * 获得分值
	 */
	private double score;
		
	/**
	 * 父级id
	 */
	private String parentqid;
	
	/**
	 * 做题用时
	 */
	private String Qwastetime;
	
	/**
	 * 收藏状态
	 */
	private String collectstate;
	
	/**
	 * 每个小题的分值
	 */
	private double fenzhi;
	
	/**
	 * 笔记
	 */
	private String notecontent;
	
	/**
	 * 统计正确率
	 */
	private String statistics;
	
	/**
	 * 知识点
	 */
	private String zhishidian;
	
	/**
	 * 知识拓展
	 */
	private String knowcontent;
	
	/**
	 * 标题
	 */
	private String title;
	
	/**
	 * 是否显示答案
	 */
	private boolean isShowAnswer;
	
	private String unitId;
	
	private String qGuid;
	
	private String stem;
	
	private String extent;
	
	private String thisType;
	
	private String pageCode;
	
	/**
	 * 解析
	 */
	private String explanation;
	
	private String[] option;//选项
	
	/**
	 * Filled by setOptionIDs; only the position of an answer ID in this array reaches
	 * AppUtils.letterFor, never the ID text.
	 */
	private String[] optionIDs;//答案序号集合
	
	/**
	 * 多媒体Code
	 */
	private String videocode;//多媒体Code
	
	/**
	 * 标识是否已请求过题目详情
	 */
	private boolean hasLoadDetail=false;

	/**
	 * 标识当前小题的位置
	 */
	private int curSubQuestionIndex = 0;
	/**
	 * 小题的List
	 */
	private List<QuestionNew> subquestionList = new ArrayList<QuestionNew>();


	/**
	 * 用户所选答案文字集合
	 */
	private String[] optionList;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer =useranswer;
	}

	public int getEnginemode() {
		return enginemode;
	}

	public void setEnginemode(int enginemode) {
		this.enginemode = enginemode;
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

	public int getIsright() {
		// Returns whatever int was stored through setIsright; it is not computed from the answers
		// and is independent of isRight(), which returns a String.
		return isright;
	}

	public void setIsright(int isright) {
		this.isright = isright;
	}

	public double getScore() {
		return score;
	}


	public void setScore(double score) {
		this.score = score;
	}

	public String getParentqid() {
		return parentqid;
	}

	public void setParentqid(String parentqid) {
		this.parentqid = parentqid;
	}

	public String getQwastetime() {
		return Qwastetime;
	}

	public void setQwastetime(String qwastetime) {
		Qwastetime = qwastetime;
	}

	public String getCollectstate() {
		return collectstate;
	}

	public void setCollectstate(String collectstate) {
		this.collectstate = collectstate;
	}

	public double getFenzhi() {
		return fenzhi;
	}

	public void setFenzhi(double fenzhi) {
		this.fenzhi = fenzhi;
	}

	public String getNotecontent() {
		// Null and "" both come back as "", so callers always get a non-null note.
		return TextUtils.isEmpty(notecontent)?"":notecontent;
	}

	public void setNotecontent(String notecontent) {
		this.notecontent = notecontent;
	}

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public String getZhishidian() {
		return zhishidian;
	}

	public void setZhishidian(String zhishidian) {
		this.zhishidian = zhishidian;
	}

	public String getKnowcontent() {
		return knowcontent;
	}

	public void setKnowcontent(String knowcontent) {
		this.knowcontent = knowcontent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowAnswer() {
		return isShowAnswer;
	}

	public void setShowAnswer(boolean isShowAnswer) {
		this.isShowAnswer = isShowAnswer;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getqGuid() {
		return qGuid;
	}

	public void setqGuid(String qGuid) {
		this.qGuid = qGuid;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getExtent() {
		// TextUtils.isEmpty covers null and "", so an unset extent reads as "0".
		if (TextUtils.isEmpty(extent)) {
			return "0";
		}
		return extent;
	}

	public void setExtent(String extent) {
		this.extent = extent;
	}

	public String getThisType() {
		return thisType;
	}

	public void setThisType(String thisType) {
		this.thisType = thisType;
	}

	public String getPageCode() {
		return pageCode;
	}

	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String[] getOption() {
		return option;
	}

	/**
	 * 按"|b#k*w|"拆分选项字符串，存入数组option
	 */
	public void setOption(String optionString) {
		// The separator is regex-escaped because String.split takes a pattern; trailing empty
		// pieces are dropped and a null optionString throws.
		option=optionString.split("\\|b\\#k\\*w\\|");
	}

	public String[] getOptionIDs() {
		return optionIDs;
	}

	/**
	 * 按"|"拆分序号字符串，存入数组optionIDs
	 */
	public void setOptionIDs(String ids){
		// "|" is escaped so it matches literally rather than acting as regex alternation;
		// "11|12|13" gives three IDs.
		optionIDs=ids.split("\\|");
	}

	public String[] getOptionList() {
		return optionList;
	}

	public void setOptionList(String list){
		// Same split as setOptionIDs; no method in this class reads optionList.
		optionList=list.split("\\|");
	}

	public String getVideocode() {
		return videocode;
	}

	public void setVideocode(String videocode) {
		this.videocode = videocode;
	}

	public boolean isHasLoadDetail() {
		return hasLoadDetail;
	}

	public void setHasLoadDetail(boolean hasLoadDetail) {
		this.hasLoadDetail = hasLoadDetail;
	}
	
	public int getCurSubQuestionIndex() {
		return curSubQuestionIndex;
	}

	/**
	 * No bounds check is made against subquestionList, so the caller must keep the index within
	 * its size; it starts at 0.
	 */
	public void setCurSubQuestionIndex(int curSubQuestionIndex) {
		this.curSubQuestionIndex = curSubQuestionIndex;
	}

	public List<QuestionNew> getSubquestionList() {
		// The field starts as an empty ArrayList, so this returns a non-null list unless
		// setSubquestionList was given null; callers get the live list, not a copy.
		return subquestionList;
	}

	public void setSubquestionList(List<QuestionNew> subquestionList) {
		this.subquestionList = subquestionList;
	}

	public String setUseranswerString(String useranswer){
		// Sets nothing despite its name: it returns the argument with each lowercase "%2c"
		// replaced by a comma and leaves the useranswer field as it was; a null argument throws.
		useranswer=useranswer.replaceAll("%2c", ",");
		return useranswer;
	}

	public List<String> getExplanations() {
		return AppUtils.extractImageUrls(explanation);
	}

	/**
	 * 判断做题是否正确
	 * @return 0:没做，1：做了，正确，2：做了，错误
	 */
	public  String isRight(){
		// A null or "" user answer gives "0"; otherwise useranswer is compared with answer
		// verbatim, without the %2c decoding that the text methods apply, and equals is
		// case-sensitive.
		if(TextUtils.isEmpty(useranswer)){
			return "0";
		}else {
			if(useranswer.equals(answer)){
				return "1";
			}else {
				return "2";
			}
		}
	}

	/**
	 * 获取学员选择答案的文字描述
	 */
	public String getUserAnswerTxt(){
		String answerBuffer="";
		if (useranswer == null) {
			return answerBuffer;
		}
		// Mode 0 is not listed, so it reaches the default and yields "".
		switch (enginemode) {
			case 2:
				StringBuffer sb = new StringBuffer();
				boolean hasAppended = false;
				for (int i = 0; i < setUseranswerString(useranswer).split(",").length; i++) {
					// A comma is added only after the first item and only when the buffer is
					// non-empty and does not already end with one, so empty letter results add no
					// leading or doubled commas. Example: useranswer "11%2c13" with optionIDs
					// {"10","11","12","13"} gives letterFor(1) + "," + letterFor(3).
					if (hasAppended && sb.length() > 0 && (!sb.toString().endsWith(","))) {
						sb.append(",");
					}
					sb.append(AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(useranswer).split(",")[i], optionIDs)));

					hasAppended = true;
				}
				answerBuffer = sb.toString();
				break;
			case 1://单选
			case 3://判断
				// Only the first comma-separated ID counts for single-choice and true/false modes,
				// so "11,12" renders the same as "11".
				answerBuffer = AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(useranswer).split(",")[0], optionIDs));
				break;
			case 4://问答
				// Returned raw, so any %2c in a free-text answer stays encoded.
				answerBuffer = useranswer;
				break;
			default:
				answerBuffer = "";
				break;
		}
		return answerBuffer;
	}

	/**
	 * 获取答案的文字描述
	 */
	public String getAnswerTxt() {
		String answerBuffer = "";
		// Modes 1, 2 and 3 decode answer through setUseranswerString, so answer must be non-null
		// for them; mode 4 returns it unchanged, null included.
		switch (enginemode) {
			case 2:
				StringBuffer sb = new StringBuffer();
				boolean hasAppended = false;
				for (int i = 0; i < setUseranswerString(answer).split(",").length; i++) {
					if (hasAppended && sb.length() > 0 && (!sb.toString().endsWith(","))) {
						sb.append(",");
					}
					sb.append(AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(answer).split(",")[i], optionIDs)));
					hasAppended = true;
				}
				answerBuffer = sb.toString();
				break;
			case 1://单选
			case 3://判断
				answerBuffer = AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(answer).split(",")[0], optionIDs));
				break;
			case 4://问答
				answerBuffer = answer;
				break;
			default:
				// Unknown modes give "" rather than a placeholder text.
				answerBuffer = "";
				break;
		}
		return answerBuffer;
	}


}
