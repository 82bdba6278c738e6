/*
 * Checks that an unordered node list is flattened into display order and then filtered for
 * visibility. The nodes are given child-first and out of order, so the sort must place each node
 * after its parent by id. The int argument sets how many top levels start expanded, and the
 * boolean expands everything.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.prisavan.bean.Node;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The flat tree order: parents before their children, depth first; only roots and children of
 * expanded nodes show, and collapsing a node hides its whole subtree.
 */
public class TreeUtilTest {

    /**
     * Each node's label is its id; a parent id of "-1" marks a root in these fixtures.
     */
    private static Node<String, Object> node(String id, String parentId) {
        return new Node<String, Object>(id, parentId, id);
    }

    private static List<String> ids(List<Node> nodes) {
        List<String> out = new ArrayList<>();
        for (Node n : nodes) {
            out.add((String) n.getId());
        }
        return out;
    }

    /**
     * This is an instance field, so each test gets a fresh list and expand flags set in one test
     * do not leak into another.
     */
    private final List<Node> given = new ArrayList<Node>(Arrays.<Node>asList(
            node("1.1.1", "1.1"), node("2", "-1"), node("1.2", "1"), node("1", "-1"), node("1.1", "1")));

    @Test
    public void sortsDepthFirstAndShowsOnlyRootsWhenCollapsed() {
        List<Node> sorted = TreeUtil.sortNodes(given, 0, false);
        // Siblings keep their input order: "2" precedes "1" and "1.2" precedes "1.1", each
        // followed by its own subtree.
        assertEquals(Arrays.asList("2", "1", "1.2", "1.1", "1.1.1"), ids(sorted));
        assertEquals(Arrays.asList("2", "1"), ids(TreeUtil.filterVisibleNodes(sorted)));
    }

    @Test
    public void theLevelOpensTheTopLevelsAndCollapsingHidesTheSubtree() {
        List<Node> sorted = TreeUtil.sortNodes(given, 1, false);
        assertEquals(Arrays.asList("2", "1", "1.2", "1.1"), ids(TreeUtil.filterVisibleNodes(sorted)));
        // Index 3 of the sorted list is "1.1". Expanding it reveals its child because its parent
        // "1" is already expanded at level 1.
        sorted.get(4 - 1).setExpand(true); // "1.1"
        assertEquals(Arrays.asList("2", "1", "1.2", "1.1", "1.1.1"), ids(TreeUtil.filterVisibleNodes(sorted)));
        sorted.get(1).setExpand(false); // "1"
        // Collapsing "1" also hides "1.1.1", even though "1.1" itself is still marked expanded.
        assertEquals(Arrays.asList("2", "1"), ids(TreeUtil.filterVisibleNodes(sorted)));
    }

    @Test
    public void expandAllShowsEveryNode() {
        assertEquals(5, TreeUtil.filterVisibleNodes(TreeUtil.sortNodes(given, 0, true)).size());
    }
}
