/*
 * Represents one row of a course catalog tree and turns server JSON into flat lists of such rows,
 * already in display order. Each static builder walks the nested JSON arrays depth first and
 * appends a parent row before its children. Rows are linked only by string ids: a child id is its
 * parent id plus "_" and its index, and top-level rows use "-1" as pId. Builders also precompute
 * drawing flags (first, last, upper and lower connector lines, a 1-based index) and attach a bean
 * as payload. The builders never touch the parent and children fields that isParentExpand,
 * setExpand, isLeaf and getLevel read.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the id type and B the payload type; every JSON builder below uses String ids built from
 * array indexes.
 */
public class Node<T, B> {
    /**
     * Icon values for the expanded and collapsed states, with -1 meaning none has been set.
     */
    public int iconExpand = -1;
    public int iconNoExpand = -1;
    /**
     * Set only through setParent; a null parent makes the node a root at level 0 and makes
     * isParentExpand return false.
     */
    private Node parent;
    /**
     * Starts as an empty list, so isLeaf and the collapse cascade in setExpand work on a new node
     * without a null check.
     */
    private List<Node> children = new ArrayList<>();
    private boolean isExpand = false;
    private int icon = -1;
    //任意类型ID
    private T id;
    //任意类型父ID
    private T pId;
    private int level;
    private String name;
    /**
     * Module type string, copied down from the parent node by the list builders so every row in a
     * subtree carries the type of the module it was loaded for.
     */
    private String moduletype;
    public boolean isNewAdd = true;
    // 标识[目录呈获取]是都最后的一项
    private boolean isLastOne = false;
    // 标识[目录呈获取]是否第一项
    private boolean isFirstOne = false;
    // 标识[目录呈获取]是否展示最后的下划线
    private boolean isShowOnLine = false;
    // 标识[目录呈获取]是否展示上部划线
    private boolean isShowUpLine = false;
    // 标识[目录呈获取]是否展示下部划线
    private boolean isShowLine = false;
    /**
     * 1-based position shown beside a row; builders set it to index + 1, and it stays 0 on rows
     * they do not number.
     */
    private int nodeIndex = 0;
    /**
     * Raw date text as received; getStartDate and getEndDate strip ".0" from it on the way out.
     */
    private String startDate;
    private String endDate;
    /**
     * Payload built by the builders: MyCourseDetails, MyCourseListBean, MyCourseListBean.ListBean
     * or MyCourseZy.Videomodulelist depending on the builder, and null for the heading rows of
     * jsonData and jsonVideoPlayData.
     */
    public B bean;
    /**
     * 判断父节点是否处于展开状态
     * @return
     */
    public boolean isParentExpand() {
        // Only the direct parent is checked; a collapsed grandparent makes this false only if
        // setExpand(false) has cascaded down to this node's parent.
        if (parent == null)
            return false;
        return parent.isExpand();
    }

    /**还供的 调取接口的数据的处理*/
    // 我的课程二级 列表展示的数据组织
    public static List<Node>  jsonTwoLevelDatas(Node<String, ?> pNode, JSONObject obj){
        // Builds one row per entry of obj's "list" array, each deserialized with Gson into
        // MyCourseListBean. Ids extend the parent id, so parent "2" yields "2_0", "2_1", and so
        // on, and only the final entry is flagged lastOne. A missing or empty "list" gives an
        // empty result.
        List<Node> list = new ArrayList<>();
        JSONArray tArray = obj.optJSONArray("list");
        if(tArray != null && tArray.length() > 0){
            for(int u = 0; u < tArray.length(); u ++){
                JSONObject itemObj = tArray.optJSONObject(u);
                MyCourseListBean oneBean = new Gson().fromJson(itemObj.toString(),MyCourseListBean.class);

                Node<String, MyCourseListBean> oneNode = new Node<>(pNode.getId()
                        + "_" + u ,pNode.getId(), itemObj.optString("title"), oneBean);
                if(u == tArray.length() - 1){
                    oneNode.setLastOne(true);
                }
                list.add(oneNode);
            }
        }
        return list;
    }
    // 返回的数据组织
    public static List<Node>  jsonData(int tGrade, JSONArray tArray){
        // Flattens a catalog array into rows for a tree of depth tGrade, which must be 1, 2 or 3;
        // any other value returns an empty list. tArray must be non-null because its length is
        // read first, and an empty array also returns an empty list.
        List<Node> list = new ArrayList<>();
        if(tArray.length() > 0){
            if(tGrade == 1){
                /**-------------------------------只有一级标题--------------------------------*/
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject itemObj = tArray.optJSONObject(u);
                    // 一级数据
                    Node node = new Node("" + u, "-1", itemObj.optString("title"), new Gson().fromJson(itemObj.toString(), MyCourseDetails.class));
                    if (u == tArray.length() - 1) {
                        node.setLastOne(true);
                    }
                    list.add(node);
                }
            } else if(tGrade == 2){
                /**-------------------------------一级标题 + 二级标题--------------------------------*/
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject pObj = tArray.optJSONObject(u);
                    // 二级父 数据
                    Node<String, MyCourseDetails> pNode = new Node<>(u + "" ,"-1", pObj.optString("one"), null);
                    if(u == tArray.length() - 1){
                        pNode.setLastOne(true);
                    }

                    // 添加二级父 数据
                    list.add(pNode);
                    // 二级子列表的数据
                    JSONArray tArrays = pObj.optJSONArray("onelist");
                    // A heading with a missing or empty "onelist" is still added, just with no
                    // rows after it.
                    if(tArrays != null && tArrays.length() > 0){
                        for(int i = 0; i < tArrays.length(); i ++){
                            JSONObject itemObj = tArrays.optJSONObject(i);
                            // The id joins the heading and item indexes, so item 1 under heading 0
                            // is "0_1".
                            Node<String, MyCourseDetails> itemNode = new Node<>(u + "_" + i ,pNode.getId(), itemObj.optString("title"),
                                    new Gson().fromJson(itemObj.toString(), MyCourseDetails.class));
                            if(i == tArrays.length() - 1){
                                itemNode.setLastOne(true);
                            }

                            // 判断是否需要画下部的线(0的情况上面已经显示过)
                            if(tArrays.length() != 1){
                                // Connector rule for n > 1 items: the first gets only the upper
                                // line, the last only the lower line and middle ones both; with n
                                // = 3 that gives up, up+on, on. A lone item keeps both flags
                                // false.
                                if(i == 0){
                                    itemNode.setShowUpLine(true);
                                } else if(i == tArrays.length() - 1){
                                    itemNode.setShowOnLine(true);
                                } else {
                                    itemNode.setShowUpLine(true);
                                    itemNode.setShowOnLine(true);
                                }
                            }
                            list.add(itemNode);
                        }
                    }
                }

            } else if(tGrade == 3){
                /**-------------------------------一级标题 + 二级标题 + 三级标题--------------------------------*/
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject pObj = tArray.optJSONObject(u);
                    // 一级父 数据
                    Node<String, MyCourseDetails> pNode = new Node<>(u + "" ,"-1", pObj.optString("one"), null);
                    if(u == tArray.length() - 1){
                        pNode.setLastOne(true);
                    }

                    // 添加一级父 数据
                    list.add(pNode);

                    // 二级子列表的数据
                    JSONArray tArrays = pObj.optJSONArray("onelist");

                    if(tArrays != null && tArrays.length() > 0){
                        for(int i = 0; i < tArrays.length(); i ++){
                            JSONObject itemObj = tArrays.optJSONObject(i);
                            // 二级数据
                            Node<String, MyCourseDetails> itemNode = new Node<>(u + "_" + i ,pNode.getId(), itemObj.optString("two"), null);
                            if(i == tArrays.length() - 1){
                                itemNode.setLastOne(true);
                            }

                            // 判断是否需要画下部的线(0的情况上面已经显示过)
                            if(tArrays.length() != 1){
                                if(i == 0){
                                    itemNode.setShowUpLine(true);
                                } else if(i == tArrays.length() - 1){
                                    itemNode.setShowOnLine(true);
                                } else {
                                    itemNode.setShowUpLine(true);
                                    itemNode.setShowOnLine(true);
                                }
                            }
                            // 添加二级 数据
                            list.add(itemNode);

                            // Third-level items come from "twolist" inside each second-level entry
                            // and are appended right after their second-level row.
                            JSONArray tThreeArrays = itemObj.optJSONArray("twolist");
                            if(tThreeArrays != null && tThreeArrays.length() > 0){
                                for(int m = 0; m < tThreeArrays.length(); m ++){
                                    JSONObject itemThreeObj = tThreeArrays.optJSONObject(m);
                                    // 三级数据
                                    Node<String, MyCourseDetails> itemThreeNode = new Node<>(u + "_" + i + "_" + m ,itemNode.getId(),
                                            itemThreeObj.optString("title"), new Gson().fromJson(itemThreeObj.toString(), MyCourseDetails.class));
                                    // The check ignores u, so within each heading only the last
                                    // leaf of its last second-level group is flagged; with 2
                                    // groups of 3 leaves under heading 0, only "0_1_2" gets it.
                                    if(i == tArrays.length() - 1 && m == tThreeArrays.length() - 1){
                                        itemThreeNode.setLastOne(true);
                                    }

                                    // 判断二级是否需要画线
                                    if(tArrays.length() != 1){
                                        // 是二级最后一项的看则不画,反之画
                                        if(i == tArrays.length() - 1){
                                            // showLine draws a continuing line beside leaves whose
                                            // second-level group has a later sibling and is off
                                            // under the last group. With a single group the branch
                                            // is skipped and the flag keeps its default false.
                                            itemThreeNode.setShowLine(false);
                                        } else {
                                            itemThreeNode.setShowLine(true);
                                        }
                                    }
                                    list.add(itemThreeNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        return list;
    }
    // 正在播放的视频单独处理(使其显示不一样) / 据vid判断
    public static List<Node>  jsonVideoPlayData(String tVid, int tGrade, JSONArray tArray){
        // Same rows, ids and flags as jsonData, except that each item bean whose vid equals tVid
        // is marked as playing. TextUtils.equals treats two nulls as equal, so a null tVid also
        // marks items whose vid is null. Heading rows have null beans and are never marked.
        List<Node> list = new ArrayList<>();
        if(tArray.length() > 0){
            if(tGrade == 1){
                /**-------------------------------只有一级标题--------------------------------*/
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject itemObj = tArray.optJSONObject(u);
                    // 一级数据
                    MyCourseDetails bean = new Gson().fromJson(itemObj.toString(), MyCourseDetails.class);

                    if(TextUtils.equals(tVid, bean.getVid())){
                        bean.setPlay(true);
                    }

                    Node node = new Node("" + u, "-1", itemObj.optString("title"), bean);
                    if (u == tArray.length() - 1) {
                        node.setLastOne(true);
                    }
                    list.add(node);
                }
            } else if(tGrade == 2){
                /**-------------------------------一级标题 + 二级标题--------------------------------*/
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject pObj = tArray.optJSONObject(u);
                    // 二级父 数据
                    Node<String, MyCourseDetails> pNode = new Node<>(u + "" ,"-1", pObj.optString("one"), null);
                    if(u == tArray.length() - 1){
                        pNode.setLastOne(true);
                    }

                    // 添加二级父 数据
                    list.add(pNode);
                    // 二级子列表的数据
                    JSONArray tArrays = pObj.optJSONArray("onelist");
                    if(tArrays != null && tArrays.length() > 0){
                        for(int i = 0; i < tArrays.length(); i ++){
                            JSONObject itemObj = tArrays.optJSONObject(i);

                            MyCourseDetails bean = new Gson().fromJson(itemObj.toString(), MyCourseDetails.class);
                            if(TextUtils.equals(tVid, bean.getVid())){
                                bean.setPlay(true);
                            }
                            Node<String, MyCourseDetails> itemNode = new Node<>(u + "_" + i ,pNode.getId(), itemObj.optString("title"), bean);
                            if(i == tArrays.length() - 1){
                                itemNode.setLastOne(true);
                            }

                            // 判断是否需要画下部的线(0的情况上面已经显示过)
                            if(tArrays.length() != 1){
                                if(i == 0){
                                    itemNode.setShowUpLine(true);
                                } else if(i == tArrays.length() - 1){
                                    itemNode.setShowOnLine(true);
                                } else {
                                    itemNode.setShowUpLine(true);
                                    itemNode.setShowOnLine(true);
                                }
                            }
                            list.add(itemNode);
                        }
                    }
                }

            } else if(tGrade == 3){
                /**-------------------------------一级标题 + 二级标题 + 三级标题--------------------------------*/
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject pObj = tArray.optJSONObject(u);
                    // 一级父 数据
                    Node<String, MyCourseDetails> pNode = new Node<>(u + "" ,"-1", pObj.optString("one"), null);
                    if(u == tArray.length() - 1){
                        pNode.setLastOne(true);
                    }

                    // 添加一级父 数据
                    list.add(pNode);

                    // 二级子列表的数据
                    JSONArray tArrays = pObj.optJSONArray("onelist");

                    if(tArrays != null && tArrays.length() > 0){
                        for(int i = 0; i < tArrays.length(); i ++){
                            JSONObject itemObj = tArrays.optJSONObject(i);
                            // 二级数据
                            Node<String, MyCourseDetails> itemNode = new Node<>(u + "_" + i ,pNode.getId(), itemObj.optString("two"), null);
                            if(i == tArrays.length() - 1){
                                itemNode.setLastOne(true);
                            }

                            // 判断是否需要画下部的线(0的情况上面已经显示过)
                            if(tArrays.length() != 1){
                                if(i == 0){
                                    itemNode.setShowUpLine(true);
                                } else if(i == tArrays.length() - 1){
                                    itemNode.setShowOnLine(true);
                                } else {
                                    itemNode.setShowUpLine(true);
                                    itemNode.setShowOnLine(true);
                                }
                            }
                            // 添加二级 数据
                            list.add(itemNode);

                            JSONArray tThreeArrays = itemObj.optJSONArray("twolist");
                            if(tThreeArrays != null && tThreeArrays.length() > 0){
                                for(int m = 0; m < tThreeArrays.length(); m ++){
                                    JSONObject itemThreeObj = tThreeArrays.optJSONObject(m);
                                    // 三级数据
                                    MyCourseDetails bean = new Gson().fromJson(itemThreeObj.toString(), MyCourseDetails.class);
                                    // Only third-level rows are compared here; heading and
                                    // second-level rows have no bean.
                                    if(TextUtils.equals(tVid, bean.getVid())){
                                        bean.setPlay(true);
                                    }
                                    Node<String, MyCourseDetails> itemThreeNode = new Node<>(u + "_" + i + "_" + m ,itemNode.getId(),
                                            itemThreeObj.optString("title"), bean);
                                    if(i == tArrays.length() - 1 && m == tThreeArrays.length() - 1){
                                        itemThreeNode.setLastOne(true);
                                    }

                                    // 判断二级是否需要画线
                                    if(tArrays.length() != 1){
                                        // 是二级最后一项的看则不画,反之画
                                        if(i == tArrays.length() - 1){
                                            itemThreeNode.setShowLine(false);
                                        } else {
                                            itemThreeNode.setShowLine(true);
                                        }
                                    }
                                    list.add(itemThreeNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        return list;
    }
    // 我的课程添加数据
    public static List<Node>  jsonMyCourseOneData(MyCourseZy tVideoModule){
        // One top-level row per video module in list order, with the module itself as bean;
        // getVideomodulelist() must not return null.
        List<Node> list = new ArrayList<>();
        for(int i = 0; i < tVideoModule.getVideomodulelist().size(); i ++){
            MyCourseZy.Videomodulelist module = tVideoModule.getVideomodulelist().get(i);
            // The name joins descriptions and title with a full-width bar, e.g. "Intro" and "Unit
            // 1" give "Intro｜Unit 1".
            Node node = new Node("" + i, "-1", module.getDescriptions() + "｜" + module.getTitle(), module);
            if(i == tVideoModule.getVideomodulelist().size() - 1){
                node.setLastOne(true);
            }
            // Storing the module type here lets jsonMyCourseListData and jsonBkwListData copy it
            // onto the child rows.
            node.setModuletype(module.getModuleType());
            list.add(node);
        }
        return list;
    }
    /**  课程列表的data的处理*/
    public static List<Node>  jsonMyCourseListData(Node<String, ?> pNode, JSONObject obj){
        // Builds two levels beneath pNode from obj's "list": each entry becomes a numbered group
        // row with a MyCourseListBean, followed by the entries of its own nested "list" as
        // MyCourseListBean.ListBean rows. Every row inherits pNode's module type and gets the same
        // startDate and endDate, read once from obj's top level.
        List<Node> list = new ArrayList<>();
        JSONArray tArray = obj.optJSONArray("list");

        if(tArray != null && tArray.length() > 0){
            for(int u = 0; u < tArray.length(); u ++){
                JSONObject pObj = tArray.optJSONObject(u);
                // 一级父 数据
                Node<String, MyCourseListBean> pNode1 = new Node<>(pNode.getId() + "_" + u ,pNode.getId(), pObj.optString("title"),
                        new Gson().fromJson(pObj.toString(), MyCourseListBean.class));
                if(u == tArray.length() - 1){
                    pNode1.setLastOne(true);
                }
                // firstOne marks the first group, and nodeIndex numbers groups from 1.
                if(u == 0){
                    pNode1.setFirstOne(true);
                }
                pNode1.setNodeIndex(u + 1);
                pNode1.setModuletype(pNode.getModuletype());
                pNode1.setStartDate(obj.optString("startDate"));
                pNode1.setEndDate(obj.optString("endDate"));
                // 添加一级父 数据
                list.add(pNode1);

                // 二级子列表的数据
                JSONArray tArrays = pObj.optJSONArray("list");

                if(tArrays != null && tArrays.length() > 0){
                    for(int i = 0; i < tArrays.length(); i ++){
                        JSONObject itemObj = tArrays.optJSONObject(i);
                        // 二级数据
                        Node<String, MyCourseListBean.ListBean> itemNode = new Node<>(pNode1.getId() + "_" + i ,pNode1.getId(), itemObj.optString("title"),
                                new Gson().fromJson(itemObj.toString(), MyCourseListBean.ListBean.class));
                        // Only the last item of the last group is flagged; with groups of 2 and 3
                        // items under pNode "p", only "p_1_2" gets it.
                        if(u == tArray.length() - 1 && i == tArrays.length() - 1){
                            itemNode.setLastOne(true);
                        }
                        if(i == 0){
                            itemNode.setFirstOne(true);
                        }
                        // 判断是否需要画下部的线(0的情况上面已经显示过)
                        if(tArrays.length() == 1){
                            // Unlike jsonData, a single item has both line flags cleared
                            // explicitly; otherwise the same first, middle and last rule applies.
                            itemNode.setShowUpLine(false);
                            itemNode.setShowOnLine(false);
                        } else if(i == 0){
                            itemNode.setShowUpLine(true);
                        } else if(i == tArrays.length() - 1){
                            itemNode.setShowOnLine(true);
                        } else {
                            itemNode.setShowUpLine(true);
                            itemNode.setShowOnLine(true);
                        }
                        itemNode.setModuletype(pNode.getModuletype());
                        itemNode.setStartDate(obj.optString("startDate"));
                        itemNode.setEndDate(obj.optString("endDate"));
                        list.add(itemNode);
                    }
                }


            }
        }



        return list;
    }
    /**  子目录展示的数据组织 */
    public static List<Node>  jsonBkwListData(Node<String, ?> pNode, JSONObject obj){
        // optInt gives 0 for a missing "grade", which matches no branch and returns an empty list.
        // pNode.bean must be a MyCourseZy.Videomodulelist, as jsonMyCourseOneData stores, or the
        // cast throws ClassCastException; its module value is stamped on every leaf bean.
        int tGrade = obj.optInt("grade");
        MyCourseZy.Videomodulelist module = (MyCourseZy.Videomodulelist) pNode.bean;
        List<Node> list = new ArrayList<>();
        if(tGrade == 1){
            /**-------------------------------只有一级标题--------------------------------*/
            JSONArray jsonArray = obj.optJSONArray("list");
            if(jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Leaf beans are assembled by hand from "title", "vid" (stored as the bean id)
                    // and "cover" instead of being deserialized.
                    MyCourseListBean.ListBean listBean = new MyCourseListBean.ListBean();
                    listBean.setTitle(jsonObject.optString("title"));
                    listBean.setId(jsonObject.optString("vid"));
                    listBean.setModuleid(module.getModule());
                    listBean.setCover(jsonObject.optString("cover"));
                    // 组织子目录的数据
                    Node<String, MyCourseListBean.ListBean> node = new Node<>(pNode.getId()
                            + "_" + i ,pNode.getId(),jsonObject.optString("title"),listBean);

                    if(i == jsonArray.length() -1){
                        node.setLastOne(true);
                    }
                    if(i == 0){
                        node.setFirstOne(true);
                    }
                    // 专门用于显示,从一开始
                    node.setNodeIndex(i + 1);
                    // 判断是否需要画线(0的情况上面已经显示过)
                    if(jsonArray.length() == 1){
                        node.setShowUpLine(false);
                        node.setShowOnLine(false);
                    } else if(i == 0){
                        node.setShowUpLine(true);
                    } else if(i == jsonArray.length() - 1){
                        node.setShowOnLine(true);
                    } else {
                        node.setShowUpLine(true);
                        node.setShowOnLine(true);
                    }
                    // No dates are set in this builder, so getStartDate and getEndDate on these
                    // rows return the empty string.
                    node.setModuletype(pNode.getModuletype());
                    list.add(node);
                }
            }
        } else if(tGrade == 2){
            /**-------------------------------一级标题 + 二级标题--------------------------------*/
            JSONArray tArray = obj.optJSONArray("list");
            if(tArray != null && tArray.length() > 0){
                // 先遍历数据 / 父 + 三级子
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject itemObj = tArray.optJSONObject(u);
                    // 二级父 数据
                    MyCourseListBean bean = new MyCourseListBean();
                    bean.setTitle(itemObj.optString("one"));
                    // Group rows get a bean holding only the title from "one"; they carry no vid
                    // or cover.
                    Node<String, MyCourseListBean> pNode1 = new Node<>(pNode.getId() + "_" + u ,pNode.getId(), itemObj.optString("one"), bean);
                    if(u == tArray.length() -1){
                        pNode1.setLastOne(true);
                    }
                    if(u == 0){
                        pNode1.setFirstOne(true);
                    }
                    // 专门用于显示,从一开始
                    pNode1.setNodeIndex(u + 1);
                    pNode1.setModuletype(pNode.getModuletype());
                    // 添加 二级父 数据
                    list.add(pNode1);

                    // 二级子列表的数据
                    JSONArray tArrays = itemObj.optJSONArray("onelist");
                    if(tArrays != null && tArrays.length() > 0){
                        for(int i = 0; i < tArrays.length(); i ++){
                            JSONObject itemThreeObj = tArrays.optJSONObject(i);

                            // 二级子数据
                            MyCourseListBean.ListBean listBean = new MyCourseListBean.ListBean();
                            listBean.setTitle(itemThreeObj.optString("title"));
                            listBean.setId(itemThreeObj.optString("vid"));
                            listBean.setModuleid(module.getModule());
                            listBean.setCover(itemThreeObj.optString("cover"));
                            // 组织子目录的数据
                            Node<String, MyCourseListBean.ListBean> itemNode = new Node<>(pNode1.getId() + "_" + i
                                    ,pNode1.getId(),itemThreeObj.optString("title"),listBean);

                            // Both the last group and its last item are required, so within
                            // earlier groups no item is flagged last.
                            if(u == tArray.length() -1 && i == tArrays.length() -1){
                                itemNode.setLastOne(true);
                            }
                            if(i == 0){
                                itemNode.setFirstOne(true);
                            }
                            // 判断是否需要画下部的线(0的情况上面已经显示过)
                            if(tArrays.length() == 1){
                                itemNode.setShowUpLine(false);
                                itemNode.setShowOnLine(false);
                            } else if(i == 0){
                                itemNode.setShowUpLine(true);
                            } else if(i == tArrays.length() - 1){
                                itemNode.setShowOnLine(true);
                            } else {
                                itemNode.setShowUpLine(true);
                                itemNode.setShowOnLine(true);
                            }
                            itemNode.setModuletype(pNode.getModuletype());
                            list.add(itemNode);
                        }
                    }
                }
            }
        }else if(tGrade == 3){
            /**-------------------------------一级标题 + 二级标题 + 三级标题--------------------------------*/
            JSONArray tArray = obj.optJSONArray("list");
            if(tArray != null && tArray.length() > 0){
                // 先遍历数据 / 父 + 三级子
                for(int u = 0; u < tArray.length(); u ++){
                    JSONObject itemObj = tArray.optJSONObject(u);
                    // 一级数据
                    MyCourseListBean bean = new MyCourseListBean();
                    bean.setTitle(itemObj.optString("one"));
                    Node<String, MyCourseListBean> pNode1 = new Node<>(pNode.getId() + "_" + u ,pNode.getId(), itemObj.optString("one"), bean);
                    if(u == tArray.length() -1){
                        pNode1.setLastOne(true);
                    }
                    if(u == 0){
                        pNode1.setFirstOne(true);
                    }
                    // 专门用于显示,从一开始
                    pNode1.setNodeIndex(u + 1);
                    pNode1.setModuletype(pNode.getModuletype());

                    // 添加 一级父 数据
                    list.add(pNode1);

                    // 二级子列表比较特殊
                    JSONArray tArrays = itemObj.optJSONArray("onelist");

                    if(tArrays != null && tArrays.length() > 0){
                        for(int i = 0; i < tArrays.length(); i ++){
                            JSONObject itemSecondObj = tArrays.optJSONObject(i);
                            // 二级数据
                            MyCourseListBean mycourseTwoBean = new MyCourseListBean();
                            mycourseTwoBean.setTitle(itemSecondObj.optString("two"));
                            // Second-level rows get firstOne but no nodeIndex and no line flags.
                            Node<String, MyCourseListBean> secondNode = new Node<>(pNode1.getId() + "_" + i ,pNode1.getId(),
                                    itemSecondObj.optString("two"), mycourseTwoBean);
                            if(u == tArray.length() -1 && i == tArrays.length() -1){
                                secondNode.setLastOne(true);
                            }
                            if(i == 0){
                                secondNode.setFirstOne(true);
                            }
                            secondNode.setModuletype(pNode.getModuletype());

                            // 添加 二级数据
                            list.add(secondNode);

                            JSONArray tThreeArrays = itemSecondObj.optJSONArray("twolist");
                            if(tThreeArrays != null && tThreeArrays.length() > 0){
                                for(int m = 0; m < tThreeArrays.length(); m ++){
                                    JSONObject itemThreeObj = tThreeArrays.optJSONObject(m);
                                    // 三级子数据
                                    MyCourseListBean.ListBean listBean = new MyCourseListBean.ListBean();
                                    listBean.setTitle(itemThreeObj.optString("title"));
                                    listBean.setId(itemThreeObj.optString("vid"));
                                    listBean.setModuleid(module.getModule());
                                    listBean.setCover(itemThreeObj.optString("cover"));

                                    // 组织子目录的数据
                                    Node<String, MyCourseListBean.ListBean> itemNode = new Node<>(secondNode.getId() + "_" + m
                                            ,secondNode.getId(),itemThreeObj.optString("title"),listBean);

                                    // Only the very last leaf of the whole subtree is flagged:
                                    // last heading, last second-level row and last leaf together.
                                    if(u == tArray.length() -1 && i == tArrays.length() -1 && m == tThreeArrays.length() -1){
                                        itemNode.setLastOne(true);
                                    }
                                    if(m == 0){
                                        itemNode.setFirstOne(true);
                                    }

                                    // 判断是否需要画下部的线(0的情况上面已经显示过)
                                    if(tThreeArrays.length() == 1){
                                        // Here the line flags follow the leaf index m within its
                                        // own "twolist", not the second-level index.
                                        itemNode.setShowUpLine(false);
                                        itemNode.setShowOnLine(false);
                                    } else if(m == 0){
                                        itemNode.setShowUpLine(true);
                                    } else if(m == tThreeArrays.length() - 1){
                                        itemNode.setShowOnLine(true);
                                    } else {
                                        itemNode.setShowUpLine(true);
                                        itemNode.setShowOnLine(true);
                                    }
                                    itemNode.setModuletype(pNode.getModuletype());
                                    list.add(itemNode);
                                }
                            }
                        }
                    }
                }

            }
        }
        return list;
    }

    /**
     * All fields keep their defaults, so id, pId, name and bean stay null until set.
     */
    public Node(){}

    public Node(T id,T pId,String name){
        this.id=id;
        this.pId=pId;
        this.name=name;
    }

    public Node(T id,T pId,String name, B bean){
        this.id=id;
        this.pId=pId;
        this.name=name;
        // The bean is stored as given; the builders pass null for heading rows.
        this.bean = bean;
    }

    public boolean isRoot() {
        // Being a root depends only on the parent link, so a row from the JSON builders counts as
        // a root even with a pId until setParent is called.
        return parent == null;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Collapsing recurses into every descendant so reopening a node does not reveal
        // grandchildren left open; expanding changes only this node. Collapsing A also closes its
        // child B and B's child C, and expanding A again shows B closed.
        if(!isExpand){
            for(Node node:children){
                node.setExpand(isExpand);
            }
        }
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public boolean isLeaf() {
        // A node counts as a leaf whenever its children list is empty, including rows whose
        // children have not been attached.
        return children.size() == 0;
    }

    /**
     * 获取level
     *
     * @return
     */
    public int getLevel() {
        // Depth is counted by walking up parent links, so a root is 0 and its grandchild 2; the
        // value stored by setLevel is not read here.
        return parent == null ? 0 : parent.getLevel() + 1;
    }


    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public T getId() {
        return id;
    }

    public void setId(T id) {
        this.id = id;
    }

    public T getpId() {
        return pId;
    }

    public void setpId(T pId) {
        this.pId = pId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLastOne() {
        return isLastOne;
    }

    public void setLastOne(boolean lastOne) {
        isLastOne = lastOne;
    }

    public boolean isFirstOne() {
        return isFirstOne;
    }

    public void setFirstOne(boolean firstOne) {
        isFirstOne = firstOne;
    }

    public boolean isShowOnLine() {
        return isShowOnLine;
    }

    public void setShowOnLine(boolean showOnLine) {
        isShowOnLine = showOnLine;
    }

    public boolean isShowUpLine() {
        return isShowUpLine;
    }

    public void setShowUpLine(boolean showUpLine) {
        isShowUpLine = showUpLine;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean showLine) {
        isShowLine = showLine;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public String getStartDate() {
        String tDate = "";
        try {
            // String.replace removes every ".0", not only a trailing one: "12:30:00.0" becomes
            // "12:30:00" and "10.05" becomes "105". A null startDate throws inside the try, and
            // the method returns the empty string.
            tDate = startDate.replace(".0", "");
        } catch (Exception e){
        }

        return tDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        String tDate = "";
        try {
            // Same stripping as getStartDate; a null endDate yields the empty string.
            tDate = endDate.replace(".0", "");
        } catch (Exception e){
        }
        return tDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getModuletype() {
        return moduletype;
    }

    public void setModuletype(String moduletype) {
        this.moduletype = moduletype;
    }
}
