/*
 * Wires the views of the shopping-card purchase screen into BuyShoppingCardFragment's fields
 * through ButterKnife. bind looks up each view by resource id in the source, casts it to the
 * field's declared type and stores it on the target. Five of these views also get a debouncing
 * click listener, and every one of those listeners forwards to the target's single onClick, which
 * switches on the view id. unbind nulls all seventeen fields so the fragment stops holding views
 * once its view is gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

public class BuyShoppingCardFragment$$ViewBinder<T extends BuyShoppingCardFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The source is the inflated root view handed in by ButterKnife.bind. findRequiredView throws
     * if an id is absent, and the quoted text names the field or method in that error. The view is
     * kept in a local so the same instance can be both cast and given a listener.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The debouncing listener drops a second click that arrives before the first one has been
        // dispatched, so a double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.titleRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
        // A plain View needs no cast, so it is stored straight from findRequiredView.
        target.tittleDv = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        target.currencySymbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.currency_symbol_tv, "field 'currencySymbolTv'"), R.id.currency_symbol_tv, "field 'currencySymbolTv'");
        target.priceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.infoTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        // The id and the field name differ here: field rechargeRuleList takes the view with id
        // pass_product_list. Likewise, shoppingCardListLl takes pass_product_ll on the next line.
        target.rechargeRuleList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_list, "field 'rechargeRuleList'"), R.id.pass_product_list, "field 'rechargeRuleList'");
        target.shoppingCardListLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_ll, "field 'shoppingCardListLl'"), R.id.pass_product_ll, "field 'shoppingCardListLl'");
        target.rechargeRuleDv = (View) finder.findRequiredView(source, R.id.recharge_rule_dv, "field 'rechargeRuleDv'");
        target.payMethodRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'"), R.id.pay_method_rv, "field 'payMethodRv'");
        target.printCb = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.guiderTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        // Only the guider row is clickable. guiderTv is bound without a listener, so taps on the
        // text reach onClick through this parent layout.
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.infoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.info_ll, "field 'infoLl'"), R.id.info_ll, "field 'infoLl'");
    }

    /**
     * Clears every field that bind set. Listeners stay attached to the views, but those views are
     * released with the fragment's view.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.currencySymbolTv = null;
        target.priceTv = null;
        target.infoTv = null;
        target.rechargeRuleList = null;
        target.shoppingCardListLl = null;
        target.rechargeRuleDv = null;
        target.payMethodRv = null;
        target.printCb = null;
        target.printTv = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.okBtn = null;
        target.infoLl = null;
    }
}
