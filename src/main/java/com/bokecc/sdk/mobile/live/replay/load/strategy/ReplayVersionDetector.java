/*
 * Decides whether a local replay cache uses the newer layout by reading a version field from a
 * JSON file in its root directory. Every failure path falls back to V1: an empty path, a missing
 * or empty file, bad JSON, or an absent or non-numeric version.
 */
package com.bokecc.sdk.mobile.live.replay.load.strategy;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 回放本地缓存版本检测器。
 *
 * 读取 {cacheRoot}/version.json -> { "version": "1.0" }，version >= 1.0 则为 V2。
 */
public class ReplayVersionDetector {

    public static final int VERSION_V1 = 1;
    public static final int VERSION_V2 = 2;
    private static final float MIN_VERSION = 1.0f;

    public static int detectVersion(String cacheRoot) {
        if (TextUtils.isEmpty(cacheRoot)) {
            return VERSION_V1;
        }
        File versionFile = new File(cacheRoot + File.separator + "version.json");
        if (!versionFile.exists() || versionFile.length() <= 0) {
            return VERSION_V1;
        }
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(versionFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The lines are joined without separators, which JSON tolerates. optString returns an
            // empty string when the key is missing, and that case falls through to V1.
            JSONObject json = new JSONObject(sb.toString());
            String version = json.optString("version");
            if (!TextUtils.isEmpty(version)) {
                // Examples: "1.0" and "2" give V2, "0.9" falls through to V1, and "abc" throws
                // NumberFormatException, which is caught below and also gives V1.
                float v = Float.parseFloat(version);
                if (v >= MIN_VERSION) {
                    return VERSION_V2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped stream, so the later close on fis has
            // nothing left to release.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return VERSION_V1;
    }
}
