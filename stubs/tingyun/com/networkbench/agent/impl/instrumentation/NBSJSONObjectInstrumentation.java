// Stand-in for the Tingyun APM agent (com.networkbench, not served): its instrumented JSON parse, which
// parses the text as org.json does (the timing it would add is analytics and is left out).
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
