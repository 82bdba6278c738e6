/*
 * Binds chat-related socket events to DWLiveListener callbacks and sends chat messages through a
 * SocketEmitter. Each listen method returns silently if a required argument is null; otherwise it
 * registers a SocketCallback for one event name. That callback checks templateInfo.hasChat() each
 * time an event arrives and parses the first argument as JSON. It then posts the listener call to
 * the main thread. The send methods apply the same hasChat check and report a refusal through
 * onInformation with NO_PERMISSION_MESSAGE.
 */
package com.bokecc.sdk.mobile.live.socket.room;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.socket.SocketEmitter;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现直播间聊天的处理器
 */

public final class ChatHandler {
    private static final String TAG = "SocketChatHandler";
    /**
     * Text handed to onInformation when a send is refused because chat is not allowed.
     */
    private static final String NO_PERMISSION_MESSAGE = "您没有聊天的权限";
    /**
     * Bound to the main looper, so every listener callback in this class runs on the UI thread,
     * whatever thread the socket event arrived on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 监听聊天记录状态
     */
    public void listenChatLogStatus(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("chat_log_manage", new SocketCallback() {

            @Override
            public void call(Object... args) {
                // hasChat is checked per event rather than once at registration, so a change in
                // templateInfo later affects which events are delivered.
                if (!templateInfo.hasChat()) {
                    return;
                }
                // This event is passed on as the raw JSON string without parsing, so there is no
                // JSONException path here. An event with no arguments would throw out of the
                // callback at args[0], since nothing here catches it.
                final String json = args[0].toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dwLiveListener.onChatMessageStatus(json);
                    }
                });
            }
        });
    }

    /**
     * 监听私聊回调
     */
    public void listenPrivateChat(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("private_chat", new SocketCallback() {
            @Override
            public void call(Object... args) {
                //不允许聊天时不接收消息
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    // Malformed JSON is only logged, and the listener is not called for that
                    // event.
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // The object is built on the socket callback thread before posting, so the
                    // posted runnable only delivers a finished value.
                    final PrivateChatInfo privateChatInfo = new PrivateChatInfo(jsonObject);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPrivateChat(privateChatInfo);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * 监听自己发出聊天回调
     */
    public void listenPrivateChatSelf(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("private_chat_self", new SocketCallback() {
            @Override
            public void call(Object... args) {
                //不允许聊天时不接收消息
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // Parsed exactly like private_chat; the only difference is that the result
                    // goes to onPrivateChatSelf.
                    final PrivateChatInfo privateChatInfo = new PrivateChatInfo(jsonObject);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPrivateChatSelf(privateChatInfo);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * 监听公聊回调
     */
    public void listenPublicChat(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("chat_message", new SocketCallback() {
            @Override
            public void call(Object... args) {
                //不允许聊天时不接收消息
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // Public and silenced-user chat build ChatMessage the same way and differ only
                    // in which listener method receives it.
                    final ChatMessage chatMessage = new ChatMessage(jsonObject, true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onPublicChatMessage(chatMessage);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG, e.getMessage());
                }
            }
        });
    }


    /**
     * 监听禁言用户聊天消息回调
     */
    public void listenSilenceUserChat(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("silence_user_chat_message", new SocketCallback() {
            @Override
            public void call(Object... args) {
                //不允许聊天时不接收消息
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    final ChatMessage chatMessage = new ChatMessage(jsonObject, true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onSilenceUserChatMessage(chatMessage);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * 监听禁言回调
     */
    public void listenBanChat(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("ban_chat", new SocketCallback() {
            @Override
            public void call(Object... args) {
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // getInt throws JSONException when mode is missing or not numeric; the
                    // exception is only printed and onBanChat is not called. Otherwise the mode
                    // value is passed through unchanged.
                    final int type = jsonObject.getInt("mode");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onBanChat(type);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 监听解禁回调
     */
    public void listenUnbanChat(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("unban_chat", new SocketCallback() {
            @Override
            public void call(Object... args) {
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // Same parsing as ban_chat; a missing or non-numeric mode means onUnBanChat is
                    // never called for that event.
                    final int type = jsonObject.getInt("mode");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onUnBanChat(type);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 监听封杀
     */
    public void listenBanDeleteChat(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter, final TemplateInfo templateInfo) {
        if (dwLiveListener == null || socketEmitter == null || templateInfo == null) {
            return;
        }
        socketEmitter.on("ban_delete_chat", new SocketCallback() {
            @Override
            public void call(Object... args) {
                if (!templateInfo.hasChat()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    // A payload without viewerId is skipped silently, without an exception or a
                    // listener call.
                    if (!jsonObject.has("viewerId")) return;
                    final String viewerId = jsonObject.getString("viewerId");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onBanDeleteChat(viewerId);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取自定义消息
     */
    public void listenCustomMessage(final DWLiveListener dwLiveListener, SocketEmitter socketEmitter) {
        // Unlike the other listeners, this one takes no TemplateInfo, so custom messages are
        // delivered even when chat is not allowed.
        if (dwLiveListener == null || socketEmitter == null) {
            return;
        }
        socketEmitter.on("custom_message", new SocketCallback() {

            @Override
            public void call(Object... args) {
                try {
                    // Only the message field of the payload is forwarded; a missing field raises
                    // JSONException, which is logged.
                    final String message = new JSONObject(args[0].toString()).getString("message");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dwLiveListener.onCustomMessage(message);
                        }
                    });
                } catch (JSONException e) {
                    ELog.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Identical to sendChatMessage except that it uses sendNoBuffer instead of emit. A null
     * listener is allowed, and a refused send is then simply not reported.
     */
    public void sendChatMessageNoBuffer(DWLiveListener dwLiveListener, SocketEmitter socketEmitter, TemplateInfo templateInfo, String message) {
        // A missing emitter or template aborts without any notice to the listener.
        if (socketEmitter == null || templateInfo == null) {
            return;
        }
        if (templateInfo.hasChat()) {
            socketEmitter.sendNoBuffer("chat_message", message);
        } else {
            if (dwLiveListener != null) {
                dwLiveListener.onInformation(NO_PERMISSION_MESSAGE);
            }
        }
    }

    /**
     * The message string is emitted as-is under chat_message; when the emitter is offline it is
     * dropped at that layer.
     */
    public void sendChatMessage(DWLiveListener dwLiveListener, SocketEmitter socketEmitter, TemplateInfo templateInfo, String message) {
        if (socketEmitter == null || templateInfo == null) {
            return;
        }
        if (templateInfo.hasChat()) {
            socketEmitter.emit("chat_message", message);
        } else {
            if (dwLiveListener != null) {
                dwLiveListener.onInformation(NO_PERMISSION_MESSAGE);
            }
        }
    }

    public void sendPrivateChat(DWLiveListener dwLiveListener, SocketEmitter socketEmitter,
                                                 TemplateInfo templateInfo, Viewer viewer,
                                                 String toUserId, String message) {
        // viewer is required here because the sender's id and name come from it.
        if (socketEmitter == null || templateInfo == null || viewer == null) {
            return;
        }
        if (templateInfo.hasChat()) {
            // The payload is built locally with the role fixed to student and the time from
            // TimeUtil.getCurrentTime(). It is then serialized with getPrivateChatJsonStr before
            // being emitted as private_chat.
            PrivateChatInfo privateChatInfo = new PrivateChatInfo();
            privateChatInfo.setFromUserId(viewer.getId()).setFromUserName(viewer.getName())
                    .setFromUserRole("student").setToUserId(toUserId)
                    .setMsg(message).setTime(TimeUtil.getCurrentTime());
            socketEmitter.emit("private_chat", privateChatInfo.getPrivateChatJsonStr());
        } else {
            if (dwLiveListener != null) {
                dwLiveListener.onInformation(NO_PERMISSION_MESSAGE);
            }
        }
    }
}
