/*
 * Connects the pass-purchase layout to the fragment's fields and click handler. bind looks up each
 * view by resource id in the given source, casts it to the field's type and stores it on the
 * target. Five of the views (back, help, print label, guider row and OK button) also get a
 * listener that forwards to the target's onClick. unbind clears the same seventeen fields, so the
 * fragment keeps no views once its layout is gone.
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

public class BuyPassProductFragment$$ViewBinder<T extends BuyPassProductFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for all five clickable views: each one is looked up once, cast into
        // its field, and then given its listener.
        View view;
        // ButterKnife puts the description string into its error when the id is missing from the
        // layout or the cast fails, so a layout change shows up as a failure here at bind time.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it, so near-simultaneous taps reach onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without click handling are found and cast in a single expression.
        target.titleRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
        // Fields typed as plain View are assigned without a cast.
        target.tittleDv = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        target.currencySymbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.currency_symbol_tv, "field 'currencySymbolTv'"), R.id.currency_symbol_tv, "field 'currencySymbolTv'");
        target.priceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.infoTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        target.passProductList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_list, "field 'passProductList'"), R.id.pass_product_list, "field 'passProductList'");
        target.passProductLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_ll, "field 'passProductLl'"), R.id.pass_product_ll, "field 'passProductLl'");
        target.rechargeRuleDv = (View) finder.findRequiredView(source, R.id.recharge_rule_dv, "field 'rechargeRuleDv'");
        target.payMethodRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'"), R.id.pay_method_rv, "field 'payMethodRv'");
        target.printCb = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.guiderTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.infoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.info_ll, "field 'infoLl'"), R.id.info_ll, "field 'infoLl'");
    }
    @Override
    public void unbind(T target) {
        // unbind sets every field that bind assigned back to null. After it runs, any callback
        // that reaches the fragment later sees null views.
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.currencySymbolTv = null;
        target.priceTv = null;
        target.infoTv = null;
        target.passProductList = null;
        target.passProductLl = null;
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
