/*
 * Connects CustomerPetTypeFragment's annotated view fields to the views in its inflated layout,
 * and sends back and close icon clicks to the fragment's onClick. bind runs when the fragment
 * calls ButterKnife.bind from onCreateView: it looks up each view by id, casts it to the field's
 * type and assigns it. unbind runs from ButterKnife.unbind in onDestroyView and clears the same
 * seven fields, so the fragment stops holding views once its view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerPetTypeFragment$$ViewBinder<T extends CustomerPetTypeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the layout; the description string names
        // the field and method in that error message.
        view = finder.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onClick'");
        target.backIv = finder.castView(view, R.id.back_iv, "field 'backIv'");
        // The debouncing listener drops rapid repeat taps, so one tap cannot trigger onBackPressed
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onClick'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        // Close shares onClick with back; onClick tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
        target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
        view = finder.findRequiredView(source, R.id.customer_pet_search_edt, "field 'customerPetSearchEdt'");
        target.customerPetSearchEdt = finder.castView(view, R.id.customer_pet_search_edt, "field 'customerPetSearchEdt'");
        view = finder.findRequiredView(source, R.id.pet_ctg_ls, "field 'petCtgLs'");
        target.petCtgLs = finder.castView(view, R.id.pet_ctg_ls, "field 'petCtgLs'");
        view = finder.findRequiredView(source, R.id.pet_type_ls, "field 'petTypeLs'");
        target.petTypeLs = finder.castView(view, R.id.pet_type_ls, "field 'petTypeLs'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.backIv = null;
        target.closeIv = null;
        target.titleRl = null;
        target.customerPetSearchEdt = null;
        target.petCtgLs = null;
        target.petTypeLs = null;
        target.rootLl = null;
    }
}
