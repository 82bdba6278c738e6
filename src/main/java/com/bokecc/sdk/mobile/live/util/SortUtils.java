/*
 * Sorts the objects of a JSON array by the string value of one key and returns the result
 * serialized as a JSON string. Elements that cannot be read as objects are logged and left out.
 * The input array is only read.
 */
package com.bokecc.sdk.mobile.live.util;

import com.bokecc.sdk.mobile.live.logging.ELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortUtils {

    public static String jsonArraySort(JSONArray jsonArray, String sortKey, boolean isAsc) {
        JSONArray sortArray = new JSONArray();
        final String key = sortKey;
        List<JSONObject> sortList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                sortList.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                ELog.e("SortUtils", "sort error");
            }
        }
        // Values are compared as strings, so "10" sorts before "9".
        Collections.sort(sortList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                //逆序
                String str1 = "";
                String str2 = "";
                // When a key is missing, the error is logged and "" is compared in place of
                // that value. Such objects stay in the result.
                try {
                    str1 = o1.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ELog.e("SortUtils", "sort error o1 = " + o1.toString() + "  o2 = " + o2.toString());
                }
                try {
                    str2 = o2.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ELog.e("SortUtils", "sort error o1 = " + o1.toString() + "  o2 = " + o2.toString());
                }
                // With isAsc true the string comparison is negated, giving descending order: for
                // "b" and "a", compareTo gives 1, negated to -1, so "b" comes first. With isAsc
                // false the order is ascending.
                return -(isAsc ? str1.compareTo(str2) : str2.compareTo(str1));
            }
        });
        for (int i = 0; i < sortList.size(); i++) {
            sortArray.put(sortList.get(i));
        }
        // Produces the compact JSON text of the sorted array; an empty input array gives "[]".
        return sortArray.toString();
    }
}
