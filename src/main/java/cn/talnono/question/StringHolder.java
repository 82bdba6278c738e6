package cn.talnono.question;

/**
 * Holds three independent strings with plain getters and setters; it has no validation or copying.
 */
public class StringHolder {
    /**
     * Each field stays null until its setter is called.
     */
    private String firstText;
    private String secondText;
    private String thirdText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }
}
