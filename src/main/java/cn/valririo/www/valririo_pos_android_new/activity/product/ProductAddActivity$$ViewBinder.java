/*
 * Connects each view in the product edit layout to the matching field of a ProductAddActivity, and
 * sends clicks on eleven of those views to the activity's single onClick method. bind looks up
 * every id through the Finder, which throws instead of returning null when a view is missing, and
 * then casts the view to the field's type. unbind sets the same fields back to null so the
 * activity no longer holds the view tree. bind has to run before the activity reads any of these
 * fields, and the fields must not be used after unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.toolbox.NetworkImageView;

/**
 * The binder is generic over the target type, so a subclass of ProductAddActivity can reuse it and
 * still reach the package-private fields it fills.
 */
public class ProductAddActivity$$ViewBinder<T extends ProductAddActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // back_tv is both stored and clickable, so its lookup description names the field and the
        // onClick method.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // A DebouncingOnClickListener ignores further clicks from any bound view until the current
        // click has been handled on the main thread. onClick adds its own 200 ms guard on top of
        // this.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every clickable view goes to the same onClick, which branches on the view id. A
                // new clickable view therefore also needs a branch there.
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
        target.titleRl = (RelativeLayout) finder.castView(view, R.id.title_rl, "field 'titleRl'");
        // tittleDv is declared as a plain View, so it is stored without castView.
        view = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        target.tittleDv = view;
        // The picture row is clickable as a whole, not only its text, so the full LinearLayout
        // gets the listener.
        view = (View) finder.findRequiredView(source, R.id.picture_mdf_ll, "field 'pictureMdfLl' and method 'onClick'");
        target.pictureMdfLl = (LinearLayout) finder.castView(view, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The barcode field is a FormEditText, so onClick can call testValidity on it when saving.
        view = (View) finder.findRequiredView(source, R.id.number_et, "field 'numberEt'");
        target.numberEt = (FormEditText) finder.castView(view, R.id.number_et, "field 'numberEt'");
        // The generate button is bound even though edit mode hides it later. The lookup is
        // required, so the layout must still contain it.
        view = (View) finder.findRequiredView(source, R.id.generate_barcode, "field 'generateBarcode' and method 'onClick'");
        target.generateBarcode = (Button) finder.castView(view, R.id.generate_barcode, "field 'generateBarcode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt = (FormEditText) finder.castView(view, R.id.name_et, "field 'nameEt'");
        view = (View) finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv' and method 'onClick'");
        target.categoryTv = (TextView) finder.castView(view, R.id.category_tv, "field 'categoryTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.price_et, "field 'priceEt'");
        target.priceEt = (FormEditText) finder.castView(view, R.id.price_et, "field 'priceEt'");
        view = (View) finder.findRequiredView(source, R.id.buy_price_et, "field 'buyPriceEt'");
        target.buyPriceEt = (FormEditText) finder.castView(view, R.id.buy_price_et, "field 'buyPriceEt'");
        view = (View) finder.findRequiredView(source, R.id.stock_et, "field 'stockEt'");
        target.stockEt = (FormEditText) finder.castView(view, R.id.stock_et, "field 'stockEt'");
        // The checkboxes have no click binding here. The activity installs its own change
        // listeners on them in onCreate.
        view = (View) finder.findRequiredView(source, R.id.ext_cb, "field 'extCb'");
        target.extCb = (CheckBox) finder.castView(view, R.id.ext_cb, "field 'extCb'");
        view = (View) finder.findRequiredView(source, R.id.enable_cb, "field 'enableCb'");
        target.enableCb = (CheckBox) finder.castView(view, R.id.enable_cb, "field 'enableCb'");
        view = (View) finder.findRequiredView(source, R.id.enable_tv, "field 'enableTv'");
        target.enableTv = (TextView) finder.castView(view, R.id.enable_tv, "field 'enableTv'");
        view = (View) finder.findRequiredView(source, R.id.discount_cb, "field 'discountCb'");
        target.discountCb = (CheckBox) finder.castView(view, R.id.discount_cb, "field 'discountCb'");
        view = (View) finder.findRequiredView(source, R.id.customer_discount_tv, "field 'customerDiscountTv'");
        target.customerDiscountTv = (TextView) finder.castView(view, R.id.customer_discount_tv, "field 'customerDiscountTv'");
        view = (View) finder.findRequiredView(source, R.id.wholesale_price_et, "field 'wholesalePriceEt'");
        target.wholesalePriceEt = (FormEditText) finder.castView(view, R.id.wholesale_price_et, "field 'wholesalePriceEt'");
        view = (View) finder.findRequiredView(source, R.id.customer_price_et, "field 'customerPriceEt'");
        target.customerPriceEt = (FormEditText) finder.castView(view, R.id.customer_price_et, "field 'customerPriceEt'");
        view = (View) finder.findRequiredView(source, R.id.pinyin_et, "field 'pinyinEt'");
        target.pinyinEt = (FormEditText) finder.castView(view, R.id.pinyin_et, "field 'pinyinEt'");
        // Supplier, production date, expiry date and unit are text views that act as pickers, so
        // they are bound for clicks like buttons.
        view = (View) finder.findRequiredView(source, R.id.supply_tv, "field 'supplyTv' and method 'onClick'");
        target.supplyTv = (TextView) finder.castView(view, R.id.supply_tv, "field 'supplyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.mfg_date_tv, "field 'mfgDateTv' and method 'onClick'");
        target.mfgDateTv = (TextView) finder.castView(view, R.id.mfg_date_tv, "field 'mfgDateTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.exp_date_tv, "field 'expDateTv' and method 'onClick'");
        target.expDateTv = (TextView) finder.castView(view, R.id.exp_date_tv, "field 'expDateTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.stock_max_et, "field 'stockMaxEt'");
        target.stockMaxEt = (FormEditText) finder.castView(view, R.id.stock_max_et, "field 'stockMaxEt'");
        view = (View) finder.findRequiredView(source, R.id.stock_min_et, "field 'stockMinEt'");
        target.stockMinEt = (FormEditText) finder.castView(view, R.id.stock_min_et, "field 'stockMinEt'");
        view = (View) finder.findRequiredView(source, R.id.desc_et, "field 'descEt'");
        target.descEt = (FormEditText) finder.castView(view, R.id.desc_et, "field 'descEt'");
        view = (View) finder.findRequiredView(source, R.id.ext_info_ll, "field 'extInfoLl'");
        target.extInfoLl = (LinearLayout) finder.castView(view, R.id.ext_info_ll, "field 'extInfoLl'");
        view = (View) finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'");
        target.detailLl = (LinearLayout) finder.castView(view, R.id.detail_ll, "field 'detailLl'");
        // bottomDv is another plain View, assigned without a cast.
        view = (View) finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
        target.bottomDv = view;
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
        // The remaining fields are looked up after the action buttons. The order only follows the
        // layout and does not affect the result.
        view = (View) finder.findRequiredView(source, R.id.action_ll, "field 'actionLl'");
        target.actionLl = (LinearLayout) finder.castView(view, R.id.action_ll, "field 'actionLl'");
        // The product image is a Volley NetworkImageView, which the activity fills either from a
        // URL or from a decoded bitmap.
        view = (View) finder.findRequiredView(source, R.id.product_iv, "field 'productIv'");
        target.productIv = (NetworkImageView) finder.castView(view, R.id.product_iv, "field 'productIv'");
        view = (View) finder.findRequiredView(source, R.id.picture_mdf_tv, "field 'pictureMdfTv'");
        target.pictureMdfTv = (TextView) finder.castView(view, R.id.picture_mdf_tv, "field 'pictureMdfTv'");
        view = (View) finder.findRequiredView(source, R.id.weight_cb, "field 'weightCb'");
        target.weightCb = (CheckBox) finder.castView(view, R.id.weight_cb, "field 'weightCb'");
        view = (View) finder.findRequiredView(source, R.id.weight_tv, "field 'weightTv'");
        target.weightTv = (TextView) finder.castView(view, R.id.weight_tv, "field 'weightTv'");
        view = (View) finder.findRequiredView(source, R.id.point_cb, "field 'pointCb'");
        target.pointCb = (CheckBox) finder.castView(view, R.id.point_cb, "field 'pointCb'");
        view = (View) finder.findRequiredView(source, R.id.point_tv, "field 'pointTv'");
        target.pointTv = (TextView) finder.castView(view, R.id.point_tv, "field 'pointTv'");
        view = (View) finder.findRequiredView(source, R.id.unit_tv, "field 'unitTv' and method 'onClick'");
        target.unitTv = (TextView) finder.castView(view, R.id.unit_tv, "field 'unitTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears exactly the fields that bind assigned. The click listeners are not removed from the
     * views.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.pictureMdfLl = null;
        target.numberEt = null;
        target.generateBarcode = null;
        target.nameEt = null;
        target.categoryTv = null;
        target.priceEt = null;
        target.buyPriceEt = null;
        target.stockEt = null;
        target.extCb = null;
        target.enableCb = null;
        target.enableTv = null;
        target.discountCb = null;
        target.customerDiscountTv = null;
        target.wholesalePriceEt = null;
        target.customerPriceEt = null;
        target.pinyinEt = null;
        target.supplyTv = null;
        target.mfgDateTv = null;
        target.expDateTv = null;
        target.stockMaxEt = null;
        target.stockMinEt = null;
        target.descEt = null;
        target.extInfoLl = null;
        target.detailLl = null;
        target.bottomDv = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.actionLl = null;
        target.productIv = null;
        target.pictureMdfTv = null;
        target.weightCb = null;
        target.weightTv = null;
        target.pointCb = null;
        target.pointTv = null;
        target.unitTv = null;
    }
}
