/*
 * Abstract base for showing a flat list of Node beans as an expandable tree in a ListView.
 * allNodes holds every node in the order TreeUtil.sortNodes returns, and visibleNodes is the
 * subset TreeUtil.filterVisibleNodes gives; getCount, getItem and getView all read visibleNodes,
 * while subclasses draw each row in getNodeView. Tapping a row toggles its expand state,
 * recomputes visibleNodes and then notifies the listener. The insert, append, add and reset
 * methods all pass through updateNodes, which rebuilds both lists.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.bean.Node;

import java.util.ArrayList;
import java.util.List;

import app.util.TreeUtil;

public abstract class TreeAdapter extends BaseAdapter {
    /**
     * Row positions index this list, not allNodes.
     */
    public List<Node> visibleNodes = new ArrayList<Node>(); //当前显示的节点
    public List<Node> allNodes = new ArrayList<Node>(); //所有的节点

    public Context context;
    public LayoutInflater inflater;

    /** 构造树结构时使用的层级 **/
    public int level = 0;

    /** 初始化全部展开 **/
    public boolean expandAll = false;


    /** 展开图标 **/
    public int expandIcon = R.mipmap.jiantou_expand_image;
    /** 收缩图标 **/
    public int collapseIcon = R.mipmap.jiantou_noexpand_image;

    public boolean allowLeafClick = false;


    /** 点击事件监听接口 */
    public interface OnNodeClickListener {
        public void onNodeClick(Node node, int position);
    }

    public OnNodeClickListener listener;

    public void setListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Passing -1 for both icons keeps the default arrow images.
     */
    public TreeAdapter(ListView listView, Context context, List<Node> allNodes, int level, boolean expandAll) {
        this(listView, context, allNodes, level, -1, -1, expandAll);
    }

    /**
     * TreeAdapter构造函数
     * @param context
     * @param allNodes 构造树状结构的所有节点
     * @param level 构造树结构时使用的层级
     * @param expandIcon 展开图标，-1使用默认图标
     * @param collapseIcon 收缩图标，-1使用默认图标
     * @param expandAll 是否全部展开
     */
    public TreeAdapter(ListView listView, Context context, List<Node> allNodes, int level, int expandIcon, int collapseIcon, boolean expandAll) {
        if (expandIcon != -1) {
            this.expandIcon = expandIcon;
        }
        if (collapseIcon != -1) {
            this.collapseIcon = collapseIcon;
        }
        //先清空所有节点的临时数据
        for (Node node : allNodes) {
            node.getChildren().clear();
            // A -1 argument falls back to the field's default, so every node ends up with both
            // icons set.
            if (expandIcon != -1) {
                node.iconExpand = expandIcon;
            } else {
                node.iconExpand = this.expandIcon;
            }

            if (collapseIcon != -1) {
                node.iconNoExpand = collapseIcon;
            } else {
                node.iconNoExpand = this.collapseIcon;
            }
        }

        this.level = level;
        this.expandAll = expandAll;
        this.context = context;
        // The children lists cleared above mean sortNodes sees no links left from an earlier
        // build.
        this.allNodes = TreeUtil.sortNodes(allNodes, level, expandAll);
        this.visibleNodes = TreeUtil.filterVisibleNodes(this.allNodes);
        inflater = LayoutInflater.from(context);

        // This replaces any item click listener already set on the ListView; the listener is told
        // after toggling, so it reads from the refreshed visibleNodes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleNode(position);
                if (listener != null)
                    listener.onNodeClick(visibleNodes.get(position), position);
            }
        });
    }

    /**
     * 在所有节点列表的parent位置插入新的节点
     * @param parent 插入位置，-1表示添加到末尾
     * @param nodes
     * @param showLevel
     */
    public void insertNodes(int parent, List<Node> nodes, int showLevel) {
        // The level is stored before updateNodes so that the re-sort uses the new level.
        this.level = showLevel;

        updateNodes(parent, nodes);
    }

    /**
     * 在已有的节点列表后面添加子节点
     * @param nodes
     * @param showLevel
     */
    public void appendNodes(List<Node> nodes, int showLevel) {
        this.level = showLevel;

        updateNodes(-1, nodes);
    }

    /**
     * 使用当前层级添加子节点
     * @param nodes
     */
    public void addNodes(List<Node> nodes) {
        appendNodes(nodes, level);
    }

    /**
     * 重置列表，重新构造树结构
     * @param nodes
     * @param level
     */
    public void resetNodes(List<Node> nodes, int level) {
        // Clearing and then inserting at -1 rebuilds the tree from the given nodes alone.
        allNodes.clear();
        insertNodes(-1, nodes, level);
    }

    /**
     * 展开或折叠节点
     * @param position
     */
    public void toggleNode(int position) {
        Node node = visibleNodes.get(position);
        if (node != null) {
            // A leaf toggles only when allowLeafClick is true; otherwise a tap on it changes
            // nothing here, though the click listener is still called.
            if (!node.isLeaf() || allowLeafClick) {
                node.setExpand(!node.isExpand());
                visibleNodes = TreeUtil.filterVisibleNodes(allNodes);
                notifyDataSetChanged();//刷新视图
            }
        }
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int i) {
        return visibleNodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return getNodeView(visibleNodes.get(i), i, convertView, viewGroup);
    }


    public abstract View getNodeView(Node node, int position, View convertView, ViewGroup parent);


    public final void updateNodes(int parent, List<Node> nodes) {
        for (int i = 0; i < nodes.size(); i++ ) {
            Node node = nodes.get(i);
            node.getChildren().clear();
            // New nodes take the adapter's current icons, replacing any set on them before.
            node.iconExpand = expandIcon;
            node.iconNoExpand = collapseIcon;
        }

        //重置所有节点的新增状态
        for (int i = 0; i < allNodes.size(); i++) {
            Node node = allNodes.get(i);
            node.getChildren().clear();
            node.isNewAdd = false;
        }

        if (parent != -1) {
            // parent is an index into allNodes; a value above its size makes addAll throw.
            allNodes.addAll(parent, nodes);
        } else {
            allNodes.addAll(nodes);
        }

        // The re-sort always passes false for expand-all, whatever expandAll holds.
        allNodes = TreeUtil.sortNodes(allNodes, level, false);
        visibleNodes = TreeUtil.filterVisibleNodes(allNodes);

        notifyDataSetChanged();
    }

}
