/*
 * Turns a WebView URL that starts with the geshuanalytics prefix into a call on GsManager, so page
 * scripts can record events and profiles. The text after the prefix is parsed as JSON holding a
 * functionName and an arguments array. The first argument is the event name or the profile object,
 * and the optional second argument is a properties object.
 */
package com.getui.gs.sdk.a;

import android.webkit.WebView;

import com.getui.gs.sdk.GsManager;
import com.getui.gs.sdk.b.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridgeHandler {
    public static boolean handleUrl(WebView view, String url) {
        try {
            // A null url throws here and ends in the catch, which returns false.
            if (url.toString().startsWith("geshuanalytics")) {
                // Drops 15 characters: the 14-letter prefix plus one separator, so the JSON must
                // begin right after that separator.
                String jsonObjStr = url.substring(15);
                JSONObject jsonObj = new JSONObject(jsonObjStr);

                String functionName = jsonObj.getString("functionName");
                JSONArray arguments = jsonObj.getJSONArray("arguments");

                JSONObject arg2 = new JSONObject();
                // Only the event functions read a second argument; if it is missing or not a JSON
                // object, arg2 becomes null and the one-argument GsManager overload is used.
                if (!functionName.equals("setProfile")) {
                    try {
                        arg2 = (JSONObject) arguments.get(1);
                    } catch (Exception e) {
                        arg2 = null;
                    }
                }

                if (functionName.equals("onEventWithProperties")) {
                    if (arg2 == null) {
                        GsManager.getInstance().onEvent(arguments.get(0).toString());
                    } else {
                        GsManager.getInstance().onEvent(arguments.get(0).toString(), arg2);
                    }
                } else if (functionName.equals("onEventWithPropertiesBegin")) {
                    if (arg2 == null) {
                        GsManager.getInstance().onBeginEvent(arguments.get(0).toString());
                    } else {
                        GsManager.getInstance().onBeginEvent(arguments.get(0).toString(), arg2);
                    }
                } else if (functionName.equals("onEventWithPropertiesEnd")) {
                    if (arg2 == null) {
                        GsManager.getInstance().onEndEvent(arguments.get(0).toString());
                    } else {
                        GsManager.getInstance().onEndEvent(arguments.get(0).toString(), arg2);
                    }
                } else if (functionName.equals("setProfile")) {
                    GsManager.getInstance().setProfile((JSONObject) arguments.get(0));
                }
                // True means the URL was consumed, even when functionName matches none of the
                // cases above.
                return true;
            }
        } catch (Exception e) {
            // Bad JSON or a missing key is logged, and the URL is reported as not handled.
            SdkLogger.log(e);
        }
        return false;
    }
}
