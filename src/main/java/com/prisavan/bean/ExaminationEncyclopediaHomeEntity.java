/*
 * Process-wide static state: a cached JSONArray, a region id and name with defaults, and two
 * column ids that start as null.
 */
package com.prisavan.bean;

import org.json.JSONArray;

/**
 * 首页考试百科缓存Json等数据的实体类
 */
public class ExaminationEncyclopediaHomeEntity {

    public static JSONArray mJson;

    public static String mLevelId = "2831";       // 地区列表Id
    public static String mLevelName = "全国";       // 地区名

    public static String mColumnId1 = null;
    public static String mColumnId2 = null;
}
