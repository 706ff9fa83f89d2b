/*
 * Binds the style selector's layout views to its fields and sends clicks from four views to its
 * onClick. Each id is looked up and cast to the field's type. Cancel, OK, the category row and
 * close_ib each get a debouncing listener that forwards to target.onClick. unbind nulls the fields
 * again. Every id is required, so a layout missing any of them throws during bind.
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

public class PopCashIncomeExpenseStyleSelector$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopCashIncomeExpenseStyleSelector>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.return_iv, "field 'returnIv'");
        target.returnIv = finder.castView(view, R.id.return_iv, "field 'returnIv'");
        view = finder.findRequiredView(source, R.id.category_name_tv, "field 'categoryNameTv'");
        target.categoryNameTv = finder.castView(view, R.id.category_name_tv, "field 'categoryNameTv'");
        // Clicks on the category row reach onClick, but the selector's switch has no case for this
        // id.
        view = finder.findRequiredView(source, R.id.category_ll, "field 'categoryLl' and method 'onClick'");
        target.categoryLl = finder.castView(view, R.id.category_ll, "field 'categoryLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The input field, clear button and return icon are bound without listeners.
        view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
        target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
        view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view = finder.findRequiredView(source, R.id.supplier_list, "field 'supplierList'");
        target.supplierList = finder.castView(view, R.id.supplier_list, "field 'supplierList'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // castView throws if the view with this id is not compatible with the field's LinearLayout
        // type.
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        // close_ib is bound only for its click and has no field.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls the nine fields set in bind.
        target.returnIv = null;
        target.categoryNameTv = null;
        target.categoryLl = null;
        target.inputEt = null;
        target.clearIb = null;
        target.supplierList = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
    }
}
