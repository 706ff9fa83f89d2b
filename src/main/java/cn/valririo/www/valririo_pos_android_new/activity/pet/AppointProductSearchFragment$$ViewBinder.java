/*
 * Wires the appointment search fragment's layout views into its fields and sends taps on the close
 * and clear buttons to the fragment's onClick. unbind clears those fields again. ButterKnife's
 * findRequiredView throws when an id is absent from the source view, so the layout and these ids
 * must stay in step.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AppointProductSearchFragment$$ViewBinder<T extends AppointProductSearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.barcodeAndName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.barcode_and_name, "field 'barcodeAndName'"), R.id.barcode_and_name, "field 'barcodeAndName'");
        // Close is both stored in a field and given a listener, so it is looked up once and that
        // one view is reused for both.
        View view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener filters repeated taps before forwarding to onClick, which tells
        // close from clear by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.inputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        // The local view variable is reused for the clear button, which gets the same
        // field-plus-listener treatment as close.
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = (ImageButton) finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.productList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.product_list, "field 'productList'"), R.id.product_list, "field 'productList'");
        target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
    }

    /**
     * Nulls every field set in bind so the fragment holds no views once ButterKnife.unbind runs in
     * its onDestroyView; the click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.barcodeAndName = null;
        target.closeIb = null;
        target.inputEt = null;
        target.clearIb = null;
        target.productList = null;
        target.rootRl = null;
    }
}
