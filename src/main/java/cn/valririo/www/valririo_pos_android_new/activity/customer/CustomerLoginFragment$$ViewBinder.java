/*
 * Binds the views of CustomerLoginFragment's layout to its fields and routes taps on four of them
 * to the fragment's onClick. bind looks up each required view by id, casts it and stores it on the
 * target, and unbind nulls the same seven fields so the fragment stops holding the views after its
 * view is gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerLoginFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerLoginFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * For back, help, clear and search, the same looked-up view is stored in the field and given a
     * DebouncingOnClickListener, so rapid repeat taps are debounced before they reach
     * target.onClick. The description strings name the field and method, so a failed lookup
     * reports which binding broke.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is missing from the layout,
        // so every field set here is non-null once bind returns.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = (ImageButton) finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.customerLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.customer_ls, "field 'customerLs'"), R.id.customer_ls, "field 'customerLs'");
        // keyboardLl is bound from R.id.content_ll; the field name and the id differ, so match by
        // id when editing the layout.
        target.keyboardLl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'keyboardLl'"), R.id.content_ll, "field 'keyboardLl'");
        target.inputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        view = (View) finder.findRequiredView(source, R.id.search_ib, "field 'searchIb' and method 'onClick'");
        target.searchIb = (ImageButton) finder.castView(view, R.id.search_ib, "field 'searchIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Must stay in step with bind: a field added there needs a matching null here, or the fragment
     * keeps a reference to a destroyed view.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.clearIb = null;
        target.customerLs = null;
        target.keyboardLl = null;
        target.inputEt = null;
        target.searchIb = null;
    }
}
