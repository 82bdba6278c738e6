/*
 * Wraps an IBinder to make one fixed remote call, and adds a static helper that reads the host
 * app's label plus a set of integer device codes. invokeRemote writes an interface token, a
 * presence flag, the Intent and the callback binder into a Parcel, runs transaction code 1 on the
 * held binder, and rethrows any exception the remote side wrote into the reply.
 */
package com.quaberel.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.quaberel.sdk.aidl.IAIDLCallback;

/**
 * 常量
 */
public class CoreConsts {

    private IBinder binder;

    public CoreConsts(IBinder binder) {
        this.binder = binder;
    }

    public static String getAppLabel(Context mContext) {
        PackageManager packageManager;
        PackageInfo packageInfo = null;
        String app_label = "";
        try {
            // 获取应用程序管理器
            packageManager = mContext.getPackageManager();
            //根据包名信息，获取指定包名程序的信息
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // Any failure here, such as a missing resource for labelRes, is swallowed, so the
            // method returns the empty string rather than throwing.
            app_label = mContext.getResources().getString(packageInfo.applicationInfo.labelRes);

        } catch (Throwable e) {
        }
        return app_label;
    }

    public IBinder getBinder() {
        return binder;
    }

    public void invokeRemote(Intent pbi, IAIDLCallback pbc) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.getui.vendor.push.core.IAIDLInvoke");
            // The 1 tells the reader that a non-null Intent follows, so pbi must not be null.
            data.writeInt(1);
            pbi.writeToParcel(data, 0);
            data.writeStrongBinder(pbc != null ? pbc.asBinder() : null);

            binder.transact(1, data, reply, 0);

            // Rethrows an exception recorded by the remote side; the finally block still recycles
            // both parcels.
            reply.readException();

        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * NONE (-1) serves as the "not yet detected" value that DeviceDetector caches against.
     */
    public enum Device {
        NONE(-1), SMARTISAN(0), //锤子
        HISENSE(1), // 海信
        SONY(2);     // 索尼

        private Device(int code) {
            this.code = code;
        }

        public int code;
    }

}
