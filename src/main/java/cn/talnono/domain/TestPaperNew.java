/*
 * Models an exam paper received as JSON. parse builds it from a server response, turning a flat
 * question array into a two-level list in which each struct 2 entry holds its sub-questions. The
 * other methods walk that list to derive results. Scoring, status counts, the subjective-question
 * list and the wrong-question paper all treat a struct 2 entry as a container and judge only its
 * sub-questions, while any other entry is judged by itself. getQuestionList hands out the live
 * list, and parse and getWrongQuestionPaper add to the paper through that getter.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷，题目保存在questionList中
 *
 */
public class TestPaperNew implements Serializable{

	private static final long serialVersionUID = 6319358774887554096L;
	private String coursename;		//所属课程名
	private String unitname;    	//题的所属单元名称
	private long remainder;    	 //考试剩余时间
	private long timing;       //考试总时间
	private long wastetime;		//答题所用时间
	private long interval;    	 //向服务器保存试卷答题情况的间隔
	private long loadquestioninterval;//向服务器同步的间隔
	private String tid;//考试丛id
	private String suff;  //该考试的后缀
	private String kaoqi;  //考期
	private String paperid;  //考试的试卷id
	private String currentaccuracy;  //准确率
	private String state;//试卷状态
	private String handintime;    //最新答题的时间
	private int lastqid;       //最新做过的题目的id
	private String learnType; // 学习类型
	/**
	 * Starts as an empty list, so getQuestionList returns null only after setQuestionList(null);
	 * the list is returned as is, so callers that add to it change this paper.
	 */
	private List<QuestionNew> questionList = new ArrayList<>();
	
	public String getCoursename() {
		return coursename;
	}
	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getKaoqi() {
		return kaoqi;
	}
	public void setKaoqi(String kaoqi) {
		this.kaoqi = kaoqi;
	}
	public long getLoadquestioninterval() {
		return loadquestioninterval;
	}
	public void setLoadquestioninterval(long loadquestioninterval) {
		this.loadquestioninterval = loadquestioninterval;
	}

	public String getPaperid() {
		return paperid;
	}
	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public long getRemainder() {
		return remainder;
	}
	public void setRemainder(long remainder) {
		this.remainder = remainder;
	}
	public String getSuff() {
		return suff;
	}
	public void setSuff(String suff) {
		this.suff = suff;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public long getTiming() {
		return timing;
	}
	public void setTiming(long timing) {
		this.timing = timing;
	}

	public String getUnitname() {
		return unitname;
	}
	public void setUnitname(String unitname) {
		// Any name containing 每日一练 collapses to exactly that text, e.g. "第3单元每日一练" becomes "每日一练";
		// a null name throws because contains is called on it.
		if(unitname.contains("每日一练")){
			this.unitname = "每日一练";
		}else{
			this.unitname = unitname;
		}
		
	}
	public long getWastetime() {
		return wastetime;
	}
	public void setWastetime(long wastetime) {
		this.wastetime = wastetime;
	}

	public String getHandintime() {
		return handintime;
	}

	public void setHandintime(String handintime) {
		this.handintime = handintime;
	}

	public String getCurrentaccuracy() {
		return currentaccuracy;
	}

	public void setCurrentaccuracy(String currentaccuracy) {
		this.currentaccuracy = currentaccuracy;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getLastqid() {
		return lastqid;
	}

	public void setLastqid(int lastqid) {
		this.lastqid = lastqid;
	}

	public String getLearnType() {
		return learnType;
	}

	public void setLearnType(String learnType) {
		this.learnType = learnType;
	}


	public List<QuestionNew> getQuestionList() {
		return questionList;
	}
	
	public void setQuestionList(List<QuestionNew> questionList) {
		this.questionList = questionList;
	}

	/**
	 *计算已批改主观题的得分
	 */
	public double getStudyedSubjectScore() {
		// For a struct 2 entry only sub-questions with isright 3 add their score, whatever their
		// enginemode; a top-level entry needs both enginemode 4 and isright 3. Example: a group
		// whose sub-questions are isright 3 with scores 2.5 and 4, plus a top-level enginemode 4,
		// isright 3 item worth 3, gives 9.5.
		double sum = 0;
		for (QuestionNew quest : getQuestionList()) {
			if (quest.getStruct() == 2) {
				for (QuestionNew subquest : quest.getSubquestionList()) {
					if (subquest.getIsright() == 3) {//主观题已批改过
						//子题分数累计
                        sum += subquest.getScore();
					}
				}
			} else if (quest.getEnginemode() == 4 && quest.getIsright() == 3) {//主观题
				//主观题分数累计
                sum += quest.getScore();
			}
		}
		return sum;
	}

	/**
	 * 从整打卷子中提取错误题构造出新的卷子
	 */
	public TestPaperNew getWrongQuestionPaper() {
		// Header fields are copied through the setters, so the unit name passes through the 每日一练
		// rule in setUnitname again.
		TestPaperNew wrongPaperNew = new TestPaperNew();
		wrongPaperNew.setCoursename(getCoursename());
		wrongPaperNew.setUnitname(getUnitname());
		wrongPaperNew.setRemainder(getRemainder());
		wrongPaperNew.setTiming(getTiming());
		wrongPaperNew.setWastetime(getWastetime());
		wrongPaperNew.setInterval(getInterval());
		wrongPaperNew.setLoadquestioninterval(getLoadquestioninterval());
		wrongPaperNew.setTid(getTid());
		wrongPaperNew.setSuff(getSuff());
		wrongPaperNew.setKaoqi(getKaoqi());
		wrongPaperNew.setPaperid(getPaperid());
		wrongPaperNew.setCurrentaccuracy(getCurrentaccuracy());
		wrongPaperNew.setState(getState());
		wrongPaperNew.setHandintime(getHandintime());
		wrongPaperNew.setLastqid(getLastqid());
		// Each struct 2 entry gets a fresh shell that keeps its qid, enginemode, struct and type
		// name, and only sub-questions with isright 2 go into it. Those sub-questions and the
		// wrong top-level entries are added as the same objects, so both papers share them.
		for (QuestionNew quest : getQuestionList()) {
			if (quest.getStruct() == 2) {
				QuestionNew parentQuest = new QuestionNew();
				parentQuest.setQid(quest.getQid());
				parentQuest.setEnginemode(quest.getEnginemode());
				parentQuest.setStruct(quest.getStruct());
				parentQuest.setQuetypename(quest.getQuetypename());
				for (QuestionNew subquest : quest.getSubquestionList()) {
					if (subquest.getIsright() == 2) {
						parentQuest.getSubquestionList().add(subquest);
					}
				}
				//包含的子题中有错题则加入到新卷子中
				if (parentQuest.getSubquestionList().size() > 0) {
					wrongPaperNew.getQuestionList().add(parentQuest);
				}
			} else {
				if (quest.getIsright() == 2) {
					wrongPaperNew.getQuestionList().add(quest);
				}
			}
		}
		return wrongPaperNew;
	}

	/**
	 * Returns counts under the keys totalnum, rightnum, wrongnum and subjectednum, mapped from
	 * isright 1, 2 and 3. A struct 2 entry is not counted itself, only its sub-questions, and any
	 * other isright value adds to no count. Example: one group with sub-questions 1, 2, 0 plus a
	 * top-level 3 gives total 3, right 1, wrong 1, subjected 1.
	 */
	public Map<String, Integer> getStudyedStatus() {
		Map<String, Integer> statusMap = new HashMap<>();
		int totolNum = 0;
		int rightNum = 0;
		int wrongNum = 0;
		int subjectedNum = 0;//主观题
		for (QuestionNew quest : getQuestionList()) {
			if (quest.getStruct() == 2) {
				for (QuestionNew subquest : quest.getSubquestionList()) {
					if (subquest.getIsright() == 3) {//主观题已批改过
						subjectedNum++;
						totolNum++;
					} else if (subquest.getIsright() == 1) {
						rightNum++;
						totolNum++;
					} else if (subquest.getIsright() == 2) {
						wrongNum++;
						totolNum++;
					}
				}
			} else {
				if (quest.getIsright() == 3) {//主观题已批改过
					subjectedNum++;
					totolNum++;
				} else if (quest.getIsright() == 1) {
					rightNum++;
					totolNum++;
				} else if (quest.getIsright() == 2) {
					wrongNum++;
					totolNum++;
				}
			}
		}
		statusMap.put("totalnum", totolNum);
		statusMap.put("rightnum", rightNum);
		statusMap.put("wrongnum", wrongNum);
		statusMap.put("subjectednum", subjectedNum);
		return statusMap;
	}

	/**
	 * 获取试卷中的主观题
	 */
	public List<QuestionNew> getStudyedSubjectQuestions() {
		List<QuestionNew> subjectQuestions = new ArrayList<>();
		// Collects enginemode 4 items whose isRight() is not the string "0", flattening groups so
		// that sub-questions stand alongside top-level items.
		for (QuestionNew quest : getQuestionList()) {
			if (quest.getStruct() == 2) {
				for (QuestionNew subquest : quest.getSubquestionList()) {
					if (subquest.getEnginemode() == 4 && !"0".equals(subquest.isRight())) {//主观题
						subjectQuestions.add(subquest);
					}
				}
			} else {
				if (quest.getEnginemode() == 4 && !"0".equals(quest.isRight())) {//主观题
					subjectQuestions.add(quest);
				}
			}
		}
		return subjectQuestions;

	}

	/**
	 * Returns null whenever errcode is not 0 (a missing errcode reads as 0), so callers must check
	 * for null. Missing string fields become empty strings and missing numbers become 0.
	 */
	public static TestPaperNew parse(JSONObject object) throws JSONException {
		TestPaperNew testPaperNew = null;
		if (object.optInt("errcode") == 0) {
			testPaperNew = new TestPaperNew();
			testPaperNew.setCoursename(object.optString("coursename"));
			testPaperNew.setUnitname(object.optString("unitname"));
			testPaperNew.setRemainder(object.optLong("remainder"));
			testPaperNew.setTiming(object.optLong("timing"));
			testPaperNew.setWastetime(object.optLong("wastetime"));
			testPaperNew.setInterval(object.optLong("interval"));
			testPaperNew.setLoadquestioninterval(object.optLong("loadquestioninterval"));
			testPaperNew.setTid(object.optString("tid"));
			testPaperNew.setSuff(object.optString("suff"));
			testPaperNew.setKaoqi(object.optString("kaoqi"));
			testPaperNew.setPaperid(object.optString("paperid"));
			testPaperNew.setCurrentaccuracy(object.optString("currentaccuracy"));
			testPaperNew.setState(object.optString("state"));
			testPaperNew.setHandintime(object.optString("handintime"));
			testPaperNew.setLastqid(object.optInt("lastqid"));
			//解析题目
			JSONArray jsonQuestions = object.optJSONArray("list");
			if (jsonQuestions != null) {
				// Sub-questions are held back and linked in a second pass, so a child that appears
				// in the array before its parent still finds it.
				List<QuestionNew> subquestList = new ArrayList<>();
				testPaperNew.getQuestionList().clear();
				for (int index = 0; index < jsonQuestions.length(); index++) {
					JSONObject jsonQuest = jsonQuestions.optJSONObject(index);
					QuestionNew question = new QuestionNew();
					question.setAnswer(jsonQuest.optString("answer"));
					question.setEnginemode(jsonQuest.optInt("enginemode"));
					question.setStruct(jsonQuest.optInt("struct"));
					question.setIsright(jsonQuest.optInt("isright"));
					question.setScore(jsonQuest.optDouble("score"));
					question.setParentqid(jsonQuest.optString("parentqid"));
					question.setQid(jsonQuest.optString("qid"));
					question.setQuetypename(jsonQuest.optString("quetypename"));
					question.setUseranswer(jsonQuest.optString("useranswer"));
					// The struct 2 item is wrapped in a new shell with the same qid, and the item
					// itself becomes that shell's first sub-question with parentqid set to its own
					// qid. Later children that name this qid therefore attach to the same shell.
					if (question.getStruct() == 2) {//大题需要将其本身作为一个子题，在其下面
						QuestionNew parentQuest = new QuestionNew();
						parentQuest.setQid(question.getQid());
						parentQuest.setEnginemode(question.getEnginemode());
						parentQuest.setStruct(question.getStruct());
						parentQuest.setQuetypename(question.getQuetypename());
						question.setParentqid(question.getQid());
						parentQuest.getSubquestionList().add(question);
						testPaperNew.getQuestionList().add(parentQuest);
					} else if (TextUtils.isEmpty(question.getParentqid())) {
						testPaperNew.getQuestionList().add(question);
					} else {
						subquestList.add(question);
					}

				}
				// Each held sub-question joins the first top-level entry whose qid matches its
				// parentqid; if none matches, it is dropped. Example: [A(struct 2, qid 10),
				// B(parentqid 10), C(qid 11)] yields [shell 10 {A, B}, C].
				for (int index = 0; index < subquestList.size(); index++) {
					QuestionNew question = subquestList.get(index);
					for (QuestionNew parentquest : testPaperNew.getQuestionList()) {
						if (question.getParentqid().equals(parentquest.getQid())) {
							parentquest.getSubquestionList().add(question);
							break;
						}
					}

				}

			}
		}
		return testPaperNew;
	}
}
