/*
 * Holds the graded result of one homework paper: summary values such as score, accuracy, state,
 * timing and paper id, plus a list of Homework entries. Each Homework entry covers one question,
 * with the user's answer, the answer, options, score and attachments. Values are set and read one
 * to one, and apart from toString there is no logic. Nearly everything is text, including numbers
 * such as the total score, so callers must parse values before doing arithmetic. Homework is an
 * inner class, so each entry holds a reference to the HomeworkResult it belongs to.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class HomeworkResult implements Serializable {
    /**
     * An Integer rather than an int, so it stays null when not supplied; unboxing it into an int
     * then throws NullPointerException.
     */
    private Integer errcode;
    private String errmsg;
    /**
     * Stored as text; nothing here relates no or yes to totalNum or to the list.
     */
    private String no;
    private String yes;
    private String lastQid;
    private String totalscore; //总分数
    private String accuracy;//正确率
    private String title;      //试卷名称
    /**
     * Only the stored text; this class derives no state from the answers.
     */
    private String curState; //试卷状态
    /**
     * Text, not a number; no unit or format is applied here.
     */
    private String wasteTime;
    private String totalNum;  //总个数
    private String createTime;
    private String paperid;    //试卷ID
    private String qrcode;

    /**
     * Null until setList runs or the data supplies it.
     */
    private List<Homework> list;

    @Override
    public String toString() {
        // Lists every field except qrcode. It includes the list through each Homework's own
        // toString, so the output grows with the number of questions and their explanations.
        return "HomeworkResult{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", no='" + no + '\'' +
                ", yes='" + yes + '\'' +
                ", lastQid='" + lastQid + '\'' +
                ", totalscore='" + totalscore + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", title='" + title + '\'' +
                ", curState='" + curState + '\'' +
                ", wasteTime='" + wasteTime + '\'' +
                ", totalNum='" + totalNum + '\'' +
                ", createTime='" + createTime + '\'' +
                ", paperid='" + paperid + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Not static, so a Homework can only be created with an enclosing HomeworkResult, for example
     * result.new Homework(). Serializing one also writes that enclosing result.
     */
    public class Homework implements Serializable {
        private String wasteTime;
        private String score;    //题的得分
        private String isRight;  //是否正确
        private String userAnswer;  //用户答案
        private String answer;    //答案
        private String options;   //选项
        private String type;      //题的类型
        private String title;     //试题名称
        private String explanation; //试题解析
        private String qid;      //问题ID
        /**
         * Each is a single String; this class does not split or parse them.
         */
        private String enclosures;
        private String teacherEnclosures;
        /**
         * Stored as text as received; nothing here parses it.
         */
        private String homework_correcting;


        public String getAnswer() {
            return answer;
        }

        public String getEnclosures() {
            return enclosures;
        }

        public String getExplanation() {
            return explanation;
        }

        public String getHomework_correcting() {
            return homework_correcting;
        }

        public String getIsRight() {
            return isRight;
        }

        public String getOptions() {
            return options;
        }

        public String getQid() {
            return qid;
        }

        public String getScore() {
            return score;
        }

        public String getTeacherEnclosures() {
            return teacherEnclosures;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public String getWasteTime() {
            return wasteTime;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setEnclosures(String enclosures) {
            this.enclosures = enclosures;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }

        public void setHomework_correcting(String homework_correcting) {
            this.homework_correcting = homework_correcting;
        }

        public void setIsRight(String isRight) {
            this.isRight = isRight;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setTeacherEnclosures(String teacherEnclosures) {
            this.teacherEnclosures = teacherEnclosures;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public void setWasteTime(String wasteTime) {
            this.wasteTime = wasteTime;
        }

        @Override
        public String toString() {
            // Writes every field of the entry in quotes, so a null field appears as 'null'.
            return "Homework{" +
                    "wasteTime='" + wasteTime + '\'' +
                    ", score='" + score + '\'' +
                    ", isRight='" + isRight + '\'' +
                    ", userAnswer='" + userAnswer + '\'' +
                    ", answer='" + answer + '\'' +
                    ", options='" + options + '\'' +
                    ", type='" + type + '\'' +
                    ", title='" + title + '\'' +
                    ", explanation='" + explanation + '\'' +
                    ", qid='" + qid + '\'' +
                    ", enclosures='" + enclosures + '\'' +
                    ", teacherEnclosures='" + teacherEnclosures + '\'' +
                    ", homework_correcting='" + homework_correcting + '\'' +
                    '}';
        }

    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCurState() {
        return curState;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getLastQid() {
        return lastQid;
    }

    public List<Homework> getList() {
        return list;
    }

    public String getNo() {
        return no;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public String getTotalscore() {
        return totalscore;
    }

    public String getWasteTime() {
        return wasteTime;
    }

    public String getYes() {
        return yes;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurState(String curState) {
        this.curState = curState;
    }

    /**
     * Accepts null, which getErrcode then returns as is.
     */
    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setLastQid(String lastQid) {
        this.lastQid = lastQid;
    }

    public void setList(List<Homework> list) {
        this.list = list;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    /**
     * qrcode has a getter and a setter but is left out of toString.
     */
    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalscore(String totalscore) {
        this.totalscore = totalscore;
    }

    public void setWasteTime(String wasteTime) {
        this.wasteTime = wasteTime;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }
}
