/*
 * Subscribes handlers to named room events on a SocketEmitter, turns each event's first argument
 * (mostly JSON text) into SDK objects, and hands the results to DWLiveListener, TemplateListener,
 * StreamControl or RoomSettingCallback. Most DWLiveListener and StreamControl calls are posted
 * through the shared mainHandler so they run on the main thread. The draw, animation_change and
 * page_change handlers call TemplateListener directly on the thread the emitter fires on. The
 * ban_stream and unban_stream handlers also change the ban flag on the RoomInfo held by the DWLive
 * singleton before they notify anyone. The two request methods emit room_user_count and
 * room_teachers, which are the same event names that the user count and teacher handlers subscribe
 * to.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.BanChatBroadcast;
import com.bokecc.sdk.mobile.live.pojo.BroadCastAction;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.UserRedminAction;
import com.bokecc.socket.emitter.Emitter;
import com.bokecc.sdk.mobile.live.socket.SocketEmitter;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;
import com.bokecc.sdk.mobile.live.core.socket.listener.TemplateListener;
import com.bokecc.sdk.mobile.live.core.socket.listener.StreamControl;
import com.bokecc.sdk.mobile.live.core.socket.listener.RoomSettingCallback;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no room state of its own beyond the main-thread Handler. Each register method adds one
 * more callback through emitter.on and returns nothing, so the caller keeps the emitter and
 * decides when registration happens.
 */
public final class SocketRoomHandler {
    private static final String TAG = "SocketRoomHandler";
    /**
     * These two values are the third-party speak type passed to
     * RoomSettingCallback.onSpeakSetting: ENABLED when the third-party provider matched, otherwise
     * DISABLED.
     */
    private static final int ENABLED = 1;
    private static final int DISABLED = 0;
    /**
     * Bound to the main Looper, so every Runnable posted here runs on the Android UI thread, after
     * the socket callback has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Turns each broadcast_action payload into a BroadCastAction. With a null emitter nothing is
     * subscribed. With a null listener the payload is still parsed, but the result is dropped.
     */
    public void registerBroadcastActionListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (emitter == null) {
            return;
        }
        emitter.on("broadcast_action",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        // A null or empty first argument is ignored before parsing, so JSONObject
                        // never sees blank text.
                        if (args[0] == null || args[0].toString().isEmpty()) {
                            return;
                        }
                        try {
                            // Malformed JSON lands in the catch below, is logged, and produces no
                            // callback.
                            JSONObject broadcastAction = new JSONObject(
                                    args[0].toString());
                            final BroadCastAction broadCastAction = new BroadCastAction(
                                    broadcastAction);
                            if (listener != null) {
                                // Posting moves the listener call off the socket thread. The
                                // BroadCastAction is final so the Runnable can capture it.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener
                                                .onBroadcastMsgAction(broadCastAction);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            ELog.e(TAG,
                                    "registBroadcastMsgActionListener:"
                                            + e.toString());
                        }
                    }
                });
    }

    /**
     * The broadcast_msg payload nests JSON: its "value" field is itself a JSON string, which is
     * parsed a second time. For example, {"value":"{\"content\":\"hi\"}"} gives content "hi" and a
     * BroadCastMsg built from the inner object.
     */
    public void registerBroadcastMsgListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (emitter == null) {
            return;
        }
        emitter.on("broadcast_msg",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        if (args[0] == null || args[0].toString().isEmpty()) {
                            return;
                        }
                        BroadCastMsg broadCastMsg = null;
                        JSONObject value = null;
                        String content = null;
                        try {
                            JSONObject msg = new JSONObject(args[0].toString());

                            // getString throws when "value" is missing, which leaves value null,
                            // so the check below sends nothing.
                            String valueStr = msg.getString("value");
                            value = new JSONObject(valueStr);
                            // If the inner object parses but has no "content", the exception here
                            // leaves value set while content and broadCastMsg stay null. The
                            // callbacks below then still run, with null arguments.
                            content = value.getString("content");
                            broadCastMsg = new BroadCastMsg(value);
                        } catch (JSONException e) {
                            ELog.e(TAG,
                                    "onBroadcastMsgListener:"
                                            + e.toString());
                        }
                        // Only the success of the inner parse is checked. Both onBroadcastMsg
                        // overloads run in one Runnable: the String form first, then the
                        // BroadCastMsg form.
                        if (listener != null
                                && value != null) {
                            // These are final copies because the anonymous Runnable can only
                            // capture effectively final locals, and content and broadCastMsg are
                            // reassigned above.
                            final String finalContent = content;
                            final BroadCastMsg finalBroadCastMsg = broadCastMsg;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener
                                            .onBroadcastMsg(finalContent);
                                    listener
                                            .onBroadcastMsg(finalBroadCastMsg);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Forwards the information payload as text, without parsing. A null listener or emitter means
     * nothing is subscribed.
     */
    public void registerInformationListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (listener == null || emitter == null) {
            return;
        }
        emitter.on("information",
                new SocketCallback() {
                    @Override
                    public void call(final Object... args) {
                        // args is declared final so the Runnable can read args[0] later, on the
                        // main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onInformation(args[0].toString());
                            }
                        });
                    }
                });
    }

    /**
     * Forwards the notification payload by casting it to String inside the posted Runnable. The
     * event must therefore carry a string payload.
     */
    public void registerNotificationListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (listener == null || emitter == null) {
            return;
        }
        emitter.on("notification",
                new SocketCallback() {
                    @Override
                    public void call(final Object... args) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener
                                        .onNotification((String) args[0]);
                            }
                        });

                    }
                });
    }

    /**
     * Delivers the room user count as an int parsed from the first argument's text. For example,
     * "125" gives 125, while text that does not parse is logged and 0 is still delivered.
     */
    public void registerUserCountListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (listener == null || emitter == null) {
            return;
        }
        emitter.on("room_user_count",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        // The default of 0 is what reaches the listener whenever parsing fails.
                        int count = 0;
                        try {
                            count = Integer.parseInt(args[0].toString());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                        // This is a final copy of count, for capture by the Runnable.
                        final int finalCount = count;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener
                                        .onUserCountMessage(finalCount);
                            }
                        });
                    }
                });
    }

    /**
     * Passes the switch_source payload to onSwitchSource as a String, cast on the main thread.
     * There is no parsing or validation.
     */
    public void registerSwitchSourceListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (listener == null || emitter == null) {
            return;
        }
        emitter.on("switch_source",
                new SocketCallback() {
                    @Override
                    public void call(final Object... args) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener
                                        .onSwitchSource((String) args[0]);
                            }
                        });
                    }
                });
    }

    /**
     * Handles in_remind. The action built from the JSON is tagged HDUSER_IN_REMIND before
     * delivery. Both remind events share HDUserRemindWithAction, so the type is the only way a
     * listener tells them apart.
     */
    public void registerUserInRemindListener(final DWLiveListener listener, SocketEmitter emitter) {
        emitter.on("in_remind",
                new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        String data = args[0].toString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // When getUserRemindAction returns null, nothing is posted. Any
                            // exception from parsing is caught and logged below.
                            final UserRedminAction userRedminAction = UserRedminAction
                                    .getUserRemindAction(jsonObject);
                            if (listener != null
                                    && userRedminAction != null) {
                                // The type is set on the socket thread before posting, so the
                                // listener always sees the tagged action.
                                userRedminAction
                                        .setType(UserRedminAction.ActionType.HDUSER_IN_REMIND);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener
                                                .HDUserRemindWithAction(userRedminAction);
                                    }

                                });
                            }

                        } catch (Exception e) {
                            ELog.e(TAG, String.format("onUserInRemindListener:%s", e.toString()));
                        }

                    }
                });

    }

    /**
     * Mirrors the in_remind handler for out_remind, but tags the action HDUSER_OUT_REMIND before
     * posting it to the same listener method.
     */
    public void registerUserOutRemindListener(final DWLiveListener listener, SocketEmitter emitter) {
        emitter.on("out_remind",
                new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        String data = args[0].toString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            final UserRedminAction userRedminAction = UserRedminAction
                                    .getUserRemindAction(jsonObject);
                            if (listener != null
                                    && userRedminAction != null) {
                                userRedminAction
                                        .setType(UserRedminAction.ActionType.HDUSER_OUT_REMIND);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener
                                                .HDUserRemindWithAction(userRedminAction);
                                    }

                                });
                            }

                        } catch (Exception e) {
                            ELog.e(TAG, String.format("onKickOutListener:%s", e.toString()));
                        }
                    }
                });
    }

    /**
     * Builds the online teacher list from the room_teachers payload. A payload with no "teachers"
     * key still delivers an empty list.
     */
    public void registerRoomTeacherListener(final DWLiveListener listener, SocketEmitter emitter) {
        if (listener == null || emitter == null) {
            return;
        }
        emitter.on("room_teachers",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {

                        try {
                            // The list is filled completely on the socket thread and only read
                            // after the post, so the listener gets the finished list.
                            final List<TeacherInfo> teacherList = new LinkedList<TeacherInfo>();

                            String strData = args[0].toString();

                            JSONObject teacherInfo = new JSONObject(
                                    strData);

                            if (teacherInfo.has("teachers")) {
                                JSONArray teachers = teacherInfo
                                        .getJSONArray("teachers");
                                for (int index = 0; index < teachers
                                        .length(); index++) {
                                    TeacherInfo teacher = new TeacherInfo();
                                    JSONObject jsonObject = teachers
                                            .getJSONObject(index);
                                    // "id" and "name" are required. If either is missing,
                                    // getString throws, the whole event is dropped and no partial
                                    // list is sent. "role" is optional, and optString turns a
                                    // missing role into "". For example,
                                    // {"teachers":[{"id":"t1","name":"A"}]} gives one teacher with
                                    // role "".
                                    teacher.setId(jsonObject.getString("id"));
                                    teacher.setName(jsonObject
                                            .getString("name"));
                                    teacher.setRole(jsonObject.optString("role"));
                                    teacherList.add(teacher);
                                }
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener
                                            .onOnlineTeachers(teacherList);
                                }
                            });


                        } catch (Exception e) {
                            Log.e(TAG,
                                    "registerRoomTeacherCountListener:"
                                            + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 画笔事件
     */
    public void registerDrawListener(SocketEmitter emitter,
                                     TemplateInfo templateInfo, final TemplateListener templateListener) {
        // All three arguments must be non-null. The template's hasDoc() is checked once, at
        // registration time. Without a document, the draw event is never subscribed at all.
        if (emitter == null || templateInfo == null
                || templateListener == null) {
            return;
        }

        if (!templateInfo.hasDoc()) {
            return;
        }

        emitter.on("draw",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        // String.valueOf turns a null argument into the text "null" instead of
                        // dropping it. onDraw runs directly on the emitter's thread, with no
                        // main-thread post.
                        String data = String.valueOf(args[0]);
                        templateListener.onDraw(data);
                    }
                });
    }

    /**
     * 特效事件
     */
    public void registerAnimationChangeListener(SocketEmitter emitter,
                                                TemplateInfo templateInfo,
                                                final TemplateListener templateListener) {
        // This uses the same guards as the draw handler: no subscription unless all arguments are
        // present and the template has a document.
        if (emitter == null || templateInfo == null
                || templateListener == null) {
            return;
        }
        if (!templateInfo.hasDoc()) {
            return;
        }
        emitter.on("animation_change",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        // Unlike the draw handler, a null payload is ignored here rather than
                        // forwarded as "null".
                        if (args[0] == null) return;
                        String data = args[0].toString();
                        templateListener.onAnimationChange(data);
                    }
                });
    }

    /**
     * On unban_stream, first clears the ban flag on the shared RoomInfo, so code reading RoomInfo
     * sees the unbanned state before the callbacks run. It then calls onUnbanStream and
     * onBanStateChanged(false) in that order on the main thread. The payload is not read.
     */
    public void registerUnbanStreamListener(final StreamControl streamControl,
                                            final DWLiveListener listener, SocketEmitter emitter) {
        if (streamControl == null || listener == null || emitter == null) {
            return;
        }
        emitter.on("unban_stream",
                new SocketCallback() {
                    @Override
                    public void call(final Object... arg0) {
                        RoomInfo roomInfo = DWLive.getInstance()
                                .getRoomInfo();
                        if (roomInfo != null) {
                            roomInfo.setIsBan(0);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUnbanStream();
                                streamControl.onBanStateChanged(false);
                            }
                        });

                    }
                });
    }

    /**
     * 翻页事件
     */
    public void registerPageChangeListener(SocketEmitter emitter,
                                           TemplateInfo templateInfo, final TemplateListener templateListener,
                                           final boolean isDoc) {
        // Subscribes to page_change only when the template has a document. isDoc is fixed at
        // registration and passed to every PageInfo built later.
        if (emitter == null || templateInfo == null
                || templateListener == null) {
            return;
        }
        if (!templateInfo.hasDoc()) {
            return;
        }
        emitter.on("page_change",
                new SocketCallback() {
                    @Override
                    public void call(Object... arg0) {
                        PageInfo pageInfo = null;
                        try {
                            // Any exception, including one thrown by the PageInfo constructor,
                            // leaves pageInfo null, so nothing is delivered for that event.
                            String jsonStr = arg0[0].toString();
                            pageInfo = new PageInfo(jsonStr, isDoc);
                            // The raw payload text is stored on the PageInfo next to the parsed
                            // fields.
                            pageInfo.setJsonString(jsonStr);
                        } catch (Exception e) {
                            ELog.e(TAG,
                                    "registPageChangeListener"
                                            + e.getMessage());
                        }
                        if (pageInfo != null && templateListener != null) {
                            // This is called directly on the emitter's thread, not posted to the
                            // main thread.
                            templateListener.onPageChange(pageInfo);
                        }
                    }
                });
    }

    /**
     * Handles kick_out. The payload's "kick_out_type" is read as text. On the main thread,
     * StreamControl.onKickOut runs first, then the listener gets the type as an int.
     */
    public void registerKickOutListener(final StreamControl streamControl,
                                        final DWLiveListener listener, SocketEmitter emitter) {
        if (streamControl == null || listener == null || emitter == null) {
            return;
        }
        emitter.on("kick_out",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    args[0].toString());
                            // A missing "kick_out_type" throws here, so the event is logged and
                            // dropped before anything is posted.
                            final String kickOutType = jsonObject.getString(
                                    "kick_out_type");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    streamControl.onKickOut();
                                    // parseInt runs inside the posted Runnable, outside the try
                                    // below, so kick_out_type must hold decimal integer text such
                                    // as "1".
                                    listener.onKickOut(Integer.parseInt(kickOutType));
                                }
                            });
                        } catch (Exception e) {
                            ELog.e(TAG,
                                    String.format("onKickOutListener:%s", e.toString()));
                        }
                    }
                });
    }

    /**
     * Parses one room_setting payload into several results and delivers them together in one
     * Runnable. All four collaborators must be non-null, or nothing is subscribed.
     */
    public void registerRoomSettingListener(final StreamControl streamControl,
                                            final RoomSettingCallback callBack,
                                            final DWLiveListener listener, SocketEmitter emitter) {
        if (streamControl == null || callBack == null || listener == null || emitter == null) {
            return;
        }
        emitter.on("room_setting",
                new SocketCallback() {
                    @Override
                    public void call(Object... args) {
                        if (args[0] == null) {
                            return;
                        }
                        // These finals are each assigned exactly once on every path of the try.
                        // The catch returns, so the Runnable only ever captures values that were
                        // fully assigned.
                        final SettingInfo settingInfo;
                        final boolean isBan;
                        final String banReason;
                        final boolean allowSpeak;
                        final int thirdPartySpeakType;
                        final boolean videoDoc;
                        final boolean speakSetting;
                        try {
                            JSONObject jsonObject = new JSONObject(args[0].toString());
                            settingInfo = new SettingInfo();
                            // Each optional key is copied only when present. Missing keys leave
                            // whatever default SettingInfo has.
                            if (jsonObject.has("source_type")) {
                                settingInfo.setSource_type(jsonObject.getString("source_type"));
                            }
                            if (jsonObject.has("allow_chat")) {
                                settingInfo.setAllow_chat(jsonObject.getBoolean("allow_chat"));
                            }
                            if (jsonObject.has("allow_question")) {
                                settingInfo.setAllow_question(jsonObject.getBoolean("allow_question"));
                            }
                            if (jsonObject.has("room_base_user_count")) {
                                settingInfo.setRoom_base_user_count(jsonObject.getString("room_base_user_count"));
                            }
                            if (jsonObject.has("is_ban")) {
                                isBan = jsonObject.getBoolean("is_ban");
                                // "ban_reason" is read only when is_ban is true. If is_ban is true
                                // but no reason is given, getString throws and the whole setting
                                // event is dropped.
                                banReason = isBan ? jsonObject.getString("ban_reason") : "";
                            } else {
                                isBan = false;
                                banReason = "";
                            }
                            // With no "allow_speak_interaction" key no speak setting is sent; the
                            // setting, ban and layout fields still reach the listener.
                            speakSetting = jsonObject.has("allow_speak_interaction");
                            if (jsonObject.has("layout_video_main")) {
                                // An explicit layout_video_main wins, compared case-insensitively
                                // with "true". Without it, template type "4" or "5" gives false,
                                // any other type gives true, and with no TemplateInfo it is false.
                                // For example, with no layout key and type "1", videoDoc is true.
                                videoDoc = "true".equalsIgnoreCase(jsonObject.getString("layout_video_main"));
                            } else {
                                if (DWLive.getInstance().getTemplateInfo() != null) {
                                    switch (DWLive.getInstance().getTemplateInfo().getType()) {
                                        case "4":
                                        case "5":
                                            videoDoc = false;
                                            break;
                                        default:
                                            videoDoc = true;
                                    }
                                } else {
                                    videoDoc = false;
                                }
                            }

                            // Without built-in speaking, the third-party provider decides speaking and its type
                            boolean originThirdSpeak = false;
                            // optBoolean yields false when the key is absent. The third-party
                            // object is therefore consulted whenever built-in speaking is false or
                            // missing.
                            boolean speakAllowed = jsonObject.optBoolean("allow_speak_interaction");
                            if (!speakAllowed && jsonObject.has("allow_speak_third_party")) {
                                JSONObject thirdPartySpeak = jsonObject.getJSONObject("allow_speak_third_party");
                                // For example, with allow_speak_interaction false and a
                                // third-party object whose provider matches the literal checked
                                // here and whose status is "true", allowSpeak becomes true and
                                // thirdPartySpeakType becomes ENABLED (1).
                                originThirdSpeak = "agora".equals(thirdPartySpeak.getString("provider"));
                                // status is compared with "true" case-sensitively, so "TRUE"
                                // counts as not allowed.
                                speakAllowed = "true".equals(thirdPartySpeak.getString("status"));
                            }
                            allowSpeak = speakAllowed;
                            thirdPartySpeakType = originThirdSpeak ? ENABLED : DISABLED;
                        } catch (JSONException e) {
                            Log.e(TAG, String.format("onRoomSetting:%s", e.toString()));
                            return;
                        }
                        // Callbacks run in a fixed order: room settings, then the video/doc
                        // layout, then the speak setting if present, then the ban. This handler
                        // does not touch the ban flag on RoomInfo.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRoomSettingInfo(settingInfo);
                                listener.onSwitchVideoDoc(videoDoc);
                                // The third-party result only reaches callBack when
                                // "allow_speak_interaction" is present in the payload, even if its
                                // value is false.
                                if (speakSetting) {
                                    callBack.onSpeakSetting(allowSpeak, thirdPartySpeakType);
                                }
                                if (isBan) {
                                    listener.onBanStream(banReason);
                                    streamControl.onBanStateChanged(true);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Emits room_user_count with no arguments. The emitter is used without a null check, so the
     * caller must pass a non-null one.
     */
    public void requestUserCount(SocketEmitter emitter) {
        emitter.emit("room_user_count", new Object[0]);
    }

    /**
     * On ban_stream, marks the shared RoomInfo as banned, then parses the reason and posts
     * onBanStream followed by onBanStateChanged(true).
     */
    public void registerBanStreamListener(final StreamControl streamControl,
                                          final DWLiveListener listener, SocketEmitter emitter) {
        if (streamControl == null || listener == null || emitter == null) {
            return;
        }
        emitter.on("ban_stream",
                new SocketCallback() {
                    @Override
                    public void call(final Object... arg0) {
                        try {
                            RoomInfo roomInfo = DWLive.getInstance()
                                    .getRoomInfo();
                            // The flag is set before the JSON is parsed. A payload without
                            // "reason" therefore leaves RoomInfo marked banned while no callback
                            // is sent.
                            if (roomInfo != null) {
                                roomInfo.setIsBan(1);
                            }

                            JSONObject jsonObject = new JSONObject(
                                    arg0[0].toString());
                            final String reason = jsonObject
                                    .getString("reason");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBanStream(reason);
                                    streamControl.onBanStateChanged(true);
                                }
                            });
                        } catch (JSONException e) {
                            ELog.e(TAG,
                                    String.format("onBanStreamListener:%s", e.toString()));
                        }
                    }
                });
    }

    /**
     * Builds a BanChatBroadcast from the ban_chat_broadcast payload. Every field is optional, and
     * a missing key just leaves that field unset.
     */
    public void registerBanChatBroadcastListener(final DWLiveListener listener, SocketEmitter emitter) {
        emitter.on("ban_chat_broadcast",
                new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        BanChatBroadcast banChatBroadcast = null;
                        try {
                            JSONObject banObject = new JSONObject(args[0].toString());
                            // The object is created before any field is read. If a failure happens
                            // after this point, the partly filled object is still delivered. Only
                            // a failure to parse the text itself leaves it null and suppresses the
                            // callback.
                            banChatBroadcast = new BanChatBroadcast();
                            if (banObject.has("userId")) {
                                banChatBroadcast.setUserId(banObject.getString("userId"));
                            }
                            if (banObject.has("userName")) {
                                banChatBroadcast.setUserName(banObject.getString("userName"));
                            }
                            if (banObject.has("userRole")) {
                                banChatBroadcast.setUserRole(banObject.getString("userRole"));
                            }
                            if (banObject.has("userAvatar")) {
                                banChatBroadcast.setUserAvatar(banObject.getString("userAvatar"));
                            }
                            if (banObject.has("groupId")) {
                                banChatBroadcast.setGroupId(banObject.getString("groupId"));
                            }
                        } catch (Exception e) {
                            ELog.e(TAG,String.format("onKickOutListener:%s", e.toString()));
                        }

                        if (listener != null
                                && banChatBroadcast != null) {
                            // This final copy lets the Runnable capture the result, because
                            // banChatBroadcast itself is reassigned.
                            final BanChatBroadcast tmp = banChatBroadcast;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener
                                            .HDBanChatBroadcastWithData(tmp);
                                }

                            });
                        }
                    }
                });
    }

    /**
     * Emits room_teachers with no arguments, the same event name registerRoomTeacherListener
     * subscribes to. The emitter must be non-null.
     */
    public void requestRoomTeachers(SocketEmitter emitter) {
        emitter.emit("room_teachers", new Object[0]);
    }
}
