/*
 * Source of the current session, delivered as an Rx observable for a given Context.
 */
package app;

import android.content.Context;

import session.SessionInfo;

import rx.Observable;

public interface SessionSource {
    Observable<SessionInfo> fetchSession(Context context);
}
