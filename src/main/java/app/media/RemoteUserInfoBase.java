/*
 * A value object for a caller's package name, pid and uid, compared by value.
 */
package app.media;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public class RemoteUserInfoBase implements RemoteUser {

    public String packageName;

    public int pid;
    public int uid;

    public RemoteUserInfoBase(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash( packageName, uid );
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) return true;
        if ( !( obj instanceof RemoteUserInfoBase ) ) return false;
        RemoteUserInfoBase r = (RemoteUserInfoBase) obj;
        // The pid counts only when both sides are non-negative. With pid -1 on one side, the same
        // package and uid are enough, which is why hashCode leaves pid out.
        if ( pid >= 0 && r.pid >= 0 ) {
            return TextUtils.equals( packageName, r.packageName ) && pid == r.pid && uid == r.uid;
        } else {
            return TextUtils.equals( packageName, r.packageName ) && uid == r.uid;
        }
    }
    
}
