/*
 * Looks up the fragment's nine layout views by id, stores each in the matching target field, and
 * attaches click handling to five of them. Each handler is a debouncing listener that forwards the
 * clicked view to target.onViewClicked. bind must run on an inflated layout before the fields are
 * read. unbind later nulls every field it set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiQuickCashFragment2$$ViewBinder<T extends AiQuickCashFragment2> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is absent from the layout, and the quoted
        // description names the field in that error. castView then casts to the field's declared
        // type, so a layout view of another class fails here at bind time.
        target.emptyLl = finder.castView((View) finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl'"), R.id.empty_ll, "field 'emptyLl'");
        View view;
        view = (View) finder.findRequiredView(source, R.id.cash_icon_ll, "field 'cashIconLl' and method 'onViewClicked'");
        target.cashIconLl = finder.castView(view, R.id.cash_icon_ll, "field 'cashIconLl'");
        // The debouncing listener drops a click that arrives before the previous one is handled,
        // so a double tap does not run onViewClicked twice; several of those handlers pop the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // All five clickable views share one handler, which tells them apart by view id.
        view = (View) finder.findRequiredView(source, R.id.add_ll, "field 'addLl' and method 'onViewClicked'");
        target.addLl = finder.castView(view, R.id.add_ll, "field 'addLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.clearUpLl = finder.castView((View) finder.findRequiredView(source, R.id.clear_up_ll, "field 'clearUpLl'"), R.id.clear_up_ll, "field 'clearUpLl'");
        view = (View) finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.categoryGv = finder.castView((View) finder.findRequiredView(source, R.id.category_gv, "field 'categoryGv'"), R.id.category_gv, "field 'categoryGv'");
        target.productGv = finder.castView((View) finder.findRequiredView(source, R.id.product_gv, "field 'productGv'"), R.id.product_gv, "field 'productGv'");
        view = (View) finder.findRequiredView(source, R.id.go_all_tv, "field 'goAllTv' and method 'onViewClicked'");
        target.goAllTv = finder.castView(view, R.id.go_all_tv, "field 'goAllTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
        target.contentRl = finder.castView(view, R.id.content_rl, "field 'contentRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.emptyLl = null;
        target.cashIconLl = null;
        target.addLl = null;
        target.clearUpLl = null;
        target.closeIv = null;
        target.categoryGv = null;
        target.productGv = null;
        target.goAllTv = null;
        target.contentRl = null;
    }
}
