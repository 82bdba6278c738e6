/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.entity;

/** A recording's details as the site gives them: id, subject, length (ms) and when it was recorded. */
public class VodObject {
    private final String vodId;
    private final String subject;
    private final long duration;
    private final String startTime;
    private final String endTime;

    public VodObject(String vodId, String subject, long duration, String startTime, String endTime) {
        this.vodId = vodId;
        this.subject = subject;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getVodId() {
        return vodId;
    }

    public String getSubject() {
        return subject;
    }

    public long getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
