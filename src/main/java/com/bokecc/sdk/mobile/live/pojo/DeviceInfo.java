/*
 * Produces three device descriptors (an encoded device id, a phone-info string and a user-agent
 * string), each Base64-encoded with the URL-safe alphabet and cached in a field after it is first
 * built. getPhoneInfo depends on getAndroidId, because it reads the raw id that only that method
 * stores. Failures are caught and printed; for the id and the phone info a failure leaves the
 * field null, so a later call tries again.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.bokecc.common.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * DeviceInfo
 */
public class DeviceInfo {
    
    // 设备唯一标识
    private String androidId;
    /**
     * Cached result of getAndroidId; null means not yet built, and the empty string means the raw
     * id was empty.
     */
    private String encodeAndroidId;

    // 设备相关信息
    private String phoneInfo;

    // 平台相关信息
    private String userAgent;

    /**
     * 获取Base64编码后的设备Id
     *
     * @return Base64编码后的设备Id
     */
    public String getAndroidId() {
        if (encodeAndroidId == null) {
            try {
                // If the id lookup returns null, getBytes throws, the catch swallows it and
                // encodeAndroidId stays null.
                androidId = Tools.getAndroidID();
                // Android Base64 without NO_WRAP ends its output with a newline, which the trim on
                // the next line removes.
                byte[] encodeDrawer = Base64.encode(androidId.getBytes("UTF-8"), Base64.URL_SAFE);
                // An empty raw id yields "" rather than the encoding of zero bytes.
                encodeAndroidId = TextUtils.isEmpty(androidId) ? "" : new String(encodeDrawer).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return encodeAndroidId;
    }

    /**
     * Builds "sv=<version>;pm=<model>;ss=<w>*<h>;did=<id>;" and Base64-encodes it, e.g.
     * "ss=1080*1920". The did value is the raw androidId field, which only getAndroidId fills, so
     * it is called first.
     */
    public String getPhoneInfo() {
        if (phoneInfo == null) {
            try {
                getAndroidId();
                String phoneVersion = "";
                try {
                    // URL-encoding keeps spaces and the ';' and '=' separators out of the values
                    // (a space becomes '+'); if encoding fails the empty string is used.
                    phoneVersion = URLEncoder.encode(Tools.getSystemVersion(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String phoneModel = "";
                try {
                    phoneModel = URLEncoder.encode(Tools.getPhoneModel(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int width = Tools.getScreenWidth();
                int height = Tools.getScreenHeight();
                String screenSize = width + "*" + height;
                StringBuilder phoneInfoSB = new StringBuilder();
                phoneInfoSB.append("sv=").append(phoneVersion).append(";")
                        .append("pm=").append(phoneModel).append(";")
                        .append("ss=").append(screenSize).append(";")
                        .append("did=").append(androidId).append(";");
                // getBytes() here uses the platform default charset, unlike the UTF-8 used by the
                // other two getters.
                byte[] encodeDrawer = Base64.encode(phoneInfoSB.toString().getBytes(), Base64.URL_SAFE);
                phoneInfo = new String(encodeDrawer).trim();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return phoneInfo;
    }

    public String getUserAgent() {
        if (userAgent == null) {
            try {
                // Reads the VM name and version from system properties and the release,
                // manufacturer and build id from Build.
                userAgent = String.format("%s/%s (Linux; Android %s; %s Build/%s)", System.getProperty("java.vm.name"), System.getProperty("java.vm.version"), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID);
                byte[] encodeDrawer = Base64.encode(userAgent.getBytes("UTF-8"), Base64.URL_SAFE);
                // The field is overwritten with its encoded form; had encoding thrown, the plain
                // string would stay cached, since the field is no longer null.
                userAgent = new String(encodeDrawer).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userAgent;
    }
}
