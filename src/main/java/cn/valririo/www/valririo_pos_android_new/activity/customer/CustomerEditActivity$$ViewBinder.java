/*
 * Wires the customer edit screen's views into a CustomerEditActivity and releases them again.
 * ButterKnife.bind in the activity calls bind. bind looks up each view by resource id through the
 * Finder and stores it in the matching field of the target. For fifteen of those views it also
 * attaches a click listener that forwards to the target's single onClick(View) method, which tells
 * the views apart by id. unbind nulls the same 46 fields, so bind must already have run against a
 * source that holds every one of these ids.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter lets this binder serve CustomerEditActivity or a subclass, because it only
 * touches fields and the onClick method declared there. Those fields cannot be private, since they
 * are assigned directly from this class.
 */
public class CustomerEditActivity$$ViewBinder<T extends CustomerEditActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every step follows one pattern. findRequiredView fails with the given description if the id
     * is absent from source, and castView converts the found view to the field's declared type.
     * Steps run in a fixed order, so a failure at one view leaves every later field unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for every lookup. Each listener reports the clickedView it receives in its
        // callback, not this variable, so reassigning it further down does not change what an
        // earlier listener passes on.
        View view;
        // The description names both the field and the method, because this view is stored and
        // also gets a click listener.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // DebouncingOnClickListener lets one click through and ignores further clicks until the
        // current one has been handled, which keeps a quick double tap from running the handler
        // twice. Every listener in this method calls the same target.onClick, so per-view
        // behaviour lives in the activity's switch, not here.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed through so the activity can branch on its id.
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        // Bound with no listener, so the description names only the field; this text is what is
        // reported if the id is missing from the layout.
        view = (View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
        target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");

        view = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        // Stored without castView because the field is declared as plain View and no conversion is
        // needed; bottomDv further down is handled the same way.
        target.tittleDv = view;

        view = (View) finder.findRequiredView(source, R.id.portrait_mdf_ll, "field 'portraitMdfLl' and method 'onClick'");
        target.portraitMdfLl = finder.castView(view, R.id.portrait_mdf_ll, "field 'portraitMdfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        // The form inputs and spinners are only looked up and cast. The activity reads their
        // values and opens the spinners through separate arrow icons, so they need no click
        // listener from this binder.
        view = (View) finder.findRequiredView(source, R.id.number_et, "field 'numberEt'");
        target.numberEt = finder.castView(view, R.id.number_et, "field 'numberEt'");

        view = (View) finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");

        view = (View) finder.findRequiredView(source, R.id.sex_sp, "field 'sexSp'");
        target.sexSp = finder.castView(view, R.id.sex_sp, "field 'sexSp'");

        view = (View) finder.findRequiredView(source, R.id.sex_down_iv, "field 'sexDownIv' and method 'onClick'");
        target.sexDownIv = finder.castView(view, R.id.sex_down_iv, "field 'sexDownIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.sex_ll, "field 'sexLl' and method 'onClick'");
        target.sexLl = finder.castView(view, R.id.sex_ll, "field 'sexLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.tel_et, "field 'telEt'");
        target.telEt = finder.castView(view, R.id.tel_et, "field 'telEt'");

        view = (View) finder.findRequiredView(source, R.id.level_sp, "field 'levelSp'");
        target.levelSp = finder.castView(view, R.id.level_sp, "field 'levelSp'");

        view = (View) finder.findRequiredView(source, R.id.category_down_iv, "field 'categoryDownIv' and method 'onClick'");
        target.categoryDownIv = finder.castView(view, R.id.category_down_iv, "field 'categoryDownIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.level_ll, "field 'levelLl'");
        target.levelLl = finder.castView(view, R.id.level_ll, "field 'levelLl'");

        view = (View) finder.findRequiredView(source, R.id.pass_product_tv, "field 'passProductTv'");
        target.passProductTv = finder.castView(view, R.id.pass_product_tv, "field 'passProductTv'");

        // The three pass-product buttons are bound as fields but receive no listener from this
        // binder, so a click on them is not routed to onClick.
        view = (View) finder.findRequiredView(source, R.id.pass_product_consume_btn, "field 'passProductConsumeBtn'");
        target.passProductConsumeBtn = finder.castView(view, R.id.pass_product_consume_btn, "field 'passProductConsumeBtn'");

        view = (View) finder.findRequiredView(source, R.id.pass_product_detail_btn, "field 'passProductDetailBtn'");
        target.passProductDetailBtn = finder.castView(view, R.id.pass_product_detail_btn, "field 'passProductDetailBtn'");

        view = (View) finder.findRequiredView(source, R.id.pass_product_check_btn, "field 'passProductCheckBtn'");
        target.passProductCheckBtn = finder.castView(view, R.id.pass_product_check_btn, "field 'passProductCheckBtn'");

        view = (View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");

        view = (View) finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
        target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.credit_sp, "field 'creditSp'");
        target.creditSp = finder.castView(view, R.id.credit_sp, "field 'creditSp'");

        view = (View) finder.findRequiredView(source, R.id.credit_down_iv, "field 'creditDownIv' and method 'onClick'");
        target.creditDownIv = finder.castView(view, R.id.credit_down_iv, "field 'creditDownIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.start_datetime_tv, "field 'startDatetimeTv'");
        target.startDatetimeTv = finder.castView(view, R.id.start_datetime_tv, "field 'startDatetimeTv'");

        view = (View) finder.findRequiredView(source, R.id.expiry_date_tv, "field 'expiryDateTv' and method 'onClick'");
        target.expiryDateTv = finder.castView(view, R.id.expiry_date_tv, "field 'expiryDateTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.wx_et, "field 'wxEt'");
        target.wxEt = finder.castView(view, R.id.wx_et, "field 'wxEt'");

        view = (View) finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'");
        target.qqEt = finder.castView(view, R.id.qq_et, "field 'qqEt'");

        view = (View) finder.findRequiredView(source, R.id.email_et, "field 'emailEt'");
        target.emailEt = finder.castView(view, R.id.email_et, "field 'emailEt'");

        view = (View) finder.findRequiredView(source, R.id.address_et, "field 'addressEt'");
        target.addressEt = finder.castView(view, R.id.address_et, "field 'addressEt'");

        view = (View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");

        view = (View) finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'");
        target.detailLl = finder.castView(view, R.id.detail_ll, "field 'detailLl'");

        view = (View) finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
        target.bottomDv = view;

        // Cancel and OK go through onClick like the rest. OK is where the activity validates the
        // form and sends the update, so the debounce matters most here.
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.action_ll, "field 'actionLl'");
        target.actionLl = finder.castView(view, R.id.action_ll, "field 'actionLl'");

        view = (View) finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'");
        target.creditLl = finder.castView(view, R.id.credit_ll, "field 'creditLl'");

        // The birthday and expiry clear icons, and the lunar birthday pair at the end, use the
        // same listener pattern. The activity shows or hides these icons depending on whether a
        // date is set.
        view = (View) finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
        target.birthdayClearIv = finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
        target.expClearIv = finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        // The ids differ from the field names here: customer_password_ll goes to passwordLl, and
        // the iv and tv ids likewise. The binding follows the id, so renaming either side must
        // keep each pair in step.
        view = (View) finder.findRequiredView(source, R.id.customer_password_ll, "field 'passwordLl'");
        target.passwordLl = finder.castView(view, R.id.customer_password_ll, "field 'passwordLl'");

        view = (View) finder.findRequiredView(source, R.id.customer_password_iv, "field 'passwordIv'");
        target.passwordIv = finder.castView(view, R.id.customer_password_iv, "field 'passwordIv'");

        view = (View) finder.findRequiredView(source, R.id.customer_password_tv, "field 'passwordTv'");
        target.passwordTv = finder.castView(view, R.id.customer_password_tv, "field 'passwordTv'");

        // castView yields the custom network image view type the activity declares for the face
        // image field.
        view = (View) finder.findRequiredView(source, R.id.face_niv, "field 'faceNiv'");
        target.faceNiv = finder.castView(view, R.id.face_niv, "field 'faceNiv'");

        view = (View) finder.findRequiredView(source, R.id.tag_rv, "field 'tagRv'");
        target.tagRv = finder.castView(view, R.id.tag_rv, "field 'tagRv'");

        view = (View) finder.findRequiredView(source, R.id.tag_edit_btn, "field 'tagEditBtn'");
        target.tagEditBtn = finder.castView(view, R.id.tag_edit_btn, "field 'tagEditBtn'");

        view = (View) finder.findRequiredView(source, R.id.customer_tags_ll, "field 'customerTagsLl'");
        target.customerTagsLl = finder.castView(view, R.id.customer_tags_ll, "field 'customerTagsLl'");

        view = (View) finder.findRequiredView(source, R.id.lunar_birthday_tv, "field 'lunarBirthdayTv' and method 'onClick'");
        target.lunarBirthdayTv = finder.castView(view, R.id.lunar_birthday_tv, "field 'lunarBirthdayTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.lunar_birthday_clear_iv, "field 'lunarBirthdayClearIv' and method 'onClick'");
        target.lunarBirthdayClearIv = finder.castView(view, R.id.lunar_birthday_clear_iv, "field 'lunarBirthdayClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Clears every field that bind set, in the same order, so the activity stops referencing the
     * views. The listeners stay attached to the views themselves; only the field references are
     * dropped. A field added to bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.portraitMdfLl = null;
        target.numberEt = null;
        target.nameEt = null;
        target.sexSp = null;
        target.sexDownIv = null;
        target.sexLl = null;
        target.telEt = null;
        target.levelSp = null;
        target.categoryDownIv = null;
        target.levelLl = null;
        target.passProductTv = null;
        target.passProductConsumeBtn = null;
        target.passProductDetailBtn = null;
        target.passProductCheckBtn = null;
        target.discountTv = null;
        target.birthdayTv = null;
        target.creditSp = null;
        target.creditDownIv = null;
        target.startDatetimeTv = null;
        target.expiryDateTv = null;
        target.wxEt = null;
        target.qqEt = null;
        target.emailEt = null;
        target.addressEt = null;
        target.remarkEt = null;
        target.detailLl = null;
        target.bottomDv = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.actionLl = null;
        target.creditLl = null;
        target.birthdayClearIv = null;
        target.expClearIv = null;
        target.passwordLl = null;
        target.passwordIv = null;
        target.passwordTv = null;
        target.faceNiv = null;
        target.tagRv = null;
        target.tagEditBtn = null;
        target.customerTagsLl = null;
        target.lunarBirthdayTv = null;
        target.lunarBirthdayClearIv = null;
    }
}
