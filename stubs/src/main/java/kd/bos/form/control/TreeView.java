// Stand-in for the host platform's tree: the root nodes shown (a node added again replaces the one of its id) and the focused node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focused;

    public void addNode(TreeNode node) {
        nodes.removeIf(n -> n.getId().equals(node.getId()));
        nodes.add(node);
    }
    public void deleteAllNodes() { nodes.clear(); }
    public List<TreeNode> getNodes() { return nodes; }
    public void focusNode(TreeNode node) { focused = node; }
    public TreeNode getFocused() { return focused; }
    public void addTreeNodeClickListener(TreeNodeClickListener listener) { listen(TreeNodeClickListener.class, listener); }
}
