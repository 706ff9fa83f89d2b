/*
 * Records alternative discount states as a tree of DiscountNode snapshots and restores the one
 * with the lowest discounted subtotal into the shared DiscountCalculation. captureSnapshot reads
 * the calculation's collection, basket items and promotion coupons, and applySnapshot writes a
 * snapshot's fields back. Callers create child nodes and attach alternative snapshots while they
 * explore. applyRootSelection then walks the tree bottom-up, pruning losing branches. Selection
 * applies each candidate to the calculation to read its subtotal, so the calculation is changed
 * during the walk.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.discount3.Resettable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a tree of discount snapshots and selects the cheapest one.
 */
public class DiscountTreeBuilder {

    private FilterContext context;
    private DiscountCalculation discountResult;
    private DiscountNode rootNode;
    private DiscountNode currentNode;

    public DiscountTreeBuilder(FilterContext context) {
        this.context = context;
        this.discountResult = context.getDiscountResult();
        // The root snapshot records the calculation as it stands at construction, before any
        // alternative is tried.
        rootNode = createRootNode();
        currentNode = rootNode;
    }

    private DiscountNode createRootNode() {
        DiscountNode root = new DiscountNode();
        root.setSnapshot(captureSnapshot());
        return root;
    }

    public DiscountNode getRootNode() {
        return this.rootNode;
    }

    public void setDiscountResult(DiscountCalculation discountResult) {
        this.discountResult = discountResult;
    }

    /**
     * Re-reads the calculation from the context, so later captures and restores act on whatever
     * result the context now holds.
     */
    public FilterContext refreshContext() {
        this.setDiscountResult(this.context.getDiscountResult());
        return this.context;
    }

    public DiscountSnapshot captureSnapshot() {
        DiscountSnapshot snapshot = new DiscountSnapshot();
        snapshot.setCollection(DiscountUtils.copyCollection(discountResult.getDiscountCollection()));
        snapshot.setBasketItems(BasketHelper.copyAll(discountResult.getBasketItems()));
        snapshot.setExtras(new ArrayList<>(discountResult.getPromotionCoupons()));
        snapshot.setPrimaryGroups(snapshot.getPrimaryGroups());
        snapshot.setSecondaryGroups(snapshot.getSecondaryGroups());
        return snapshot;
    }

    /**
     * Resets the given object, records the current state as an alternative on parentNode, then
     * restores the parent's own snapshot so the next alternative starts from the parent's state.
     */
    public DiscountTreeBuilder attachSnapshot(DiscountNode parentNode, Resettable resettable) {
        if (resettable != null) {
            resettable.reset();
        }
        parentNode.getSnapshots().add(captureSnapshot());
        this.applySnapshot(parentNode.getSnapshot());
        return this;
    }

    /**
     * Unlike createChildNode, this also moves the cursor, so the next advance nests under the new
     * node.
     */
    public DiscountNode advanceCurrentNode() {
        currentNode = createChildNode(currentNode);
        return currentNode;
    }

    public DiscountNode createChildNode(DiscountNode parentNode) {
        DiscountNode childNode = parentNode.addChild();
        childNode.setSnapshot(captureSnapshot());
        return childNode;
    }

    public DiscountTreeBuilder applyRootSelection() {
        // Selection leaves the calculation holding whichever candidate was applied last, so the
        // winner is applied again here.
        this.applySnapshot(selectBestSnapshot(rootNode));
        return this;
    }

    /**
     * A node with no children and no extra snapshots returns its own snapshot. Otherwise the
     * candidates are each child's best plus the node's extra snapshots, and the node's own
     * snapshot is not among them. Ties go to the later candidate because the comparison uses
     * less-or-equal. Any point-expected candidate beats all others. For example, subtotals 80
     * without points and 90 with points select the 90 one.
     */
    public DiscountSnapshot selectBestSnapshot(DiscountNode node) {
        if (node.getChildren().size() == 0 && node.getSnapshots().size() == 0) {
            return node.getSnapshot();
        }
        // HashMap key order is unspecified, so when children tie, which one wins depends on
        // iteration order.
        Map<DiscountSnapshot, DiscountNode> childSnapshots = new HashMap<>();
        for (DiscountNode child : node.getChildren()) {
            childSnapshots.put(selectBestSnapshot(child), child);
        }
        List<DiscountSnapshot> snapshots = new ArrayList<>(childSnapshots.keySet());
        snapshots.addAll(node.getSnapshots());

        // Find the snapshot with lowest total price
        BigDecimal lowestPrice = null;
        DiscountSnapshot bestSnapshot = null;
        BigDecimal lowestPointPrice = null;
        DiscountSnapshot pointBestSnapshot = null;
        // A single candidate is applied and taken without reading its subtotal.
        if (snapshots.size() == 1) {
            this.applySnapshot(snapshots.get(0));
            bestSnapshot = snapshots.get(0);
        } else {
            for (DiscountSnapshot snapshot : snapshots) {
                this.applySnapshot(snapshot);
                // The subtotal and the point flag are read after applying the candidate, so they
                // reflect that candidate's state.
                BigDecimal totalPrice = discountResult.getDiscountedSubtotal();
                if (discountResult.isPointExpected()) {
                    if (lowestPointPrice == null || totalPrice.compareTo(lowestPointPrice) <= 0) {
                        lowestPointPrice = totalPrice;
                        pointBestSnapshot = snapshot;
                    }
                } else if (lowestPrice == null || totalPrice.compareTo(lowestPrice) <= 0) {
                    lowestPrice = totalPrice;
                    bestSnapshot = snapshot;
                }
            }
        }

        if (pointBestSnapshot != null) {
            bestSnapshot = pointBestSnapshot;
        }
        // If a child won, the other children and all extra snapshots are dropped. Otherwise every
        // child is dropped and only the winning extra snapshot remains, so a second pass returns
        // the same result.
        if (childSnapshots.containsKey(bestSnapshot)) {
            Set<DiscountSnapshot> childSnapshotKeys = childSnapshots.keySet();
            for (DiscountSnapshot key : childSnapshotKeys) {
                if (key != bestSnapshot) {
                    node.getChildren().remove(childSnapshots.get(key));
                }
            }
            node.getSnapshots().clear();
        } else {
            node.getChildren().clear();
            node.getSnapshots().clear();
            node.getSnapshots().add(bestSnapshot);
        }

        return bestSnapshot;
    }

    /**
     * Writes all five fields, group lists included, so the calculation reflects only this
     * snapshot.
     */
    private void applySnapshot(DiscountSnapshot snapshot) {
        discountResult.setDiscountCollection(snapshot.getCollection());
        discountResult.setBasketItems(snapshot.getBasketItems());
        discountResult.setPromotionCoupons(snapshot.getExtras());
        discountResult.setGroups(snapshot.getPrimaryGroups());
        discountResult.setDiscountGroups(snapshot.getSecondaryGroups());
    }
}
