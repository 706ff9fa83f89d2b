/*
 * Binds the views of the pet detail layout to the fields of a CustomerPetDetailFragment and routes
 * their clicks to its single onClick method. bind looks up each view by id in the given source,
 * casts it to the field's declared type and stores it on the target. Eleven views get a debouncing
 * click listener that forwards to target.onClick, which then tells them apart with a switch on the
 * view id. unbind clears the same twenty-four fields so the fragment stops holding views after its
 * view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CustomerPetDetailFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPetDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per view creation. Each findRequiredView call fails immediately if the id is absent
   * from source, so any layout change that removes or renames one of these ids breaks binding as a
   * whole rather than leaving a null field. The quoted description strings only feed the error
   * message and do not affect what is bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is kept in the local variable so the same instance can be both stored in the field
    // and given a click listener, without a second lookup.
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_iv, "field 'closeIv' and method 'onClick'");
    target.closeIv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_iv, "field 'closeIv'");
    // DebouncingOnClickListener is the library's debounced listener, so rapid repeated taps are
    // collapsed before doClick runs; every listener in this method forwards to the same
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views that only need a field and no click handling are looked up and cast in a single
    // expression, because nothing else needs the raw view.
    target.titleRl = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.title_rl, "field 'titleRl'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.title_rl, "field 'titleRl'");
    target.customerPetDetailNameEdt = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_name_edt, "field 'customerPetDetailNameEdt'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_name_edt, "field 'customerPetDetailNameEdt'");
    target.customerPetTypeTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_type_tv, "field 'customerPetTypeTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_type_tv, "field 'customerPetTypeTv'");
    target.petMaleTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_male_tv, "field 'petMaleTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_male_tv, "field 'petMaleTv'");
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_male_cb, "field 'petMaleCb' and method 'onClick'");
    target.petMaleCb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_male_cb, "field 'petMaleCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The divider field is typed as a plain View, so it is stored straight from findRequiredView
    // with no cast.
    target.petSexDivider = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_sex_divider, "field 'petSexDivider'");
    target.petFemaleTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_female_tv, "field 'petFemaleTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_female_tv, "field 'petFemaleTv'");
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_female_cb, "field 'petFemaleCb' and method 'onClick'");
    target.petFemaleCb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_female_cb, "field 'petFemaleCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.customerPetBirthTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_birth_tv, "field 'customerPetBirthTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_birth_tv, "field 'customerPetBirthTv'");
    target.sterilisationYesTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.sterilisation_yes_tv, "field 'sterilisationYesTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.sterilisation_yes_tv, "field 'sterilisationYesTv'");
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_sterilisation_yes_cb, "field 'petSterilisationYesCb' and method 'onClick'");
    target.petSterilisationYesCb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_sterilisation_yes_cb, "field 'petSterilisationYesCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.petSterilisationDivider = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_sterilisation_divider, "field 'petSterilisationDivider'");
    target.sterilisationNoTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.sterilisation_no_tv, "field 'sterilisationNoTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.sterilisation_no_tv, "field 'sterilisationNoTv'");
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_sterilisation_no_cb, "field 'petSterilisationNoCb' and method 'onClick'");
    target.petSterilisationNoCb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.pet_sterilisation_no_cb, "field 'petSterilisationNoCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.customerPetDetailRemarkTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_remark_tv, "field 'customerPetDetailRemarkTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_remark_tv, "field 'customerPetDetailRemarkTv'");
    // Delete, confirm and cancel each get their own listener, but all land in the same onClick,
    // which decides by id whether to delete, add or update, or leave edit mode.
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_delete_btn, "field 'customerPetDeleteBtn' and method 'onClick'");
    target.customerPetDeleteBtn = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_delete_btn, "field 'customerPetDeleteBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_confirm_btn, "field 'customerPetConfirmBtn' and method 'onClick'");
    target.customerPetConfirmBtn = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_confirm_btn, "field 'customerPetConfirmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_cancel_btn, "field 'customerPetCancelBtn' and method 'onClick'");
    target.customerPetCancelBtn = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_cancel_btn, "field 'customerPetCancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.customerPetDetailOperaLl = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_opera_ll, "field 'customerPetDetailOperaLl'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_opera_ll, "field 'customerPetDetailOperaLl'");
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_edit_btn, "field 'customerPetEditBtn' and method 'onClick'");
    target.customerPetEditBtn = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_edit_btn, "field 'customerPetEditBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.customerPetTypeArrow = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_type_arrow, "field 'customerPetTypeArrow'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_type_arrow, "field 'customerPetTypeArrow'");
    target.customerPetBirthArrow = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_birth_arrow, "field 'customerPetBirthArrow'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_birth_arrow, "field 'customerPetBirthArrow'");
    target.customerPetTitleTv = finder.castView(finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_title_tv, "field 'customerPetTitleTv'"), cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_title_tv, "field 'customerPetTitleTv'");
    // The type row has no field on the fragment, so it is looked up only to attach the click
    // listener; its description therefore mentions only the method.
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_detail_type_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Like the type row, the birthday row is click-only; in the fragment, both rows open their
    // pickers only when edit mode is on.
    view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.customer_pet_birth_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls every field that bind assigned, in the same order. The two click-only rows have no
   * fields, so there is nothing to clear for them. The click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.closeIv = null;
    target.titleRl = null;
    target.customerPetDetailNameEdt = null;
    target.customerPetTypeTv = null;
    target.petMaleTv = null;
    target.petMaleCb = null;
    target.petSexDivider = null;
    target.petFemaleTv = null;
    target.petFemaleCb = null;
    target.customerPetBirthTv = null;
    target.sterilisationYesTv = null;
    target.petSterilisationYesCb = null;
    target.petSterilisationDivider = null;
    target.sterilisationNoTv = null;
    target.petSterilisationNoCb = null;
    target.customerPetDetailRemarkTv = null;
    target.customerPetDeleteBtn = null;
    target.customerPetConfirmBtn = null;
    target.customerPetCancelBtn = null;
    target.customerPetDetailOperaLl = null;
    target.customerPetEditBtn = null;
    target.customerPetTypeArrow = null;
    target.customerPetBirthArrow = null;
    target.customerPetTitleTv = null;
  }
}
