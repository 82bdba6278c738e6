/*
 * Models one course together with its purchasable packages and the current package selection.
 * getCoursePackages groups the package list into at most two buckets keyed by getKey. It caches
 * display labels in map and the matching Classes in coursePackages, keeping both in the same
 * order. mCheckedIds records, per bucket key, positions into those bucket lists, and the selection
 * readers turn these positions back into Classes, a summary text, a price total or per-bucket
 * clones. Because only getCoursePackages fills coursePackages, it must run before any method that
 * resolves checked positions, and before putCheckedIds is called with a Classes argument.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Course implements Serializable, Cloneable {
    private static final long serialVersionUID = 1932680242767624249L;
    private int courseId;
    private String coursename;
    private String title, id, token, price, studyTime, remainderTime, courseName;
    private int type;
    private String agreementId, accuracy;
    private String isvideo, cover, shorttitle, isyearsquestion, cid, coursetitle,
            commodity_cover,
            commodityTitle,
            buyType,
            validity,
            curState,
            state,
            ctname,
            endTime;
    private int isStudyDayExam,
            isStudyLiveYx,
            isSignIn;
    // 题库数量
    private int totalquestionnumber;
    // 刷题时间
    private String shuatitime;
    private int shuaticount;
    private int wastetime;
    private String categoryid;
    private int wrongcount;
    private String courseType;
    private String courseAttribute;      //属性-智能刷题、高清视频

    /**
     * Starts as an empty list, so getCoursePackages builds two empty maps unless setPackages
     * supplied content; setting it to null makes getCoursePackages return null.
     */
    private List<Classes> packages = new ArrayList<>();
    /**
     * Maps each bucket key to its display labels and is built once by getCoursePackages. Once
     * non-null it is returned as is, so later changes to packages are not reflected.
     */
    private LinkedHashMap<String, List<String>> map;
    /**
     * Has the same keys as map. The Classes at index i of a bucket is the one whose label is at
     * index i in map, which is what lets checked positions address both.
     */
    private LinkedHashMap<String, List<Classes>> coursePackages;
    /**
     * Maps each bucket key to the selected positions within that bucket's coursePackages list.
     * putCheckedIds creates it lazily, and as a HashMap its key order is unspecified.
     */
    private Map<String, long[]> mCheckedIds;

    /**
     * Equality compares only courseId, and hashCode uses courseId as well.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof Course && ((Course) o).courseId == courseId)
            return true;
        else
            return false;
    }


    /**
     * Translates the buyType code into a Chinese order label. TextUtils.equals accepts a null
     * buyType, which matches no code and yields the unknown-type label.
     */
    public String getBuyTypeName() {
        if (TextUtils.equals(buyType, "buypackage"))
            return "购买套餐";
        else if (TextUtils.equals(buyType, "buytime"))
            return "购买学时";
        else if (TextUtils.equals(buyType, "changecourse"))
            return "更换课程";
        else if (TextUtils.equals(buyType, "goldmember"))
            return "购买白金会员";
        else if (TextUtils.equals(buyType, "blackcard"))
            return "购买黑卡会员";
        else if (TextUtils.equals(buyType, "senior"))
            return "购买高级会员";
        else if (TextUtils.equals(buyType, "open"))
            return "购买课程";
        else if (TextUtils.equals(buyType, "update"))
            return "升级课程";
        else return "未知的订单类型";
    }

    /**
     * Gives an empty array only while no selection map exists. After any put, an unknown tag
     * returns null from the map, so callers must handle both empty and null.
     */
    public long[] getCheckedIds(String tag) {
        if (mCheckedIds == null)
            return new long[0];
        return mCheckedIds.get(tag);
    }

    /**
     * Builds the two bucket maps on first use and returns the label map; later calls return the
     * cached labels without looking at packages again.
     */
    public LinkedHashMap<String, List<String>> getCoursePackages() {
        if (map != null)
            return map;

        // With packages null nothing is cached, so a later call made after setPackages can still
        // build the buckets.
        if (this.getPackages() == null)
            return map;

        // Both maps are created together and filled in one pass, which keeps their key order and
        // list positions aligned.
        map = new LinkedHashMap<>();
        coursePackages = new LinkedHashMap<>();
        // 生成
        for (Classes aclass : this.getPackages()) {
            // Every attribution other than "智能刷题", null included, lands in "高清视频", so there are at
            // most two buckets.
            String key = getKey(aclass.getAttribution());
            List<String> list;
            List<Classes> temps;
            if (map.containsKey(key)) {
                list = map.get(key);
                temps = coursePackages.get(key);
            } else {
                list = new ArrayList<>();
                temps = new ArrayList<>();

                map.put(key, list);
                coursePackages.put(key, temps);
            }
            temps.add(aclass);
            // The int cast truncates the price, so a package titled A at 99.9 gets the label
            // "A（￥99）" with full-width parentheses.
            list.add(String.format("%s（￥%s）", aclass.getTitle(), (int) aclass.getPrice()));
        }
        return map;
    }

    /**
     * Returns zero if no checked ids were ever put.
     */
    public int getSelectedCount() {
        if (mCheckedIds == null)
            return 0;
        // Only the bucket named by courseAttribute counts. With a null or unmatched attribute the
        // lookup gives null and the count is zero.
        long[] ids = mCheckedIds.get(getCourseAttribute());
        int num = 0;
        if (ids != null) {
            num += ids.length;
        }
        return num;
    }

    /**
     * Returns one shallow clone per bucket that has at least one checked position, each with
     * courseAttribute set to that bucket key. For {"智能刷题": [0, 2], "高清视频": []} the result is a
     * single clone for "智能刷题". The clones share the selection map and package structures with this
     * course.
     */
    public List<Course> getSelectedCourse() {
        List<Course> courses = new ArrayList<>();
        if (mCheckedIds != null) {
            for (String key : mCheckedIds.keySet()) {
                long[] ids = mCheckedIds.get(key);
                if (ids == null || ids.length == 0)
                    continue;
                Course temp = this.clone();
                temp.setCourseAttribute(key);
                courses.add(temp);
            }
        }
        return courses;
    }

    public Classes getSelectedPackage(String key, int position) {
        if (coursePackages == null)
            return null;
        List<Classes> packages = coursePackages.get(key);
        if (packages == null)
            return null;
        // position indexes the whole bucket, not the selection, and List.get throws when it falls
        // outside the bucket.
        return packages.get(position);
    }

    /**
     * Resolves the checked positions for the current courseAttribute into Classes objects. When
     * the key has an id array, its coursePackages bucket must exist.
     */
    public List<Classes> getSelectedPackageByType() {
        List<Classes> packages = new ArrayList<>();
        if (TextUtils.isEmpty(getCourseAttribute()))
            return packages;

        if (mCheckedIds != null) {
            long[] checkedIds = mCheckedIds.get(getCourseAttribute());
            if (checkedIds != null)
            for (long i : checkedIds) {
                // Positions come back in the order stored in the array, each narrowed from long to
                // int.
                packages.add(coursePackages.get(getCourseAttribute()).get((int) i));
            }
        }

        return packages;
    }

    /**
     * Lists the checked packages of "智能刷题" first, then those of "高清视频", as "title(￥price)" items
     * joined by commas after one "已选：" prefix. A at 50.5 and B at 30 give "已选：A(￥50),B(￥30)".
     * Returns null when nothing is checked or when no selection was ever put.
     */
    public String getSelectedPackages() {
        if (mCheckedIds == null) return null;
        long[] ids = mCheckedIds.get("智能刷题");
        StringBuilder builder = new StringBuilder();
        if (ids != null && ids.length > 0) {
            builder.append("已选：");
            String key = "智能刷题";
            List<Classes> aclasses = coursePackages.get(key);
            for (long i : ids) {
                Classes aclass = aclasses.get((int) i);
                builder.append(String.format("%s(￥%s)", aclass.getTitle(), (int) aclass.getPrice()));
                builder.append(",");
            }
        }

        ids = mCheckedIds.get("高清视频");
        if (ids != null && ids.length > 0) {
            // The prefix is added here only if the first bucket contributed nothing, so it appears
            // once.
            if (builder.length() == 0)
                builder.append("已选：");

            String key = "高清视频";
            List<Classes> aclasses = coursePackages.get(key);
            for (long i : ids) {
                Classes aclass = aclasses.get((int) i);
                builder.append(String.format("%s(￥%s)", aclass.getTitle(), (int) aclass.getPrice()));
                builder.append(",");
            }
        }
        // A non-empty builder always ends with the comma appended after the last item, and this
        // drops it.
        if (builder.length() > 0)
            return builder.substring(0, builder.length() - 1);
        return null;
    }

    /**
     * 获取课程已选套餐统计价格
     *
     * @return
     */
    public double getSelectedPrice() {
        // Sums the untruncated double prices of the checked packages in the two fixed buckets. A
        // at 50.5 and B at 30 total 80.5, while their labels show 50 and 30. Any other key in
        // mCheckedIds is ignored.
        double price = 0;
        if (mCheckedIds != null) {
            long[] ids = mCheckedIds.get("智能刷题");
            if (ids != null && ids.length > 0) {
                String key = "智能刷题";
                List<Classes> aclasses = coursePackages.get(key);
                for (long i : ids) {
                    price += aclasses.get((int) i).getPrice();
                }
            }

            ids = mCheckedIds.get("高清视频");
            if (ids != null && ids.length > 0) {
                String key = "高清视频";
                List<Classes> aclasses = coursePackages.get(key);
                for (long i : ids) {
                    price += aclasses.get((int) i).getPrice();
                }
            }
        }
        return price;
    }

    /**
     * Replaces the whole selection for key. A null or empty array makes that bucket count as
     * unselected in getSelectedCourse.
     */
    public void putCheckedIds(String key, long[] ids) {
        if (mCheckedIds == null) mCheckedIds = new HashMap<>();
        mCheckedIds.put(key, ids);
    }

    @Override
    public Course clone() {
        try {
            // Object.clone copies field references only, so the clone shares packages, both bucket
            // maps and, if it already exists, mCheckedIds with this course. The catch cannot run
            // because the class implements Cloneable.
            return (Course) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * position indexes the selected packages of the current courseAttribute, not the bucket: with
     * checked positions [3, 5], position 1 gives the bucket's item 5. A position at or past the
     * selection count returns null.
     */
    public Classes getSelectedPackage(int position) {
        if (coursePackages == null)
            return null;
        int length = 0;
        List<Classes> packageByType = getSelectedPackageByType();
        if (packageByType != null) {
            length = packageByType.size();
        }
        if (position > (length - 1))
            return null;

        return packageByType.get(position);
    }

    /**
     * Makes the given package the single selection of its bucket, replacing any earlier positions.
     * coursePackages must already have been built by getCoursePackages.
     */
    public void putCheckedIds(String key, Classes classes) {
        if (mCheckedIds == null) mCheckedIds = new HashMap<>();

        List<Classes> classeses = coursePackages.get(key);
        if (classeses == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < classeses.size(); i++) {
            // Matches by reference, so an equal but distinct Classes instance is not found.
            if (classeses.get(i) == classes) {
                index = i;
                break;
            }
        }
        // A missing bucket or an unmatched package leaves the previous selection for key
        // untouched, though the selection map may have just been created.
        if (index == -1) {
            return;
        }
        mCheckedIds.put(key, new long[]{index});
    }

    public static String getKey(String attribution) {
        return TextUtils.equals(attribution, "智能刷题") ? "智能刷题" : "高清视频";
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getAgreementId() {
        return agreementId;
    }

    public String getBuyType() {
        return buyType;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getCid() {
        return cid;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public String getCommodity_cover() {
        return commodity_cover;
    }

    public String getCourseAttribute() {
        return courseAttribute;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseType() {
        if (this.courseType == null) {
            return "";
        }
        return this.courseType;
    }

    /**
     * 获取课程类型
     *
     * @return courseType
     */
    public String getCourseTypeForChinese() {
        String text = "";
        if (TextUtils.isEmpty(this.courseType))
            return text;
        // courseType must hold a decimal integer. Integer.parseInt throws NumberFormatException
        // for other non-empty text, and codes without a case, such as 3, yield an empty string.
        switch (Integer.parseInt(this.courseType)) {
            case 1:
                text = "零基础通关班";
                break;
            case 2:
                text = "VIP签约取证班";
                break;
            case 4:
                text = "基础特训班";
                break;
            case 5:
                text = "考前串讲班";
                break;
            case 6:
                text = "无忧退费班";
                break;
            case 7:
                text = "直播课程";
                break;
            case 8:
                text = "考点精讲班";
                break;
            case 9:
                text = "习题精讲班";
                break;
            default:
                break;
        }
        return text;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public String getCover() {
        return cover;
    }

    public String getCtname() {
        return ctname;
    }

    public String getCurState() {
        return curState;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public int getIsSignIn() {
        return isSignIn;
    }

    public int getIsStudyDayExam() {
        return isStudyDayExam;
    }

    public int getIsStudyLiveYx() {
        return isStudyLiveYx;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public String getIsyearsquestion() {
        return isyearsquestion;
    }

    /**
     * Returns the stored list itself, so edits through it change packages but not the labels
     * already cached by getCoursePackages.
     */
    public List<Classes> getPackages() {
        return packages;
    }

    public String getPrice() {
        return price;
    }

    public String getRemainderTime() {
        return remainderTime;
    }

    public String getShorttitle() {
        return shorttitle;
    }

    public int getShuaticount() {
        return shuaticount;
    }

    public String getShuatitime() {
        return shuatitime;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public int getTotalquestionnumber() {
        return totalquestionnumber;
    }

    public int getType() {
        return type;
    }

    public String getValidity() {
        return validity;
    }

    public int getWastetime() {
        return wastetime;
    }

    public int getWrongcount() {
        return wrongcount;
    }

    /**
     * Based on courseId, matching the courseId-based equals above.
     */
    @Override
    public int hashCode() {
        return courseId;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCommodityTitle(String commodityTitle) {
        this.commodityTitle = commodityTitle;
    }

    public void setCommodity_cover(String commodity_cover) {
        this.commodity_cover = commodity_cover;
    }

    /**
     * The value chooses the bucket that getSelectedCount, getSelectedPackageByType and
     * getSelectedPackage(int) read, so it must equal a getKey result to match a bucket.
     */
    public void setCourseAttribute(String courseAttribute) {
        this.courseAttribute = courseAttribute;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public void setCurState(String curState) {
        this.curState = curState;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsSignIn(int isSignIn) {
        this.isSignIn = isSignIn;
    }

    public void setIsStudyDayExam(int isStudyDayExam) {
        this.isStudyDayExam = isStudyDayExam;
    }

    public void setIsStudyLiveYx(int isStudyLiveYx) {
        this.isStudyLiveYx = isStudyLiveYx;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public void setIsyearsquestion(String isyearsquestion) {
        this.isyearsquestion = isyearsquestion;
    }

    /**
     * Does not reset the cached bucket maps, so a course whose getCoursePackages already ran keeps
     * its old buckets.
     */
    public void setPackages(List<Classes> packages) {
        this.packages = packages;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRemainderTime(String remainderTime) {
        this.remainderTime = remainderTime;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }

    public void setShuaticount(int shuaticount) {
        this.shuaticount = shuaticount;
    }

    public void setShuatitime(String shuatitime) {
        this.shuatitime = shuatitime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotalquestionnumber(int totalquestionnumber) {
        this.totalquestionnumber = totalquestionnumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setWastetime(int wastetime) {
        this.wastetime = wastetime;
    }

    public void setWrongcount(int wrongcount) {
        this.wrongcount = wrongcount;
    }


    /** The course's state as the course list gives it ("过期" once expired). */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
