/*
 * Holds a remote caller's package name, pid and uid. Below API 28 it uses a plain
 * RemoteUserInfoBase; otherwise it uses a subclass that also wraps the platform RemoteUserInfo.
 * equals and hashCode defer to that inner object, so two wrappers match exactly when their inner
 * identities do.
 */
package app.media;

import android.media.session.MediaSessionManager;
import android.os.Build;

public final class RemoteUserCompat {

    public RemoteUser impl;

    public RemoteUserCompat(String packageName, int pid, int uid) {
        if ( Build.VERSION.SDK_INT < 28 ) {
            impl = new RemoteUserInfoBase(packageName, pid, uid);
        } else {
            impl = new RemoteUserInfoApi28(packageName, pid, uid);
        }
    }

    public RemoteUserCompat(MediaSessionManager.RemoteUserInfo userInfo) {
        impl = new RemoteUserInfoApi28(userInfo);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) return true;
        if ( !( obj instanceof RemoteUserCompat ) ) return false;
        RemoteUserCompat r = (RemoteUserCompat) obj;
        return impl.equals( r.impl );
    }

}
