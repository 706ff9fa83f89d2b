/*
 * Looks up each required view of the guider popup by resource id, casts it to its field type and
 * stores it on the target selector. It also routes clicks on the close, clear, cancel and OK
 * controls to the target's single onClick method. bind has to run after the layout is inflated.
 * unbind nulls every field it set, so the fragment keeps no view references after its view is
 * gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupGuiderSelector$$ViewBinder<T extends PopupGuiderSelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, naming the description string, when the id is absent from the
        // inflated layout. Every id listed here must therefore exist in that layout.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself,
        // so a fast double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        target.inputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = (ImageButton) finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        // The ListView lives under R.id.supplier_list although the field is guiderList, so a
        // rename on either side must keep this pairing.
        target.guiderList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.supplier_list, "field 'guiderList'"), R.id.supplier_list, "field 'guiderList'");
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        target.searchLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'"), R.id.search_ll, "field 'searchLl'");
        // searchDv is stored as a plain View, so it needs no cast.
        target.searchDv = (View) finder.findRequiredView(source, R.id.search_dv, "field 'searchDv'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same nine fields that bind assigned; the click listeners stay attached to the
        // views themselves.
        target.closeIb = null;
        target.inputEt = null;
        target.clearIb = null;
        target.guiderList = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.searchLl = null;
        target.searchDv = null;
    }
}
