/*
 * Connects the category selector's view fields to its inflated layout and sends clicks to its
 * onClick. bind looks up each id in source, casts the view to the field's widget type and stores
 * it on the target. Four views (close, cancel, ok and the category header row) also get a
 * debounced listener that forwards to target.onClick. unbind clears the same ten fields, so bind
 * must have run before any field is read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter lets one binder serve PopupProductCategorySelector and any subclass of it,
 * since every field it writes lives on that class.
 */
public class PopupProductCategorySelector$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopupProductCategorySelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup throws if source has no view with this id, and the quoted text names
        // the field and method in that error. A field that also takes a click keeps the view in
        // the shared local so the listener can be attached after the cast.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener collapses rapid repeated clicks, so one tap does not run
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without a click handler are looked up and cast in a single expression, with no
        // listener attached.
        target.inputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        target.clearIb = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb'"), R.id.clear_ib, "field 'clearIb'");
        // The list field is found under the supplier_list id, so the layout must define that id
        // for this binding to succeed.
        target.categoryList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.supplier_list, "field 'categoryList'"), R.id.supplier_list, "field 'categoryList'");
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        target.returnIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.return_iv, "field 'returnIv'"), R.id.return_iv, "field 'returnIv'");
        target.categoryNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.category_name_tv, "field 'categoryNameTv'"), R.id.category_name_tv, "field 'categoryNameTv'");
        view = (View) finder.findRequiredView(source, R.id.category_ll, "field 'categoryLl' and method 'onClick'");
        target.categoryLl = (LinearLayout) finder.castView(view, R.id.category_ll, "field 'categoryLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulling every bound field releases the target's references to views of a destroyed layout.
     * The listeners set in bind stay on those views.
     */
    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.inputEt = null;
        target.clearIb = null;
        target.categoryList = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.returnIv = null;
        target.categoryNameTv = null;
        target.categoryLl = null;
    }
}
