package app.util;

import android.content.Context;

public class CommonParams {

    /** 设备唯一标识 */
    public static String getUuid(Context context) {
        return ApiParams.getDeviceId(context);
    }
}
