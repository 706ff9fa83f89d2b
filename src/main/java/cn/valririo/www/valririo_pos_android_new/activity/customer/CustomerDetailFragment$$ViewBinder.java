/*
 * Binds the views of the customer detail layout to the fields of CustomerDetailFragment and sends
 * clicks on most of them to the fragment's single onClick method. bind is called once per inflated
 * layout. It looks up each id in the source view and casts it to the field's type. Where the
 * fragment handles clicks, it also attaches a DebouncingOnClickListener. Every lookup uses
 * findRequiredView, which throws if the id is absent, so each listed id must exist in the layout.
 * unbind nulls the bound fields again when the fragment's view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The generic bound T extends CustomerDetailFragment, so the same binder also fills the fields of
 * any subclass that ButterKnife.bind is called on.
 */
public class CustomerDetailFragment$$ViewBinder<T extends CustomerDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    // castView converts the found view to the declared field type. A layout element of an
    // incompatible type fails here with an exception that names the field.
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // Every listener forwards the clicked view to target.onClick, which tells the buttons apart by
    // their ids. The debouncing base class drops a repeated click that arrives before the previous
    // one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_tv, "field 'editTv' and method 'onClick'");
    target.editTv = finder.castView(view, R.id.edit_tv, "field 'editTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.history_tv, "field 'historyTv' and method 'onClick'");
    target.historyTv = finder.castView(view, R.id.history_tv, "field 'historyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.exchange_btn, "field 'exchangeBtn' and method 'onClick'");
    target.exchangeBtn = finder.castView(view, R.id.exchange_btn, "field 'exchangeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.coupon_check_btn, "field 'couponCheckBtn' and method 'onClick'");
    target.couponCheckBtn = finder.castView(view, R.id.coupon_check_btn, "field 'couponCheckBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pass_product_consume_btn, "field 'passProductConsumeBtn' and method 'onClick'");
    target.passProductConsumeBtn = finder.castView(view, R.id.pass_product_consume_btn, "field 'passProductConsumeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pass_product_detail_btn, "field 'passProductDetailBtn' and method 'onClick'");
    target.passProductDetailBtn = finder.castView(view, R.id.pass_product_detail_btn, "field 'passProductDetailBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pass_product_check_btn, "field 'passProductCheckBtn' and method 'onClick'");
    target.passProductCheckBtn = finder.castView(view, R.id.pass_product_check_btn, "field 'passProductCheckBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shopping_card_consume_btn, "field 'shoppingCardConsumeBtn' and method 'onClick'");
    target.shoppingCardConsumeBtn = finder.castView(view, R.id.shopping_card_consume_btn, "field 'shoppingCardConsumeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shopping_card_detail_btn, "field 'shoppingCardDetailBtn' and method 'onClick'");
    target.shoppingCardDetailBtn = finder.castView(view, R.id.shopping_card_detail_btn, "field 'shoppingCardDetailBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shopping_card_check_btn, "field 'shoppingCardCheckBtn' and method 'onClick'");
    target.shoppingCardCheckBtn = finder.castView(view, R.id.shopping_card_check_btn, "field 'shoppingCardCheckBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buy_shopping_card_btn, "field 'buyShoppingCardBtn' and method 'onClick'");
    target.buyShoppingCardBtn = finder.castView(view, R.id.buy_shopping_card_btn, "field 'buyShoppingCardBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buy_pass_product_btn, "field 'buyPassProductBtn' and method 'onClick'");
    target.buyPassProductBtn = finder.castView(view, R.id.buy_pass_product_btn, "field 'buyPassProductBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.recharge_btn, "field 'rechargeBtn' and method 'onClick'");
    target.rechargeBtn = finder.castView(view, R.id.recharge_btn, "field 'rechargeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // chooseBtn is bound as a field only and gets no listener. Selecting or clearing the customer
    // is driven by clicks on choose_ll, further down.
    view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn'");
    target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
    view = finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'");
    target.numberTv = finder.castView(view, R.id.number_tv, "field 'numberTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.phone_tv, "field 'phoneTv'");
    target.phoneTv = finder.castView(view, R.id.phone_tv, "field 'phoneTv'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.point_tv, "field 'pointTv'");
    target.pointTv = finder.castView(view, R.id.point_tv, "field 'pointTv'");
    view = finder.findRequiredView(source, R.id.coupon_tv, "field 'couponTv'");
    target.couponTv = finder.castView(view, R.id.coupon_tv, "field 'couponTv'");
    // The field name and the layout id differ here: levelTv receives the view with id level_sp,
    // cast to the field's declared type.
    view = finder.findRequiredView(source, R.id.level_sp, "field 'levelTv'");
    target.levelTv = finder.castView(view, R.id.level_sp, "field 'levelTv'");
    view = finder.findRequiredView(source, R.id.pass_product_tv, "field 'passProductTv'");
    target.passProductTv = finder.castView(view, R.id.pass_product_tv, "field 'passProductTv'");
    view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
    target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
    view = finder.findRequiredView(source, R.id.shopping_card_tv, "field 'shoppingCardTv'");
    target.shoppingCardTv = finder.castView(view, R.id.shopping_card_tv, "field 'shoppingCardTv'");
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv'");
    target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
    view = finder.findRequiredView(source, R.id.start_datetime_tv, "field 'startDatetimeTv'");
    target.startDatetimeTv = finder.castView(view, R.id.start_datetime_tv, "field 'startDatetimeTv'");
    view = finder.findRequiredView(source, R.id.expiry_date_tv, "field 'expiryDateTv'");
    target.expiryDateTv = finder.castView(view, R.id.expiry_date_tv, "field 'expiryDateTv'");
    view = finder.findRequiredView(source, R.id.wx_number_tv, "field 'wxNumberTv'");
    target.wxNumberTv = finder.castView(view, R.id.wx_number_tv, "field 'wxNumberTv'");
    view = finder.findRequiredView(source, R.id.qq_tv, "field 'qqTv'");
    target.qqTv = finder.castView(view, R.id.qq_tv, "field 'qqTv'");
    view = finder.findRequiredView(source, R.id.email_tv, "field 'emailTv'");
    target.emailTv = finder.castView(view, R.id.email_tv, "field 'emailTv'");
    view = finder.findRequiredView(source, R.id.address_tv, "field 'addressTv'");
    target.addressTv = finder.castView(view, R.id.address_tv, "field 'addressTv'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'");
    target.detailLl = finder.castView(view, R.id.detail_ll, "field 'detailLl'");
    view = finder.findRequiredView(source, R.id.action_ll, "field 'actionLl'");
    target.actionLl = finder.castView(view, R.id.action_ll, "field 'actionLl'");
    // creditTv is likewise filled from the id credit_sp, so that layout element must be castable
    // to the field's type.
    view = finder.findRequiredView(source, R.id.credit_sp, "field 'creditTv'");
    target.creditTv = finder.castView(view, R.id.credit_sp, "field 'creditTv'");
    view = finder.findRequiredView(source, R.id.title_ll, "field 'titlell'");
    target.titlell = finder.castView(view, R.id.title_ll, "field 'titlell'");
    // The divider views are kept as plain View fields, so they are assigned without a cast and
    // only their visibility is changed later.
    view = finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
    target.tittleDv = view;
    view = finder.findRequiredView(source, R.id.tag_rv, "field 'tagRv'");
    target.tagRv = finder.castView(view, R.id.tag_rv, "field 'tagRv'");
    view = finder.findRequiredView(source, R.id.tag_edit_btn, "field 'tagEditBtn' and method 'onClick'");
    target.tagEditBtn = finder.castView(view, R.id.tag_edit_btn, "field 'tagEditBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
    target.bottomDv = view;
    view = finder.findRequiredView(source, R.id.customer_password_iv, "field 'passwordIv'");
    target.passwordIv = finder.castView(view, R.id.customer_password_iv, "field 'passwordIv'");
    view = finder.findRequiredView(source, R.id.deposit_qty_tv, "field 'mDepositQtyTv'");
    target.mDepositQtyTv = finder.castView(view, R.id.deposit_qty_tv, "field 'mDepositQtyTv'");
    // The two deposit buttons sit inside mCustomerDetailDepositLl, which the fragment shows only
    // under certain settings. The buttons are bound and wired whether or not that container is
    // visible.
    view = finder.findRequiredView(source, R.id.customer_detail_deposit_in, "field 'mCustomerDetailDepositIn' and method 'onClick'");
    target.mCustomerDetailDepositIn = finder.castView(view, R.id.customer_detail_deposit_in, "field 'mCustomerDetailDepositIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_detail_deposit_out, "field 'mCustomerDetailDepositOut' and method 'onClick'");
    target.mCustomerDetailDepositOut = finder.castView(view, R.id.customer_detail_deposit_out, "field 'mCustomerDetailDepositOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_detail_deposit_ll, "field 'mCustomerDetailDepositLl'");
    target.mCustomerDetailDepositLl = finder.castView(view, R.id.customer_detail_deposit_ll, "field 'mCustomerDetailDepositLl'");
    view = finder.findRequiredView(source, R.id.deposit_divider, "field 'mDepositDivider'");
    target.mDepositDivider = view;
    view = finder.findRequiredView(source, R.id.customer_pets_divider, "field 'customerPetsDivider'");
    target.customerPetsDivider = view;
    view = finder.findRequiredView(source, R.id.customer_pets_recyclerview, "field 'customerPetsRecyclerview'");
    target.customerPetsRecyclerview = finder.castView(view, R.id.customer_pets_recyclerview, "field 'customerPetsRecyclerview'");
    view = finder.findRequiredView(source, R.id.customer_pet_add, "field 'customerPetAdd' and method 'onClick'");
    target.customerPetAdd = finder.castView(view, R.id.customer_pet_add, "field 'customerPetAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // customerPetsLl is both a container and a click target. A click on it takes the same path as
    // the add-pet icon.
    view = finder.findRequiredView(source, R.id.customer_pets_ll, "field 'customerPetsLl' and method 'onClick'");
    target.customerPetsLl = finder.castView(view, R.id.customer_pets_ll, "field 'customerPetsLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_add_pet_tv, "field 'customerAddPetTv'");
    target.customerAddPetTv = finder.castView(view, R.id.customer_add_pet_tv, "field 'customerAddPetTv'");
    view = finder.findRequiredView(source, R.id.customer_niv, "field 'customerNiv'");
    target.customerNiv = finder.castView(view, R.id.customer_niv, "field 'customerNiv'");
    view = finder.findRequiredView(source, R.id.choose_ll, "field 'chooseLl' and method 'onClick'");
    target.chooseLl = finder.castView(view, R.id.choose_ll, "field 'chooseLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.return_card_btn, "field 'returnCardBtn' and method 'onClick'");
    target.returnCardBtn = finder.castView(view, R.id.return_card_btn, "field 'returnCardBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.update_btn, "field 'updateBtn' and method 'onClick'");
    target.updateBtn = finder.castView(view, R.id.update_btn, "field 'updateBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.video_surveillance_tv, "field 'videoSurveillanceTv' and method 'onClick'");
    target.videoSurveillanceTv = finder.castView(view, R.id.video_surveillance_tv, "field 'videoSurveillanceTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.card2card_tv, "field 'card2cardTv' and method 'onClick'");
    target.card2cardTv = finder.castView(view, R.id.card2card_tv, "field 'card2cardTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // buy_gift_package_btn has no field, only a click handler. That is why unbind has no matching
    // line for it.
    view = finder.findRequiredView(source, R.id.buy_gift_package_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.backTv = null;
    target.helpTv = null;
    target.editTv = null;
    target.historyTv = null;
    target.exchangeBtn = null;
    target.couponCheckBtn = null;
    target.passProductConsumeBtn = null;
    target.passProductDetailBtn = null;
    target.passProductCheckBtn = null;
    target.shoppingCardConsumeBtn = null;
    target.shoppingCardDetailBtn = null;
    target.shoppingCardCheckBtn = null;
    target.buyShoppingCardBtn = null;
    target.buyPassProductBtn = null;
    target.rechargeBtn = null;
    target.chooseBtn = null;
    target.numberTv = null;
    target.nameTv = null;
    target.phoneTv = null;
    target.balanceTv = null;
    target.pointTv = null;
    target.couponTv = null;
    target.levelTv = null;
    target.passProductTv = null;
    target.discountTv = null;
    target.shoppingCardTv = null;
    target.birthdayTv = null;
    target.startDatetimeTv = null;
    target.expiryDateTv = null;
    target.wxNumberTv = null;
    target.qqTv = null;
    target.emailTv = null;
    target.addressTv = null;
    target.remarkTv = null;
    target.detailLl = null;
    target.actionLl = null;
    target.creditTv = null;
    target.titlell = null;
    target.tittleDv = null;
    target.tagRv = null;
    target.tagEditBtn = null;
    target.bottomDv = null;
    target.passwordIv = null;
    target.mDepositQtyTv = null;
    target.mCustomerDetailDepositIn = null;
    target.mCustomerDetailDepositOut = null;
    target.mCustomerDetailDepositLl = null;
    target.mDepositDivider = null;
    target.customerPetsDivider = null;
    target.customerPetsRecyclerview = null;
    target.customerPetAdd = null;
    target.customerPetsLl = null;
    target.customerAddPetTv = null;
    target.customerNiv = null;
    target.chooseLl = null;
    target.returnCardBtn = null;
    target.updateBtn = null;
    target.videoSurveillanceTv = null;
    target.card2cardTv = null;
  }
}
