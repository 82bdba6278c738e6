// Stand-in for the vendor push SDK's AIDL callback interface (com.quaberel.sdk, not served): the binder a
// remote push service answers through.
package com.quaberel.sdk.aidl;

import android.os.IInterface;

public interface IAIDLCallback extends IInterface {
}
