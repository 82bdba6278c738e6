/*
 * Adds the platform MediaSessionManager.RemoteUserInfo to the base identity, either built from the
 * three values or kept as given. Equality and hashing are inherited, so they use only the base
 * fields.
 */
package app.media;

import android.media.session.MediaSessionManager;

public final class RemoteUserInfoApi28 extends RemoteUserInfoBase {

    public final MediaSessionManager.RemoteUserInfo userInfo;

    public RemoteUserInfoApi28(String packageName, int pid, int uid) {
        super( packageName, pid, uid );
        userInfo = new MediaSessionManager.RemoteUserInfo( packageName, pid, uid );
    }

    public RemoteUserInfoApi28(MediaSessionManager.RemoteUserInfo userInfo) {
        super( userInfo.getPackageName(), userInfo.getPid(), userInfo.getUid() );
        this.userInfo = userInfo;
    }

}
