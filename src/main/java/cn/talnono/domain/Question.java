/*
 * Models one exam question built from delimited string data: options, option IDs, the correct
 * answer, the user's answer, an HTML stem, title and explanation, and nested questions in
 * branchque. The setOption, setOptionID and setOptionList overloads split incoming strings into
 * arrays. optionIDs must be filled before getAnswerTxt or getUserAnswerTxt run, because both map
 * each answer ID to its position in optionIDs and pass that position to AppUtils.letterFor.
 * isRight decodes the user answer and compares it with answers, and getScore combines that verdict
 * with a caller's score map keyed "q" plus type.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

public class Question implements Serializable,Cloneable{
	private static final long serialVersionUID = 7133003294049669638L;
	private String[] option;//选项
	/**
	 * Filled by setOptionID; the answer-text methods search it with AppUtils.indexOfString and
	 * pass the found position, not the ID itself, to AppUtils.letterFor.
	 */
	private String[] optionIDs;//答案序号集合
	private String[] optionList;//用户所选答案文字集合
	/**
	 * Comma-separated when several answers apply; isRight compares it verbatim with the decoded
	 * user answer, so a %2c left in here never matches a comma there.
	 */
	private String answers;//正确答案
	private String explanation;//解析
	private String quetypename;//题型名称
	/**
	 * Picks the branch in getAnswerTxt and getUserAnswerTxt: 1 and 3 use only the first answer ID,
	 * 2 joins all IDs and 4 returns the raw text; 0 is treated as a list only for the user answer.
	 */
	private int enginemode;//引擎类型
	private String videocode;//多媒体Code
	private String knowcontent;
	private String Qwastetime;
	private String statistics;
	private String score;
	private String qGuid;
	private String collectState;//收藏状态
	private String qId;
	private List<Question> branchque;
	private String pageCode;
	private String thisType;
	private String stem;
	private String title;
	private String extent;
	public String getQuetypename() {
		return quetypename!=null?quetypename:"";
	}
	public void setQuetypename(String quetypename) {
		this.quetypename = quetypename;
	}
	public int getEnginemode() {
		return enginemode;
	}
	public void setEnginemode(int enginemode) {
		this.enginemode = enginemode;
	}
	public String getVideocode() {
		return videocode;
	}
	public void setVideocode(String videocode) {
		this.videocode = videocode;
	}
	private String useranswer; //用户答案
	private String noteContent; //笔记
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Defaults to 3, and getScore and getQuestionScore build the map key "q" + type, so an
	 * untouched question looks up "q3".
	 */
	private int type= 3;

	public String getKnowcontent() {
		return knowcontent;
	}
	
	public String[] getOptionList() {
		return optionList;
	}
	public void setKnowcontent(String knowcontent) {
		this.knowcontent = knowcontent;
	}
	public String getQwastetime() {
		return Qwastetime;
	}
	public void setQwastetime(String qwastetime) {
		Qwastetime = qwastetime;
	}
	public String getStatistics() {
		return statistics;
	}
	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}
	
	public void setScore(String score) {
		this.score = score;
	}
	public String getqGuid() {
		return qGuid;
	}
	public void setqGuid(String qGuid) {
		this.qGuid = qGuid;
	}
	public String getCollectState() {
		return collectState;
	}
	public void setCollectState(String collectState) {
		this.collectState = collectState;
	}
	public void setOption(String[] option) {
		this.option = option;
	}
	private String unitId;
	public String getUnitId() {
		return unitId==null?"":unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getStem() {
		return stem;
	}
	public void setStem(String stem) {
		this.stem = stem;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getExtent() {
		// TextUtils.isEmpty treats null and "" alike, so an unset extent reads as "0".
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
	public List<String> getExplanations() {
		return AppUtils.extractImageUrls(explanation);
	}
	
	public String getNoImgExplanation(){
		// Removes each tag made of <img src= and a single- or double-quoted value whose characters
		// after the first exclude <, ( and ), plus everything up to the last > before the next <;
		// a null explanation throws NullPointerException.
		return explanation.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");
	}
	public String[] getOption() {
		return option;
	}
	
	
	/**
	 * 按"|b#k*w|"拆分选项字符串，存入数组option
	 */
	public void setOption(String optionString) {
		// String.split takes a regex, so |, # and * are escaped to match the separator literally;
		// trailing empty pieces are dropped, and a null optionString throws.
		option=optionString.split("\\|b\\#k\\*w\\|");
	}
	public String getAnswers() {
		return answers;
	}
	public void setAnswers(String answers) {
		this.answers = answers;
	}
	/**
	 * Uses Object.clone, so the copy is shallow: the option arrays, branchque and all other
	 * reference fields are shared with the original, and on failure the same instance is returned.
	 */
	@Override
	public Question clone() {   
        try{    
            return (Question)super.clone();    
        }catch(CloneNotSupportedException e) {    
            e.printStackTrace();    
            return this;    
        }    
    }
	
	public String getUseranswer() {
		return useranswer;
	}
	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}
	public String getNoteContent() {
		return TextUtils.isEmpty(noteContent)?"":noteContent;
	}
	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}
	public String getqId() {
		return qId;
	}
	public void setqId(String qId) {
		this.qId = qId;
	}
	
	public List<Question> getBranchque() {
		return branchque;
	}
	public void setBranchque(List<Question> branchque) {
		this.branchque = branchque;
	}
	private boolean hasLoadDetail=false;
	
	/**
	 * 判断做题是否正确
	 * @return 0:没做，1：做了，正确，2：做了，错误
	 */
	public  String isRight(){
		// A null or "" user answer means "0" and is checked before any decoding, so
		// setUseranswerString never receives null here.
		if(TextUtils.isEmpty(useranswer)){
			return "0";
		}else {
			// Example: useranswer "A%2cB" decodes to "A,B" and matches answers "A,B", giving "1";
			// "B,A" gives "2" because order counts.
			if(setUseranswerString(useranswer).equals(answers)){
				return "1";
			}else {
				return "2";
			}
		}
	}
	
	public void setOptionID(String ids){
		// Splits on the escaped "|" literal, so "11|12|13" gives three IDs; a null ids throws.
		optionIDs=ids.split("\\|");
	}
	
	public void setOptionList(String list){
		optionList=list.split("\\|");
	}
	
	public String[] getOptionIDs(){
		return optionIDs;
	}

	public boolean isHasLoadDetail() {
		return hasLoadDetail;
	}

	public void setHasLoadDetail(boolean hasLoadDetail) {
		this.hasLoadDetail = hasLoadDetail;
	}
	
	public String getScore(HashMap<String,String> map) {
		String getScore="0";
		// The mapped score is used only when isRight() is "1" and the map holds a non-empty value
		// for "q"+type; the map must be non-null. Example: type 3, map {"q3":"2"} and a correct
		// answer give "2".
		if("1".equals(isRight()) && !TextUtils.isEmpty(map.get("q"+type))){
			getScore=map.get("q"+type);
		}else {
			// Reached by wrong or unanswered questions and by correct ones without a mapped value;
			// the stored score wins if non-empty, else the initial "0" stays.
			if(!TextUtils.isEmpty(score)){
				getScore=score;
			}
		}
		
		return getScore;
	}

	public String getQuestionScore(HashMap<String,String> map){
		String getScore="0";
		// Ignores correctness and reports the mapped value for "q"+type, or "0" when that key is
		// missing or empty.
		if(!TextUtils.isEmpty(map.get("q"+type))){
			getScore=map.get("q"+type);
		}
		return getScore;
	}
	
	/**
	 * 获取无图片的题干
	 */
	public String getNoImgStem(){
		// Same img-tag removal as getNoImgExplanation, applied to stem, which must be non-null.
		return stem.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");
	}
	
	/**
	 * 获取题干图片List
	 */
	public List<String> getImgStem() {
		return AppUtils.extractImageUrls(stem);
	}
	
	/**
	 * 获取无图片的标题
	 */
	public String getNoImgTitle(){
		return title.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");
	}
	
	/**
	 * 获取标题图片List
	 */
	public List<String> getImgTitle() {
		return AppUtils.extractImageUrls(title);
	}
	
	/**
	 * 获取答案的文字描述
	 */
	public String getAnswerTxt(){
		String answerBuffer="无";
		// Mode 0 is not listed here, so it falls to the default "无" although getUserAnswerTxt
		// treats it as a list.
		switch (enginemode) {
		case 1://单选
		case 3:
			answerBuffer=AppUtils.letterFor(AppUtils.indexOfString(answers.split(",")[0], optionIDs));
			break;
		case 2:
			String[] arrayAnswers = answers.split(",");
			StringBuffer sb = new StringBuffer();
			boolean hasAppended = false;
			for (int i = 0; i < arrayAnswers.length; i++) {
				// A comma is added only after the first item and only when the buffer is non-empty
				// and does not already end with one, so empty letter results add no leading or
				// doubled commas. Example: answers "11,13" with optionIDs {"10","11","12","13"}
				// gives letterFor(1) + "," + letterFor(3).
				if (hasAppended && sb.length() > 0 &&( ! sb.toString().endsWith(","))) {
					sb.append(",");
				}
				sb.append(AppUtils.letterFor(AppUtils.indexOfString(arrayAnswers[i], optionIDs)));
				hasAppended = true;
			}
			answerBuffer =sb.toString();
			if(TextUtils.isEmpty(answerBuffer)){
				answerBuffer="无";
			}
			break;
		case 4://问答
			answerBuffer=answers;
			break;
		default:
			answerBuffer="无";
			break;
		}
		return answerBuffer;
	}
	
	/**
	 * 获取学员选择答案的文字描述
	 */
	public String getUserAnswerTxt(){
		String answerBuffer="";
		if (useranswer == null) {
			return answerBuffer;
		}
		switch (enginemode) {
		case 0:
		case 2:
			StringBuffer sb = new StringBuffer();
			boolean hasAppended = false;
			// The answer is decoded and split again on every pass, but each pass yields the same
			// array, so the loop walks one split result in order.
			for (int i = 0; i < setUseranswerString(useranswer).split(",").length; i++) {
				if (hasAppended && sb.length() > 0 &&( ! sb.toString().endsWith(","))) {
					sb.append(",");
				}
				sb.append(AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(useranswer).split(",")[i], optionIDs)));

				hasAppended = true;
			}
			answerBuffer=sb.toString();
			break;
		case 1://单选
		case 3://判断
			answerBuffer=AppUtils.letterFor(AppUtils.indexOfString(setUseranswerString(useranswer).split(",")[0], optionIDs));
			break;
		case 4://问答
			answerBuffer=useranswer;
			break;
		default:
			answerBuffer="";
			break;
		}
		return answerBuffer;
	}
	public String getZhishidian() {
		return zhishidian;
	}
	public void setZhishidian(String zhishidian) {
		this.zhishidian = zhishidian;
	}
	private String zhishidian;
	
	/**
	 * Sets nothing despite its name: it returns the argument with each lowercase "%2c" replaced by
	 * a comma and leaves the useranswer field as it was; "%2C" stays as is and a null argument
	 * throws.
	 */
	public String setUseranswerString(String useranswer){
		useranswer=useranswer.replaceAll("%2c", ",");
		return useranswer;
	}
}
