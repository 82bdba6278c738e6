package app.util;

import com.prisavan.bean.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the flat tree order TreeAdapter shows: links every node to its parent (the node whose id
 * equals its pId) and children, then lists the roots depth first with each node's children after
 * it. Nodes above the given level start expanded, all of them with expandAll.
 */
public class TreeUtil {

    public static List<Node> sortNodes(List<Node> nodes, int level, boolean expandAll) {
        List<Node> result = new ArrayList<Node>();
        if (nodes == null) {
            return result;
        }
        for (Node node : nodes) {
            node.setParent(null);
        }
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = 0; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                if (i != j && m.getpId() != null && m.getpId().equals(n.getId())) {
                    if (!n.getChildren().contains(m)) {
                        n.getChildren().add(m);
                    }
                    m.setParent(n);
                }
            }
        }
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, level, expandAll);
            }
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int level, boolean expandAll) {
        result.add(node);
        if (expandAll || node.getLevel() < level) {
            node.setExpand(true);
        }
        for (Object child : node.getChildren()) {
            addNode(result, (Node) child, level, expandAll);
        }
    }

    /**
     * The nodes a list shows: roots, and nodes whose parent is expanded (collapsing a node
     * collapses its descendants, so their subtrees drop out too).
     */
    public static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        if (nodes == null) {
            return result;
        }
        for (Node node : nodes) {
            if (node.isRoot() || node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }
}
