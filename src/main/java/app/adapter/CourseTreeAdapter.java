/*
 * Draws a two-level course tree for a ListView: level-0 nodes are chapters and level-1 nodes are
 * their sections, with the level worked out by counting underscores in each node's id. getNodeView
 * picks a layout from that level and reuses a recycled row only when its tag holder matches the
 * level; bindView then fills it. Chapter rows change background, text colour and spacer with their
 * expanded state. Section rows show a "查看" label depending on the module name passed in and on
 * flags in the first entry of the node's course bean.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * @Description: 带有树结构的二级课程ListView的适配器
 */
public class CourseTreeAdapter extends TreeAdapter {

    /**
     * Used only to resolve the colours of chapter titles.
     */
    private Context context19;
    /**
     * Compared with "学习感悟" and "课后作业" to decide which completion flag shows the look label.
     */
    private final String moduleType;
    private final List<Node> nodes;

    public CourseTreeAdapter(String moduleName, ListView tree, Context context, List<Node> allNodes,
                             int defaultExpandLevel, boolean needCheck) {
        super(tree, context, allNodes, defaultExpandLevel, needCheck);
        this.moduleType = moduleName;
        this.nodes = allNodes;
        this.context19 = context;
    }

    @Override
    public View getNodeView(final Node node, final int position, View convertView, ViewGroup parent) {
        // The level doubles as the view type and is recomputed from the id on every bind.
        int viewType = getLevel(node);
        if (convertView == null) {
            // 初始化视图
            convertView = createView(viewType, parent);
        } else {
            // 重用视图(每次检测若不是同一类型则需重新初始化View)
            switch (viewType) {
                case 0:
                    // A recycled row can come from the other level. A holder of the wrong class
                    // means the layout is wrong, so a new one is inflated instead.
                    if (!(convertView.getTag() instanceof CourseFirstHolder)) {
                        convertView = createView(viewType, parent);
                    }
                    break;
                case 1:

                    if (!(convertView.getTag() instanceof CourseSecondHolder)) {
                        convertView = createView(viewType, parent);
                    }
                    break;
                // createView builds views only for levels 0 and 1.
                default:
                    break;
            }
        }

        // 绑定视图的数据
        bindView(node, viewType, position, convertView);
        return convertView;
    }

    /**
     * 创建视图
     *
     * @param viewType 节点的类型
     */
    private View createView(int viewType, ViewGroup parent) {
        // Inflates with the inflater held by the base adapter and stores the holder as the tag.
        // getNodeView later checks that tag with instanceof, and bindView casts it back.
        View convertView = null;
        switch (viewType) {
            case 0: {// 章（ny_1）

                convertView = inflater.inflate(R.layout.item_after_class_work_list_frist, parent, false);
                CourseFirstHolder holder = new CourseFirstHolder();
                holder.rootLayout = convertView.findViewById(R.id.llllll);
                holder.contentLayout = convertView.findViewById(R.id.first_content_ll);
                holder.titleView = convertView.findViewById(R.id.item_frist_title_txt);
                holder.expandImage = convertView.findViewById(R.id.expand_image_frist);
                holder.placeholderView = convertView.findViewById(R.id.placeholder_view);

                convertView.setTag(holder);
                break;
            }
            case 1: {// 节（ny_2）
                convertView = inflater.inflate(R.layout.item_after_class_work_list_second, parent, false);
                CourseSecondHolder holder = new CourseSecondHolder();
                holder.rootLayout = convertView.findViewById(R.id.llllll2);
                holder.titleView = convertView.findViewById(R.id.item_second_title_txt);
                holder.lookView = convertView.findViewById(R.id.look_work_second);
                holder.bottomLine = convertView.findViewById(R.id.second_bottom_line);
                holder.placeholderView = convertView.findViewById(R.id.placeholder_view);
                convertView.setTag(holder);
                break;
            }
        }
        return convertView;
    }

    /**
     * 数据绑定视图
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindView(Node node, int viewType, int position, View convertView) {
        // The tag's holder class matches viewType because getNodeView has already ensured it.
        switch (viewType) {
            case 1: {// 节
                CourseSecondHolder holder = (CourseSecondHolder) convertView.getTag();
                holder.titleView.setText(node.getName());
                // The last section of a chapter gets rounded bottom corners and a visible spacer,
                // closing the chapter's card; the other sections stay plain white.
                if (node.isLastOne()) {
                    holder.rootLayout.setBackgroundResource(R.drawable.angle_rounded_white_bottomleft_and_bottomright_10dp);
                    holder.placeholderView.setVisibility(View.VISIBLE);
                } else {
                    holder.rootLayout.setBackgroundResource(R.color.white);
                    holder.placeholderView.setVisibility(View.GONE);
                }

                // node.bean must be a MyCourseListBean. Only the first entry of its list decides
                // the label.
                MyCourseListBean myCourseListBean = (MyCourseListBean) node.bean;
                if (myCourseListBean.getList() != null && myCourseListBean.getList().size() > 0) {
                    MyCourseListBean.ListBean listBean = myCourseListBean.getList().get(0);
                    holder.lookView.setVisibility(View.VISIBLE);
                    // For example, in module "课后作业" with isComplete 1 the label reads "查看". With
                    // 0, or in any other module, it is hidden.
                    if ("学习感悟".equals(moduleType) && listBean.getIsAddPerception() == 1) {//学习感
                        holder.lookView.setText("查看");
                    } else if ("课后作业".equals(moduleType) && listBean.getIsComplete() == 1) {//作业
                        holder.lookView.setText("查看");
                    } else {
                        holder.lookView.setVisibility(View.GONE);
                    }
                }
                // Reset to visible on each bind because rows are recycled; only the last section
                // hides it again.
                holder.bottomLine.setVisibility(View.VISIBLE);

                if (node.isLastOne()) {
                    holder.bottomLine.setVisibility(View.GONE);
                }
                break;
            }
            case 0: {            // 章
                CourseFirstHolder holder = (CourseFirstHolder) convertView.getTag();

                // 展开图标
                if (node.getIcon() != -1) {
                    holder.expandImage.setVisibility(View.VISIBLE);
                    holder.expandImage.setImageResource(node.getIcon());
                } else {
                    holder.expandImage.setVisibility(View.GONE);
                }

                holder.titleView.setText(node.getName());

                // An expanded chapter uses the header image, a white title and no spacer, so its
                // sections join below it. A collapsed chapter is a rounded white card with dark
                // text and a spacer.
                if (node.isExpand()) {
                    holder.contentLayout.setBackgroundResource(R.drawable.angle_rounded_and_white_10dp);
                    holder.rootLayout.setBackgroundResource(R.mipmap.mycourse_first_level_bg);
                    holder.titleView.setTextColor(context19.getResources().getColor(R.color.gffffff));
                    holder.placeholderView.setVisibility(View.GONE);
                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.angle_rounded_and_white_10dp);
                    holder.titleView.setTextColor(context19.getResources().getColor(R.color.g333333));
                    holder.placeholderView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Holds the views of a chapter row. Its class is what marks a reused row as level 0.
     */
    class CourseFirstHolder {
        private LinearLayout rootLayout, contentLayout;

        private ImageView expandImage;
        private View placeholderView;
        private TextView titleView;

    }

    /**
     * Holds the views of a section row. Its class is what marks a reused row as level 1.
     */
    static class CourseSecondHolder {
        private LinearLayout rootLayout;
        private TextView titleView;
        private TextView lookView;
        private View bottomLine, placeholderView;

    }


    /**
     * Counts the underscores in the id, which must be a String, making one loop pass per
     * underscore. For example, "3" is level 0, "3_12" is level 1 and "3_12_5" is level 2.
     */
    private int getLevel(Node node) {
        String c = (String) node.getId();
        int ind;
        int level = 0;
        while (true) {
            if (c.contains("_")) {
                ind = c.indexOf("_");
                level = level + 1;
                c = c.substring(ind + 1);
            } else {
                break;
            }
        }
        return level;
    }

}
