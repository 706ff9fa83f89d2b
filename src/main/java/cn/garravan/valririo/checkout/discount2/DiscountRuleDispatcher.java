/*
 * Runs the configured PromotionItemFilter list against a discount tree built for one context and
 * calculation. apply wraps the context in a holder and a FilterContext, builds the tree, and
 * attaches to the root a snapshot whose reset replays every filter on the builder. It then starts
 * root selection.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.DiscountTreeBuilder;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.Resettable;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.List;

public class DiscountRuleDispatcher implements DiscountStrategy {
    /**
     * Set through setRules and read only when the snapshot's reset callback runs.
     */
    private List<PromotionItemFilter> rules;

    public void setRules(List<PromotionItemFilter> rules) {
        this.rules = rules;
    }

    @Override
    public void apply(DiscountContext context, DiscountCalculation discountCalculation) {
        DiscountContextHolder discountContextHolder = new DiscountContextHolder(context);
        FilterContext filterContext = new FilterContext(discountContextHolder, discountCalculation);
        final DiscountTreeBuilder treeBuilder = new DiscountTreeBuilder(filterContext);
        // Each reset replays all filters in list order against the same builder; treeBuilder is
        // final so the anonymous class can capture it.
        treeBuilder.attachSnapshot(treeBuilder.getRootNode(), new Resettable() {
            @Override
            public void reset() {
                // 应用所有的选择规则
                for (PromotionItemFilter f : rules) {
                    f.applyFilters(treeBuilder);
                }
            }
        });
        treeBuilder.applyRootSelection();
    }
}
