/*
 * Wires the shopping card fragment's layout views to its fields and click handler on bind, and
 * drops those field references on unbind. bind looks up each view by id, casts it into the
 * matching field, and attaches a listener to the back, help and print labels and to the buy
 * button. Each of these listeners sends the click to the fragment's single onClick method, which
 * switches on the view id. unbind is meant to follow bind and only clears the fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

public class CustomerShoppingCardFragment$$ViewBinder<T extends CustomerShoppingCardFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and method being bound, so a failed lookup or
        // cast can report which binding needed this view.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // DebouncingOnClickListener passes clicks on through doClick and suppresses clicks that
        // arrive in quick succession, so a double tap does not run onClick twice.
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
        // The title bar, divider, list and checkbox only fill fields and get no listener here; the
        // checkbox is toggled through the print label's click instead.
        target.titleRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
        target.tittleDv = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        target.cardList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.product_list, "field 'cardList'"), R.id.product_list, "field 'cardList'");
        target.printCb = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The buy button is looked up only to attach its listener; no field keeps it, so unbind
        // has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.buy_shopping_card_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the field references are released here; the listeners attached in bind are not removed.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.cardList = null;
        target.printCb = null;
        target.printTv = null;
    }
}
