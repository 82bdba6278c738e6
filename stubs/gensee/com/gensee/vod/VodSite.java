/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.vod;

import android.content.Context;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

import org.json.JSONObject;

import java.util.List;

/**
 * A recording on a Gensee site: looks it up by number and password and gives its details. Answers come on a worker
 * thread, as the SDK's do. Error codes: 14 the site can't be reached, 15 no such recording, 16 wrong password.
 */
public class VodSite {
    public static final int ERR_UN_NET = 14;

    public interface OnVodListener {
        void onChat(List<ChatMsg> chatMsgs);

        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);

        void onChatCensor(String type, String id);

        void onBroadCastMsg(List<BroadCastMsg> list);

        void onVodErr(int errCode);

        void onVodObject(String vodId);

        void onVodDetail(VodObject vodObject);
    }

    private static Context appContext;
    private final Context context;
    private OnVodListener listener;

    public VodSite(Context context) {
        this.context = context;
    }

    public static void init(Context context, Object callback) {
        appContext = context.getApplicationContext();
    }

    public static void release() {
        appContext = null;
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    /** Looks the recording up by the parameter's number and join password; onVodObject gets its id. */
    public void getVodObject(final InitParam param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = Site.vod("number=" + Site.enc(param.getNumber()) + "&pwd=" + Site.enc(param.getJoinPwd())
                        + "&uid=" + param.getUserId());
                if (listener == null) {
                    return;
                }
                if (answer == null) {
                    listener.onVodErr(ERR_UN_NET);
                } else if (answer.optInt("errcode") != 0) {
                    listener.onVodErr(answer.optInt("errcode"));
                } else {
                    listener.onVodObject(answer.optString("vodId"));
                }
            }
        }, "gensee-site").start();
    }

    /** The recording's details (length in ms, start and end time) for onVodDetail. */
    public void getVodDetail(final String vodId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VodObject detail = Site.detail(vodId);
                if (listener != null) {
                    if (detail == null) {
                        listener.onVodErr(15);
                    } else {
                        listener.onVodDetail(detail);
                    }
                }
            }
        }, "gensee-site").start();
    }
}
