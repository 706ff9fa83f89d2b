/*
 * Binds eight views of the pet selector layout into its fields and routes taps on the back text
 * and the add button to onViewClicked, which tells them apart by id. unbind clears all eight
 * again. ButterKnife's findRequiredView throws when an id is absent from the source view, so the
 * layout and these ids must stay in step.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupPetSelector$$ViewBinder<T extends PopupPetSelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Back is both stored in a field and given a listener, so one lookup serves both.
        View view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.inputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        // The clear button is only stored in a field; no click listener is attached to it here.
        target.clearIb = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb'"), R.id.clear_ib, "field 'clearIb'");
        target.searchLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'"), R.id.search_ll, "field 'searchLl'");
        // Kept as a plain View, so no cast is needed.
        target.searchDv = (View) finder.findRequiredView(source, R.id.search_dv, "field 'searchDv'");
        target.petList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.pet_list, "field 'petList'"), R.id.pet_list, "field 'petList'");
        // The local view variable is reused for the add button, which, like back, forwards to
        // onViewClicked.
        view = (View) finder.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onViewClicked'");
        target.addBtn = (Button) finder.castView(view, R.id.add_btn, "field 'addBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
    }

    /**
     * Nulls all eight fields set in bind; the fragment calls this through ButterKnife.unbind in
     * onDestroyView.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.inputEt = null;
        target.clearIb = null;
        target.searchLl = null;
        target.searchDv = null;
        target.petList = null;
        target.addBtn = null;
        target.rootRl = null;
    }
}
