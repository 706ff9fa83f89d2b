/*
 * A tree node for discount alternatives that holds its own snapshot, a list of extra candidate
 * snapshots and child nodes. addChild links a new child back to this node as its parent.
 */
package cn.garravan.valririo.checkout.discount;

import java.util.ArrayList;
import java.util.List;

public class DiscountNode {
    private DiscountNode parent;
    private DiscountSnapshot snapshot;
    private List<DiscountSnapshot> snapshots = new ArrayList<>();
    private List<DiscountNode> children = new ArrayList<>();

    public List<DiscountNode> getChildren() {
        return children;
    }

    public void setParent(DiscountNode parent) {
        this.parent = parent;
    }

    public DiscountSnapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(DiscountSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public List<DiscountSnapshot> getSnapshots() {
        return snapshots;
    }

    /**
     * Creates the child with an empty snapshot; callers such as
     * DiscountTreeBuilder.createChildNode set one afterwards.
     */
    public DiscountNode addChild() {
        DiscountNode childNode = new DiscountNode();
        childNode.setParent(this);
        this.children.add(childNode);
        return childNode;
    }
}
