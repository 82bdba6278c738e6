/* Stand-in for the CC live SDK (not served by any registry): one speaker's volume (0-100). */
package com.bokecc.common.stream.bean;

public class SoundLevelInfo {
    private String uid;
    private float volume;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
}
