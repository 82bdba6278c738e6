// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// Told of new messages; returning true keeps them from the listeners added after it.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
