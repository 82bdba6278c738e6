/*
 * Renders a course tree of up to three levels in a ListView, in four row styles. getItemType maps
 * a node's module type ("learn" or "vod") and level to a style number from 1 to 4. createView
 * inflates the matching layout and stores a holder of lookups as the view's tag. bindView casts
 * that tag back and fills it from the node. getNodeView reuses a recycled row only when its tag
 * holds the holder class for the wanted style, and otherwise inflates a fresh one, so each style's
 * cast in bindView gets the class it expects. Row style and learned state come from the node and
 * the list bean attached to it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MyCourseListBean;
import com.prisavan.bean.Node;

import java.util.List;

//三级树节点Adapter
public class MyCourseListAdapter extends TreeAdapter {
    /**
     * Returned unchanged by getViewTypeCount; getItemType produces style numbers from 1 to 4.
     */
    public int viewTypeCount;
    /**
     * Holds the constructor's context; the style 1 binding reads its colors through this field,
     * while the style 3 binding uses the inherited context field.
     */
    public Context context20;

    /**
     * The ListView, node data, default expand level and expand flag go to TreeAdapter; only the
     * count and context are kept here.
     */
    public MyCourseListAdapter(int viewTypeCount, ListView listView, Context context, List<Node> data, int defaultExpandLevel, boolean isExpand) {
        super(listView, context, data, defaultExpandLevel, isExpand);
        this.viewTypeCount = viewTypeCount;
        this.context20 = context;
    }

    @Override
    public View getNodeView(Node node, int position, View convertView, ViewGroup parent) {
        // The style number picks both the layout and the holder class, so it must be computed
        // before deciding whether the recycled view fits.
        int itemType = getItemType(node);
        // With no recycled view there is nothing to check, so a row is always inflated for the
        // style.
        if (convertView == null) {
            convertView = createView(itemType, parent);
        } else {
            switch (itemType) {
                case 1:
                    //结构不一致才需要重新绘制
                    if (!(convertView.getTag() instanceof FirstHolder)) {
                        convertView = createView(itemType, parent);
                    }
                    break;
                case 2:
                    //结构不一致才需要重新绘制
                    if (!(convertView.getTag() instanceof SecondHolder)) {
                        convertView = createView(itemType, parent);
                    }
                    break;
                // Styles 3 and 4 inflate the same layout but tag it with different holder classes,
                // so a recycled style 4 row is re-inflated for style 3, and the reverse.
                case 3:
                    //结构不一致才需要重新绘制
                    if (!(convertView.getTag() instanceof ExpandableSecondHolder)) {
                        convertView = createView(itemType, parent);
                    }
                    break;
                case 4:
                    //结构不一致才需要重新绘制
                    if (!(convertView.getTag() instanceof ThirdHolder)) {
                        convertView = createView(itemType, parent);
                    }
                    break;
            }
        }

        //绑定数据
        bindView(node, itemType, position, convertView);
        return convertView;
    }

    //Item的viewType
    public final int getItemType(Node node) {
        // The module type must be non-null, because a switch on a null String throws
        // NullPointerException. Example: a "vod" node at level 3 gives 4 (ThirdHolder), and a
        // "learn" node at level 2 gives 3 (ExpandableSecondHolder). Level 3 of "learn" has no case
        // of its own and falls to the default of 1.
        String levelType = node.getModuletype();
        switch (levelType) {
            case "learn": //学习计划
                switch (node.getLevel()) {
                    case 1:
                        return 2;
                    case 2:
                        return 3;
                    default:
                        return 1;
                }
            case "vod"://视频
                switch (node.getLevel()) {
                    case 1:
                        return 2;
                    case 2:
                        return 3;
                    case 3:
                        return 4;
                    default:
                        return 1;
                }
        }
        // Module types other than "learn" and "vod" always render as a top-level style 1 card.
        return 1;
    }

    //创建ViewHolder
    public final View createView(int itemType, ViewGroup parent) {
        // Inflates with attachToRoot false so the ListView can attach the row itself. For a number
        // outside 1 to 4 nothing is inflated and null is returned; getItemType never produces such
        // a number.
        View convertView = null;
        switch (itemType) {
            case 1:
                convertView = inflater.inflate(R.layout.item_my_course_list_frist, parent, false);
                FirstHolder firstHolder = new FirstHolder();
                // The holder caches every lookup once per inflation, so binding a reused row needs
                // no findViewById calls.
                firstHolder.outerLayout = convertView.findViewById(R.id.llllll);
                firstHolder.contentLayout = convertView.findViewById(R.id.first_content_ll);
                firstHolder.titleText = convertView.findViewById(R.id.item_frist_title_txt);
                firstHolder.expandImage = convertView.findViewById(R.id.expand_image_frist);
                // Each of the four layouts has a view with this id, and bindView shows or hides it
                // per row.
                firstHolder.placeholderView = convertView.findViewById(R.id.placeholder_view);
                convertView.setTag(firstHolder);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.item_my_course_list_second, parent, false);
                SecondHolder secondHolder = new SecondHolder();
                // This layout holds two alternative rows: a chapter row with index, title and
                // arrow, and a leaf row with title and timeline lines. bindView shows exactly one
                // of them.
                secondHolder.chapterLayout = convertView.findViewById(R.id.zhuoyoulayout);
                secondHolder.leafLayout = convertView.findViewById(R.id.bkwlayout);
                secondHolder.chapterContentLayout = convertView.findViewById(R.id.llllll2);
                secondHolder.titleText = convertView.findViewById(R.id.item_second_title_txt);
                secondHolder.indexText = convertView.findViewById(R.id.second_title_index);
                secondHolder.expandImage = convertView.findViewById(R.id.expand_image_second);
                secondHolder.bottomLineLayout = convertView.findViewById(R.id.second_bottom_line);
                secondHolder.bottomLineView = convertView.findViewById(R.id.second_bottom_line_view);
                secondHolder.placeholderView = convertView.findViewById(R.id.placeholder_view);
                // The leaf-row fields share ids with the style 3 and 4 layout, so the same binding
                // rules for margins and lines apply to them.
                secondHolder.leafContentLayout = convertView.findViewById(R.id.llllll3);
                secondHolder.leafTitleText = convertView.findViewById(R.id.item_third_title_txt);
                secondHolder.topLine = convertView.findViewById(R.id.topline_third);
                secondHolder.completeImage = convertView.findViewById(R.id.complete_img_third);
                secondHolder.bottomLine = convertView.findViewById(R.id.bottomline_third);
                convertView.setTag(secondHolder);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.item_my_course_list_third, parent, false);
                ExpandableSecondHolder expandableSecondHolder = new ExpandableSecondHolder();
                expandableSecondHolder.parentLayout = convertView.findViewById(R.id.my_course_list_third_parent_ll);
                expandableSecondHolder.chapterLayout = convertView.findViewById(R.id.bkwlayout);
                expandableSecondHolder.contentLayout = convertView.findViewById(R.id.llllll3);
                expandableSecondHolder.topLine = convertView.findViewById(R.id.topline_third);
                expandableSecondHolder.completeImage = convertView.findViewById(R.id.complete_img_third);
                expandableSecondHolder.bottomLine = convertView.findViewById(R.id.bottomline_third);
                expandableSecondHolder.lockImage = convertView.findViewById(R.id.item_third_lock_img);
                expandableSecondHolder.titleText = convertView.findViewById(R.id.item_third_title_txt);
                // Captures the title's colors as inflated. Binding restores them first, because a
                // reused row may still carry the grey set for an unlearned item.
                expandableSecondHolder.titleTextColors = expandableSecondHolder.titleText.getTextColors();
                expandableSecondHolder.stateText = convertView.findViewById(R.id.complete_state_tv);
                expandableSecondHolder.placeholderView = convertView.findViewById(R.id.placeholder_view);

                // The style 3 layout also carries chapter-row views, used when a level 2 "vod"
                // node has children of its own.
                expandableSecondHolder.chapterContentLayout = convertView.findViewById(R.id.llllll2);
                expandableSecondHolder.chapterTitleText = convertView.findViewById(R.id.item_second_title_txt);
                expandableSecondHolder.expandImage = convertView.findViewById(R.id.expand_image_second);
                expandableSecondHolder.chapterBottomLine = convertView.findViewById(R.id.second_bottom_line_view);
                convertView.setTag(expandableSecondHolder);
                break;
            case 4:
                // Same layout as style 3, but ThirdHolder does not look up the chapter-row views
                // because style 4 rows are always leaves.
                convertView = inflater.inflate(R.layout.item_my_course_list_third, parent, false);
                ThirdHolder thirdHolder = new ThirdHolder();
                thirdHolder.parentLayout = convertView.findViewById(R.id.my_course_list_third_parent_ll);
                thirdHolder.contentLayout = convertView.findViewById(R.id.llllll3);
                thirdHolder.topLine = convertView.findViewById(R.id.topline_third);
                thirdHolder.completeImage = convertView.findViewById(R.id.complete_img_third);
                thirdHolder.bottomLine = convertView.findViewById(R.id.bottomline_third);
                thirdHolder.lockImage = convertView.findViewById(R.id.item_third_lock_img);
                thirdHolder.titleText = convertView.findViewById(R.id.item_third_title_txt);
                thirdHolder.stateText = convertView.findViewById(R.id.complete_state_tv);
                thirdHolder.placeholderView = convertView.findViewById(R.id.placeholder_view);
                convertView.setTag(thirdHolder);
                break;
        }
        return convertView;
    }


    //绑定数据
    @SuppressLint("UseCompatLoadingForDrawables")
    @SuppressWarnings("deprecation")
    public final void bindView(Node node, int itemType, int position, View convertView) {
        // Each cast depends on getNodeView having matched the tag's class to the style; a mismatch
        // would throw ClassCastException. Branches set both the shown and the hidden state of
        // every view they touch, because the row may be recycled from a node in another state.
        switch (itemType) {
            case 1:
                FirstHolder firstHolder = (FirstHolder) convertView.getTag();
                // When the icon is -1 the arrow is hidden.
                if (node.getIcon() != -1) {
                    firstHolder.expandImage.setVisibility(View.VISIBLE);
                    firstHolder.expandImage.setImageResource(node.getIcon());
                } else {
                    firstHolder.expandImage.setVisibility(View.GONE);
                }
                firstHolder.titleText.setText(node.getName());
                //判断展开
                if (node.isExpand()) {
                    firstHolder.contentLayout.setBackgroundResource(R.drawable.angle_rounded_and_white_10dp);
                    firstHolder.outerLayout.setBackgroundResource(R.mipmap.mycourse_first_level_bg);
                    firstHolder.titleText.setTextColor(context20.getResources().getColor(R.color.gffffff));
                    firstHolder.placeholderView.setVisibility(View.GONE);
                } else {
                    firstHolder.outerLayout.setBackgroundResource(R.drawable.angle_rounded_and_white_10dp);
                    firstHolder.titleText.setTextColor(context20.getResources().getColor(R.color.g333333));
                    firstHolder.placeholderView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                SecondHolder secondHolder = (SecondHolder) convertView.getTag();
                // Style 2 is reached only for "learn" or "vod" nodes, because getItemType returns
                // 2 for nothing else. Level 1 "vod" nodes with children draw the chapter row, and
                // childless ones draw the leaf row.
                if (TextUtils.equals("vod", node.getModuletype())) {//视频课程
                    if (node.getChildren().size() > 0) {
                        secondHolder.leafLayout.setVisibility(View.GONE);
                        secondHolder.chapterLayout.setVisibility(View.VISIBLE);
                        if (node.getIcon() == -1) {
                            secondHolder.expandImage.setVisibility(View.GONE);
                        } else {
                            secondHolder.expandImage.setVisibility(View.VISIBLE);
                            secondHolder.expandImage.setImageResource(node.getIcon());
                        }

                        // Two-digit padding: index 7 shows "07" and 12 shows "12". Any value below
                        // 10, including a negative one, gets the leading "0".
                        secondHolder.indexText.setText(node.getNodeIndex() < 10 ? "0" + node.getNodeIndex() : node.getNodeIndex() + "");

                        secondHolder.titleText.setText(node.getName());

                        // Only a collapsed last chapter gets the rounded bottom and the
                        // placeholder, since an expanded one is followed by its children's rows.
                        if (node.isExpand() == false && node.isLastOne() == true) {
                            secondHolder.chapterContentLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                            secondHolder.placeholderView.setVisibility(View.VISIBLE);
                        } else {
                            secondHolder.chapterContentLayout.setBackgroundResource(R.color.white);
                            secondHolder.placeholderView.setVisibility(View.GONE);
                        }
                        // The line is hidden for the first item and shown for the others.
                        if (node.isFirstOne()) {
                            secondHolder.bottomLineView.setVisibility(View.INVISIBLE);
                        } else {
                            secondHolder.bottomLineView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        secondHolder.leafLayout.setVisibility(View.VISIBLE);
                        secondHolder.chapterLayout.setVisibility(View.GONE);

                        secondHolder.leafTitleText.setText(node.getName());

                        // setMargins takes pixels, so the side margins are 20 px whatever the
                        // screen density.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 20, 0);
                        secondHolder.leafContentLayout.setLayoutParams(params);
                        secondHolder.leafContentLayout.setBackgroundResource(R.color.gfafafa);
                        //判断是否是最后一个
                        if (node.isLastOne()) {
                            // The same params object is changed and set again, so the last leaf
                            // gets a 30 px bottom margin on top of the 20 px sides.
                            params.setMargins(20, 0, 20, 30);
                            secondHolder.leafContentLayout.setLayoutParams(params);
                            secondHolder.leafLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                            secondHolder.placeholderView.setVisibility(View.VISIBLE);
                        } else {
                            secondHolder.placeholderView.setVisibility(View.GONE);
                            secondHolder.leafLayout.setBackgroundResource(R.color.white);
                        }
                        // isShowOnLine drives the top line and isShowUpLine the bottom line.
                        // INVISIBLE keeps their space, so the rows stay aligned.
                        if (node.isShowOnLine()) {
                            secondHolder.topLine.setVisibility(View.VISIBLE);
                        } else {
                            secondHolder.topLine.setVisibility(View.INVISIBLE);
                        }
                        if (node.isShowUpLine()) {
                            secondHolder.bottomLine.setVisibility(View.VISIBLE);
                        } else {
                            secondHolder.bottomLine.setVisibility(View.INVISIBLE);
                        }
                        // Leaf rows at this level always show the not-completed marker; no
                        // completion data is read here.
                        secondHolder.completeImage.setImageResource(R.mipmap.item_mycourse_third_nocomplete);
                    }
                } else if (TextUtils.equals("learn", node.getModuletype())) {
                    // Level 1 "learn" nodes always draw the chapter row, with or without children.
                    secondHolder.leafLayout.setVisibility(View.GONE);
                    secondHolder.chapterLayout.setVisibility(View.VISIBLE);
                    if (node.getIcon() == -1) {
                        secondHolder.expandImage.setVisibility(View.GONE);
                    } else {
                        secondHolder.expandImage.setVisibility(View.VISIBLE);
                        secondHolder.expandImage.setImageResource(node.getIcon());
                    }

                    secondHolder.indexText.setText(node.getNodeIndex() < 10 ? "0" + node.getNodeIndex() : node.getNodeIndex() + "");
                    secondHolder.titleText.setText(node.getName());

                    if (node.isExpand() == false && node.isLastOne() == true) {
                        secondHolder.chapterContentLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                        secondHolder.placeholderView.setVisibility(View.VISIBLE);
                    } else {
                        secondHolder.chapterContentLayout.setBackgroundResource(R.color.white);
                        secondHolder.placeholderView.setVisibility(View.GONE);
                    }
                    if (node.isFirstOne()) {
                        secondHolder.bottomLineView.setVisibility(View.INVISIBLE);
                    } else {
                        secondHolder.bottomLineView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                ExpandableSecondHolder expandableSecondHolder = (ExpandableSecondHolder) convertView.getTag();
                // The title color is reset to the inflated colors before any branch may grey it.
                expandableSecondHolder.titleText.setText(node.getName());
                expandableSecondHolder.titleText.setTextColor(expandableSecondHolder.titleTextColors);
                // A fresh params object per bind, so changing the margins for the last row does
                // not affect other rows.
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params3.setMargins(20, 0, 20, 0);
                expandableSecondHolder.contentLayout.setLayoutParams(params3);
                expandableSecondHolder.contentLayout.setBackgroundResource(R.color.gfafafa);
                //判断是否是最后一个
                if (node.isLastOne()) {
                    params3.setMargins(20, 0, 20, 30);
                    expandableSecondHolder.contentLayout.setLayoutParams(params3);
                    expandableSecondHolder.parentLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                    expandableSecondHolder.placeholderView.setVisibility(View.VISIBLE);
                } else {
                    expandableSecondHolder.placeholderView.setVisibility(View.GONE);
                    expandableSecondHolder.parentLayout.setBackgroundResource(R.color.white);
                }
                if (node.isShowOnLine()) {
                    expandableSecondHolder.topLine.setVisibility(View.VISIBLE);
                } else {
                    expandableSecondHolder.topLine.setVisibility(View.INVISIBLE);
                }
                if (node.isShowUpLine()) {
                    expandableSecondHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    expandableSecondHolder.bottomLine.setVisibility(View.INVISIBLE);
                }
                // Level 2 "learn" nodes are always leaf rows whose state comes from the attached
                // list bean.
                if (TextUtils.equals("learn", node.getModuletype())) {
                    expandableSecondHolder.parentLayout.setVisibility(View.VISIBLE);
                    expandableSecondHolder.chapterLayout.setVisibility(View.GONE);

                    // "learn" nodes at this level must carry a MyCourseListBean.ListBean, or the
                    // cast throws ClassCastException.
                    MyCourseListBean.ListBean bean = (MyCourseListBean.ListBean) node.bean;
                    if ("1".equals(bean.getIsUnlock())) {//1:为锁
                        expandableSecondHolder.stateText.setVisibility(View.GONE);
                        expandableSecondHolder.lockImage.setVisibility(View.VISIBLE);
                        expandableSecondHolder.completeImage.setImageResource(R.mipmap.item_mycourse_third_nocomplete);
                        expandableSecondHolder.lockImage.setImageResource(R.mipmap.third_item_lock);

                        // For bean types 3 and 5 the lock icon keeps its space but is not drawn.
                        if (bean.getType() == 3 || bean.getType() == 5) {
                            expandableSecondHolder.lockImage.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        expandableSecondHolder.lockImage.setVisibility(View.GONE);
                        expandableSecondHolder.stateText.setVisibility(View.VISIBLE);
                        // Unlocked items show one of three states: learned per isLearned,
                        // currently learning per the isLearning flag, or not learned. Each state
                        // has its own text color and marker image.
                        if (isLearned(bean)) {
                            expandableSecondHolder.stateText.setTextColor(context.getResources().getColor(R.color.gff999999));
                            expandableSecondHolder.completeImage.setImageResource(R.mipmap.icon_zy_my_course_oval_y);
                            expandableSecondHolder.stateText.setText("已学习 ▶");
                        } else {
                            if (bean.getIsLearning() == 1) {//最近学习标识
                                expandableSecondHolder.stateText.setTextColor(context.getResources().getColor(R.color.gff9307));
                                expandableSecondHolder.completeImage.setImageResource(R.mipmap.icon_zy_my_course_oval_y);
                                expandableSecondHolder.stateText.setText("学习中 ▶");
                            } else {
                                expandableSecondHolder.stateText.setTextColor(context.getResources().getColor(R.color.gff999999));
                                expandableSecondHolder.completeImage.setImageResource(R.mipmap.icon_zy_my_course_oval_g);
                                expandableSecondHolder.stateText.setText("未学习 ▶");
                                // Only this branch recolors the title grey. Every bind first
                                // restores the title's layout color.
                                expandableSecondHolder.titleText.setTextColor(context.getResources().getColor(R.color.gff999999));
                            }
                        }
                    }
                } else if (TextUtils.equals("vod", node.getModuletype())) {
                    // Level 2 "vod" nodes with children reuse this layout's chapter row. Childless
                    // ones show the leaf row with the state text and the lock hidden.
                    if (node.getChildren().size() > 0) {
                        expandableSecondHolder.parentLayout.setVisibility(View.GONE);
                        expandableSecondHolder.chapterLayout.setVisibility(View.VISIBLE);
                        if (node.getIcon() == -1) {
                            expandableSecondHolder.expandImage.setVisibility(View.GONE);
                        } else {
                            expandableSecondHolder.expandImage.setVisibility(View.VISIBLE);
                            expandableSecondHolder.expandImage.setImageResource(node.getIcon());
                        }
                        expandableSecondHolder.chapterTitleText.setText(node.getName());

                        if (node.isExpand() == false && node.isLastOne() == true) {
                            expandableSecondHolder.chapterContentLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                            expandableSecondHolder.placeholderView.setVisibility(View.VISIBLE);
                        } else {
                            expandableSecondHolder.chapterContentLayout.setBackgroundResource(R.color.white);
                            expandableSecondHolder.placeholderView.setVisibility(View.GONE);
                        }
                        if (node.isFirstOne()) {
                            expandableSecondHolder.chapterBottomLine.setVisibility(View.INVISIBLE);
                        } else {
                            expandableSecondHolder.chapterBottomLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        expandableSecondHolder.parentLayout.setVisibility(View.VISIBLE);
                        expandableSecondHolder.chapterLayout.setVisibility(View.GONE);
                        expandableSecondHolder.stateText.setVisibility(View.GONE);
                        expandableSecondHolder.lockImage.setVisibility(View.GONE);
                        expandableSecondHolder.completeImage.setVisibility(View.VISIBLE);
                    }
                    // Both "vod" outcomes end with the not-completed marker, whichever sub-row is
                    // shown.
                    expandableSecondHolder.completeImage.setImageResource(R.mipmap.item_mycourse_third_nocomplete);
                }
                break;
            case 4:
                ThirdHolder thirdHolder = (ThirdHolder) convertView.getTag();
                // Style 4 (level 3 "vod") rows are always leaves, with the same margin and
                // timeline rules as style 3.
                thirdHolder.titleText.setText(node.getName());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 0, 20, 0);
                thirdHolder.contentLayout.setLayoutParams(params);
                thirdHolder.contentLayout.setBackgroundResource(R.color.gfafafa);
                //判断是否是最后一个
                if (node.isLastOne()) {
                    params.setMargins(20, 0, 20, 30);
                    thirdHolder.contentLayout.setLayoutParams(params);
                    thirdHolder.parentLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                    thirdHolder.placeholderView.setVisibility(View.VISIBLE);
                } else {
                    thirdHolder.placeholderView.setVisibility(View.GONE);
                    thirdHolder.parentLayout.setBackgroundResource(R.color.white);
                }
                if (node.isShowOnLine()) {
                    thirdHolder.topLine.setVisibility(View.VISIBLE);
                } else {
                    thirdHolder.topLine.setVisibility(View.INVISIBLE);
                }
                if (node.isShowUpLine()) {
                    thirdHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    thirdHolder.bottomLine.setVisibility(View.INVISIBLE);
                }
                // State text and lock are always hidden at this level, and only the not-completed
                // marker is shown.
                thirdHolder.stateText.setVisibility(View.GONE);
                thirdHolder.lockImage.setVisibility(View.GONE);
                thirdHolder.completeImage.setVisibility(View.VISIBLE);
                thirdHolder.completeImage.setImageResource(R.mipmap.item_mycourse_third_nocomplete);
                break;
        }
    }

    //判断列表数据是否已经学习
    public final boolean isLearned(MyCourseListBean.ListBean bean) {
        // Learned state depends on the item type. Example: a type 1 item with rate 80 is learned
        // and one with 79 is not. A type 4 item needs isShowTask "1" and a non-zero practise id,
        // so "1" with id 0 gives false. Types 2, 6, 7, 9 and any unlisted type are never learned.
        switch (bean.getType()) {
            case 0:
                return bean.getIsComplete() == 1 ? true : false;
            case 1:
                return bean.getRate() > 79 ? true : false;
            case 3:
                return bean.getHomeworkId() != 0 ? true : false;
            case 4:
                return "1".equals(bean.getIsShowTask()) && bean.getPractiseId() != 0 ? true : false;
            case 5:
                return bean.getIsAddPerception() == 1 ? true : false;

            case 2:
            case 6:
            case 7:
            case 9:
            default:
                return false;
        }
    }
    //ViewType数量
    @Override
    public int getViewTypeCount() {
        // Comes from the constructor rather than being fixed to the four styles getItemType
        // produces.
        return viewTypeCount;
    }

    /**
     * Lookups for style 1, the top-level card with an arrow and a title.
     */
    public class FirstHolder {
        public LinearLayout outerLayout, contentLayout;
        public TextView titleText;
        public ImageView expandImage;
        public View placeholderView;
    }

    /**
     * Lookups for style 2; the first group belongs to the chapter row and the second to the leaf
     * row of the same layout.
     */
    public class SecondHolder {
        public View chapterLayout, leafLayout;
        public LinearLayout chapterContentLayout;
        public TextView indexText;
        public TextView titleText;
        public ImageView expandImage;
        public LinearLayout bottomLineLayout;
        public View bottomLineView, placeholderView;

        public LinearLayout leafContentLayout;
        public TextView leafTitleText;
        public View topLine;
        public ImageView completeImage;
        public View bottomLine;
    }

    /**
     * Lookups for style 4, leaf rows only.
     */
    public class ThirdHolder {
        public ImageView lockImage;
        public LinearLayout contentLayout, parentLayout;
        public TextView titleText;
        public TextView stateText;
        public View placeholderView, topLine;
        public ImageView completeImage;
        public View bottomLine;
    }

    /**
     * Lookups for style 3: the leaf-row views plus the chapter-row views of the same layout, and
     * the saved title colors.
     */
    public class ExpandableSecondHolder {
        public View chapterLayout, chapterBottomLine;
        public ImageView lockImage, expandImage;
        public LinearLayout contentLayout, parentLayout, chapterContentLayout;
        public TextView titleText, chapterTitleText;
        public ColorStateList titleTextColors;
        public TextView stateText;
        public View placeholderView, topLine, bottomLine;
        public ImageView completeImage;
    }
}
