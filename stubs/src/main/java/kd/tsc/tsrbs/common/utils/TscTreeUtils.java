// Replacement for the sibling recruitment service app's tree helpers: a root, a node per row, and search over the tree cached in the page cache under the tree's key.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public class TscTreeUtils {
    public static TreeNode renderRoot() { return new TreeNode(null, "0", ResManager.loadKDString("全部", "TscTreeUtils_0", "tsc-tsrbs-common")); }
    public static TreeNode getTreeNode(DynamicObject dy, String parentId) { return new TreeNode(parentId, dy.getString("id"), dy.getString("name")); }

    public static void searchTalentTree(String searchText, IFormView view, IPageCache pageCache, String treeKey) {
        String key = treeKey == null ? "treeview" : treeKey;
        TreeNode root = SerializationUtils.fromJsonString(pageCache.get(key), TreeNode.class);
        root.setChildren(keep(root.getChildren(), searchText));
        TreeView tree = view.getControl(key);
        tree.deleteAllNodes();
        tree.addNode(root);
    }

    private static List<TreeNode> keep(List<TreeNode> nodes, String text) {
        List<TreeNode> kept = new ArrayList<>();
        for (TreeNode node : nodes == null ? new ArrayList<TreeNode>() : nodes) {
            node.setChildren(node.getChildren() == null ? null : keep(node.getChildren(), text));
            if (node.getText() != null && node.getText().contains(text) || node.getChildren() != null && !node.getChildren().isEmpty()) {
                kept.add(node);
            }
        }
        return kept;
    }
}
