/*
 * Copies the resultStatus, result and memo entries of a raw payment-result map into fields and
 * prints them in a fixed format.
 */
package app.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付结果
 */
public class PayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {

        if (rawResult == null) {
            // A null map leaves all three fields null.
            return;
        }

        // Keys are matched exactly and case-sensitively, and any other key is ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }
}
