/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.player;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoViewEx;
import com.gensee.vod.Site;

import org.json.JSONObject;

/**
 * Joins a live class on the Gensee site by its number and password (GET <site>/gensee/live?number=&pwd=). The
 * stand-in's classes carry no picture or sound: joining tells the listener the class's video has begun, leaving that
 * it ended. Answers come on a worker thread. Errors: 14 the site can't be reached, 15 no such class, 16 wrong password.
 */
public class Player {
    public interface OnPlayListener {
        void onJoin(boolean success);

        void onLeave(int reason);

        void onErr(int errCode);

        void onVideoBegin();

        void onVideoEnd();
    }

    public static final int LEAVE_NORMAL = 0;
    private volatile OnPlayListener listener;
    private volatile boolean joined;
    private volatile String subject;

    public void setGSVideoView(GSVideoViewEx view) {
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void join(Context context, final InitParam param, OnPlayListener l) {
        listener = l;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = Site.live("number=" + Site.enc(param.getNumber()) + "&pwd=" + Site.enc(param.getJoinPwd())
                        + "&uid=" + param.getUserId());
                OnPlayListener l = listener;
                if (l == null) {
                    return;
                }
                int err = answer == null ? 14 : answer.optInt("errcode");
                if (err != 0) {
                    l.onJoin(false);
                    l.onErr(err);
                    return;
                }
                subject = answer.optString("subject");
                joined = true;
                l.onJoin(true);
                l.onVideoBegin();
            }
        }, "gensee-live").start();
    }

    /** The joined class's subject, or null before joining. */
    public String getSubject() {
        return subject;
    }

    public void leave() {
        OnPlayListener l = listener;
        if (joined && l != null) {
            joined = false;
            l.onVideoEnd();
            l.onLeave(LEAVE_NORMAL);
        }
        joined = false;
    }

    public void release() {
        leave();
        listener = null;
    }
}
