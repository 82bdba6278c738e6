package cn.talnono.domain;

import java.io.Serializable;

/**
 * One examination point of a unit: its id, title (desc), texts, how often it was studied, and the user's mastered and marked flags ("0" for no).
 */
public class ExaminationPoint implements Serializable {

    private String kpid;
    private String desc;
    private String content;
    private String intro;
    private String learningtimes;
    private String master;
    private String sign;

    public String getKpid() {
        return kpid;
    }

    public String getDesc() {
        return desc;
    }

    public String getContent() {
        return content;
    }

    public String getIntro() {
        return intro;
    }

    public String getLearningtimes() {
        return learningtimes;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
