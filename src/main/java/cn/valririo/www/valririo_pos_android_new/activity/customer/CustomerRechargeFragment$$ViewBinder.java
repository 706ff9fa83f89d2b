/*
 * Wires CustomerRechargeFragment's layout into its fields for ButterKnife. bind looks up each
 * required view by id in source, casts it to the field's declared type and stores it on the
 * target. The back, help, amount, gift, OK, print and guider views also get a debouncing click
 * listener that forwards to the fragment's single onClick. unbind nulls every field that bind set,
 * and the fragment reaches it through ButterKnife.unbind in onDestroyView. bind must have run
 * before the fragment reads any of these fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

/**
 * T is bounded by CustomerRechargeFragment so the fields can be assigned directly. Those fields
 * are package-private, so this class has to sit in the same package.
 */
public class CustomerRechargeFragment$$ViewBinder<T extends CustomerRechargeFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * The Finder decides where views come from, so source may be a view or an activity. An id that
     * is missing from the layout stops binding with an error that names the field.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // view holds the element being bound whenever it also needs a listener, so the listener
        // goes on the same object that was cast into the field.
        View view;
        // The description string names both the field and the onClick method. It only appears in
        // the error raised when the id is not found.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The debouncing listener ignores further clicks on any debounced view until the main
        // thread runs the re-enable it posts. This comes on top of the fast-click check inside
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All seven listeners call the same onClick, which switches on the view id. A new
                // clickable view needs a listener here and a case there.
                target.onClick(p0);

            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);

            }
        });
        // Views with no click handler are found, cast and assigned in one expression.
        target.titleRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
        // tittleDv is a plain View, so the result of findRequiredView is stored without a cast
        // check.
        target.tittleDv = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        target.symbol1Tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.symbol_1_tv, "field 'symbol1Tv'"), R.id.symbol_1_tv, "field 'symbol1Tv'");
        target.rechargeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.recharge_tv, "field 'rechargeTv'"), R.id.recharge_tv, "field 'rechargeTv'");
        // recharge_ll is the tap area around the amount. Its click, not the inner text view, opens
        // the number keypad in onClick.
        view = (View) finder.findRequiredView(source, R.id.recharge_ll, "field 'rechargeLl' and method 'onClick'");
        target.rechargeLl = (LinearLayout) finder.castView(view, R.id.recharge_ll, "field 'rechargeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);

            }
        });
        view = (View) finder.findRequiredView(source, R.id.gift_ll, "field 'giftLl' and method 'onClick'");
        target.giftLl = (LinearLayout) finder.castView(view, R.id.gift_ll, "field 'giftLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);

            }
        });
        // The cast fails if the layout declares a widget other than a SmoothCheckBox under this
        // id.
        target.printCb = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);

            }
        });
        target.giftTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_tv, "field 'giftTv'"), R.id.gift_tv, "field 'giftTv'");
        target.symbol2Tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.symbol_2_tv, "field 'symbol2Tv'"), R.id.symbol_2_tv, "field 'symbol2Tv'");
        target.payMethodRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'"), R.id.pay_method_rv, "field 'payMethodRv'");
        // rechargeRuleList is bound to the pass_product_list id, and rechargeRuleListLl below is
        // bound to pass_product_ll. Renaming either the layout id or the field means editing the
        // matching line here.
        target.rechargeRuleList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_list, "field 'rechargeRuleList'"), R.id.pass_product_list, "field 'rechargeRuleList'");
        target.rechargeRuleDv = (View) finder.findRequiredView(source, R.id.recharge_rule_dv, "field 'rechargeRuleDv'");
        target.rechargeRuleListLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.pass_product_ll, "field 'rechargeRuleListLl'"), R.id.pass_product_ll, "field 'rechargeRuleListLl'");
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);

            }
        });
        target.guiderTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);

            }
        });
        target.normalLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.normal_ll, "field 'normalLl'"), R.id.normal_ll, "field 'normalLl'");
        target.currencySymbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.currency_symbol_tv, "field 'currencySymbolTv'"), R.id.currency_symbol_tv, "field 'currencySymbolTv'");
        target.priceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.infoTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        target.infoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.info_ll, "field 'infoLl'"), R.id.info_ll, "field 'infoLl'");
        target.regularLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.regular_ll, "field 'regularLl'"), R.id.regular_ll, "field 'regularLl'");
        target.contentLl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        target.categoryTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv'"), R.id.category_tv, "field 'categoryTv'");
        target.rechargeTitleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.recharge_title_tv, "field 'rechargeTitleTv'"), R.id.recharge_title_tv, "field 'rechargeTitleTv'");
        target.chooseRegularTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.choose_regular_tv, "field 'chooseRegularTv'"), R.id.choose_regular_tv, "field 'chooseRegularTv'");
    }

    /**
     * Nulls exactly the fields that bind set. The click listeners stay on the views and are not
     * removed here.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.symbol1Tv = null;
        target.rechargeTv = null;
        target.rechargeLl = null;
        target.giftLl = null;
        target.printCb = null;
        target.okBtn = null;
        target.giftTv = null;
        target.symbol2Tv = null;
        target.payMethodRv = null;
        target.rechargeRuleList = null;
        target.rechargeRuleDv = null;
        target.rechargeRuleListLl = null;
        target.printTv = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.normalLl = null;
        target.currencySymbolTv = null;
        target.priceTv = null;
        target.infoTv = null;
        target.infoLl = null;
        target.regularLl = null;
        target.contentLl = null;
        target.categoryTv = null;
        target.rechargeTitleTv = null;
        target.chooseRegularTv = null;
    }
}
