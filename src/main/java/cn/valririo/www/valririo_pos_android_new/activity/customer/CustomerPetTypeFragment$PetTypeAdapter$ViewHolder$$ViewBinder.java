/*
 * Binds the name text view of a type row holder when the adapter calls ButterKnife.bind in the
 * holder constructor, and clears it again on unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerPetTypeFragment$PetTypeAdapter$ViewHolder$$ViewBinder<T extends CustomerPetTypeFragment.PetTypeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The row layout must contain this id, or binding throws and the row cannot be built.
        view = finder.findRequiredView(source, R.id.pet_type_name_tv, "field 'petTypeNameTv'");
        target.petTypeNameTv = finder.castView(view, R.id.pet_type_name_tv, "field 'petTypeNameTv'");
    }

    @Override
    public void unbind(T target) {
        target.petTypeNameTv = null;
    }
}
