/*
 * Reads a chapter tree kept as a map from ID to node, where each node's PARENTID names its parent;
 * depth is counted by climbing parents until one is missing.
 */
package app.util;

import com.prisavan.bean.TreePoint;

import java.util.Map;

/**
 * 章节树：节点按 ID 存在 map 中，PARENTID 指向父节点。
 */
public class TreeUtils {

    /** 按 ID 取节点，没有时为 null */
    public static TreePoint findById(String id, Map<String, TreePoint> pointMap) {
        return pointMap == null ? null : pointMap.get(id);
    }

    /** 节点的父节点；根节点没有父节点，为 null */
    public static TreePoint findParent(TreePoint point, Map<String, TreePoint> pointMap) {
        return findById(point.getPARENTID(), pointMap);
    }

    /**
     * Only returns the parent, as findParent does, and leaves the map unchanged.
     */
    public static TreePoint attachToTree(TreePoint point, Map<String, TreePoint> pointMap) { return findParent(point, pointMap); }

    /** 节点深度：根节点为 0，每向下一层加 1 */
    public static int getLevel(TreePoint point, Map<String, TreePoint> pointMap) {
        int level = 0;
        TreePoint parent = findParent(point, pointMap);
        // A node whose PARENTID is its own ID ends the climb. For example, with C under B and B
        // under root A, getLevel(C) steps to B, then to A, and returns 2.
        while (parent != null && parent != point) {
            level++;
            point = parent;
            parent = findParent(point, pointMap);
        }
        return level;
    }
}
