/*
 * Connects CustomerAddActivity's layout to its fields and its click handler, and is reached
 * through ButterKnife.bind(this) in the activity's onCreate. bind looks up each view by resource
 * id in source, casts it to the type of the matching field and stores it on target. Eighteen of
 * those views also get a debouncing listener that forwards every click to the target's single
 * onClick(View), where a switch on the view id picks the action. Lookups are required, so a layout
 * lacking any of these ids fails inside bind instead of leaving a null field. unbind later clears
 * the same fields so the activity no longer holds its views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.view.CustomNetworkImageView;

import com.andreabaccega.widget.FormEditText;

/**
 * Typed on T, a CustomerAddActivity or subclass, so the fields and onClick it touches are
 * reachable without casts; the fields are package-private in the activity, which shares this
 * package.
 */
public class CustomerAddActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerAddActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Lookups run in the order listed, so a failure partway through leaves the fields assigned
     * before it set and the rest null.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each view that needs both a field and a listener, so the found view is cast
        // and wired without a second lookup.
        View view;
        // findRequiredView throws when the id is absent, with this description in its message, so
        // the text names both the field and the method that depend on the view.
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        // castView casts to the field's declared type, TextView here, and reports the field named
        // in the description when the found view is of another type.
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // DebouncingOnClickListener ignores a click that arrives before the re-enable posted by an
        // earlier click from any such listener has run, so a quick double tap calls onClick once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        // Every listener forwards to the same onClick and the activity tells views
                        // apart by v.getId(), so a new clickable view needs both a listener here
                        // and a matching case in that switch.
                        target.onClick(v);
                    }
                });
        // Same find, cast and forward pattern as back_tv, here for the help text, whose click
        // shows a hint toast.
        view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // Views without a click handler are found and cast in one expression and never touch the
        // shared view variable.
        target.titleRl = finder.castView((View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
        // tittleDv is declared as a plain View, so the found view is stored with a cast only and
        // castView is not needed.
        target.tittleDv = (View) finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
        // The portrait row opens the photo picker through onClick; the found LinearLayout is both
        // stored and given the forwarding listener.
        view = finder.findRequiredView(source, R.id.portrait_mdf_ll, "field 'portraitMdfLl' and method 'onClick'");
        target.portraitMdfLl = finder.castView(view, R.id.portrait_mdf_ll, "field 'portraitMdfLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // Form fields from the FormEditText widget library; the activity calls testValidity on
        // them before submitting, so they must resolve to that type or castView fails here.
        target.numberEt = finder.castView((View) finder.findRequiredView(source, R.id.number_et, "field 'numberEt'"), R.id.number_et, "field 'numberEt'");
        target.nameEt = finder.castView((View) finder.findRequiredView(source, R.id.name_et, "field 'nameEt'"), R.id.name_et, "field 'nameEt'");
        // The sex spinner gets no listener here; the sex_ll row and sex_down_iv arrow carry the
        // clicks around it.
        target.sexSp = finder.castView((View) finder.findRequiredView(source, R.id.sex_sp, "field 'sexSp'"), R.id.sex_sp, "field 'sexSp'");
        // sex_ll is clickable, and its case in onClick only hides the keyboard.
        view = finder.findRequiredView(source, R.id.sex_ll, "field 'sexLl' and method 'onClick'");
        target.sexLl = finder.castView(view, R.id.sex_ll, "field 'sexLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        target.telEt = finder.castView((View) finder.findRequiredView(source, R.id.tel_et, "field 'telEt'"), R.id.tel_et, "field 'telEt'");
        // The level spinner's item-selection listener is set by the activity in onCreate, not
        // here.
        target.levelSp = finder.castView((View) finder.findRequiredView(source, R.id.level_sp, "field 'levelSp'"), R.id.level_sp, "field 'levelSp'");
        target.passProductConsumeBtn = finder.castView((View) finder.findRequiredView(source, R.id.pass_product_consume_btn, "field 'passProductConsumeBtn'"), R.id.pass_product_consume_btn, "field 'passProductConsumeBtn'");
        target.passProductDetailBtn = finder.castView((View) finder.findRequiredView(source, R.id.pass_product_detail_btn, "field 'passProductDetailBtn'"), R.id.pass_product_detail_btn, "field 'passProductDetailBtn'");
        target.passProductCheckBtn = finder.castView((View) finder.findRequiredView(source, R.id.pass_product_check_btn, "field 'passProductCheckBtn'"), R.id.pass_product_check_btn, "field 'passProductCheckBtn'");
        // The field named discountEt is bound to the view with id discount_tv; the description
        // strings carry the field name so any failure still points at discountEt.
        target.discountEt = finder.castView((View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountEt'"), R.id.discount_tv, "field 'discountEt'");
        // The birthday text opens a date picker from onClick, which is why it gets a listener even
        // though it is a TextView.
        view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
        target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        target.wxEt = finder.castView((View) finder.findRequiredView(source, R.id.wx_et, "field 'wxEt'"), R.id.wx_et, "field 'wxEt'");
        target.qqEt = finder.castView((View) finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'"), R.id.qq_et, "field 'qqEt'");
        target.emailEt = finder.castView((View) finder.findRequiredView(source, R.id.email_et, "field 'emailEt'"), R.id.email_et, "field 'emailEt'");
        target.addressEt = finder.castView((View) finder.findRequiredView(source, R.id.address_et, "field 'addressEt'"), R.id.address_et, "field 'addressEt'");
        target.remarkEt = finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        target.detailLl = finder.castView((View) finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'"), R.id.detail_ll, "field 'detailLl'");
        // Plain View like tittleDv, stored without castView.
        target.bottomDv = (View) finder.findRequiredView(source, R.id.bottom_dv, "field 'bottomDv'");
        // Cancel and OK both forward to onClick, which either leaves the screen or validates and
        // submits the form.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        target.actionLl = finder.castView((View) finder.findRequiredView(source, R.id.action_ll, "field 'actionLl'"), R.id.action_ll, "field 'actionLl'");
        target.passProductTv = finder.castView((View) finder.findRequiredView(source, R.id.pass_product_tv, "field 'passProductTv'"), R.id.pass_product_tv, "field 'passProductTv'");
        target.creditSp = finder.castView((View) finder.findRequiredView(source, R.id.credit_sp, "field 'creditSp'"), R.id.credit_sp, "field 'creditSp'");
        target.startDatetimeTv = finder.castView((View) finder.findRequiredView(source, R.id.start_datetime_tv, "field 'startDatetimeTv'"), R.id.start_datetime_tv, "field 'startDatetimeTv'");
        // The expiry date text is clickable like the birthday, while the start date text bound
        // just above gets no listener.
        view = finder.findRequiredView(source, R.id.expiry_date_tv, "field 'expiryDateTv' and method 'onClick'");
        target.expiryDateTv = finder.castView(view, R.id.expiry_date_tv, "field 'expiryDateTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        target.levelLl = finder.castView((View) finder.findRequiredView(source, R.id.level_ll, "field 'levelLl'"), R.id.level_ll, "field 'levelLl'");
        // The three down-arrow images open their spinners through performClick in onClick.
        view = finder.findRequiredView(source, R.id.category_down_iv, "field 'categoryDownIv' and method 'onClick'");
        target.categoryDownIv = finder.castView(view, R.id.category_down_iv, "field 'categoryDownIv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.sex_down_iv, "field 'sexDownIv' and method 'onClick'");
        target.sexDownIv = finder.castView(view, R.id.sex_down_iv, "field 'sexDownIv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.credit_down_iv, "field 'creditDownIv' and method 'onClick'");
        target.creditDownIv = finder.castView(view, R.id.credit_down_iv, "field 'creditDownIv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // The clear buttons for birthday, expiry and lunar birthday empty their text and hide
        // themselves when clicked.
        view = finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
        target.birthdayClearIv = finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        target.creditLl = finder.castView((View) finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'"), R.id.credit_ll, "field 'creditLl'");
        // exp_clear_iv is cast to ImageButton, unlike the ImageView clear buttons, because that is
        // its field's type.
        view = finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
        target.expClearIv = finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // The field is named passwordLl while the id is customer_password_ll; the description uses
        // the field name.
        view = finder.findRequiredView(source, R.id.customer_password_ll, "field 'passwordLl' and method 'onClick'");
        target.passwordLl = finder.castView(view, R.id.customer_password_ll, "field 'passwordLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // Password icon and text get no listener; the activity changes them after the password
        // screen returns.
        target.passwordIv = finder.castView((View) finder.findRequiredView(source, R.id.customer_password_iv, "field 'passwordIv'"), R.id.customer_password_iv, "field 'passwordIv'");
        target.passwordTv = finder.castView((View) finder.findRequiredView(source, R.id.customer_password_tv, "field 'passwordTv'"), R.id.customer_password_tv, "field 'passwordTv'");
        // tagRv is bound here without an adapter; the activity sets one once tags are chosen.
        target.tagRv = finder.castView((View) finder.findRequiredView(source, R.id.tag_rv, "field 'tagRv'"), R.id.tag_rv, "field 'tagRv'");
        target.customerTagsLl = finder.castView((View) finder.findRequiredView(source, R.id.customer_tags_ll, "field 'customerTagsLl'"), R.id.customer_tags_ll, "field 'customerTagsLl'");
        // faceNiv is stored as the app's own network image view type, which the activity uses to
        // show the chosen photo.
        target.faceNiv = finder.castView((View) finder.findRequiredView(source, R.id.face_niv, "field 'faceNiv'"), R.id.face_niv, "field 'faceNiv'");
        view = finder.findRequiredView(source, R.id.tag_edit_btn, "field 'tagEditBtn' and method 'onClick'");
        target.tagEditBtn = finder.castView(view, R.id.tag_edit_btn, "field 'tagEditBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // The lunar birthday text and its clear button follow the same clickable pattern as the
        // birthday pair.
        view = finder.findRequiredView(source, R.id.lunar_birthday_tv, "field 'lunarBirthdayTv' and method 'onClick'");
        target.lunarBirthdayTv = finder.castView(view, R.id.lunar_birthday_tv, "field 'lunarBirthdayTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.lunar_birthday_clear_iv, "field 'lunarBirthdayClearIv' and method 'onClick'");
        target.lunarBirthdayClearIv = finder.castView(view, R.id.lunar_birthday_clear_iv, "field 'lunarBirthdayClearIv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
        // guiderTv shows the chosen guiders but is not clickable itself; the enclosing guider_ll
        // row is.
        target.guiderTv = finder.castView((View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        // guider_ll has a listener but no field, so only the lookup is done and its description
        // names the method alone; unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                });
    }

    /**
     * Clears each of the 47 fields assigned in bind, in the same order; only fields are touched,
     * listeners stay on the views.
     */
    @Override
    public void unbind(T target) {
        // Meant to follow bind on the same target; afterwards any use of these fields by the
        // activity meets null.
        target.backTv = null;
        target.helpTv = null;
        target.titleRl = null;
        target.tittleDv = null;
        target.portraitMdfLl = null;
        target.numberEt = null;
        target.nameEt = null;
        target.sexSp = null;
        target.sexLl = null;
        target.telEt = null;
        target.levelSp = null;
        target.passProductConsumeBtn = null;
        target.passProductDetailBtn = null;
        target.passProductCheckBtn = null;
        target.discountEt = null;
        target.birthdayTv = null;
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
        target.passProductTv = null;
        target.creditSp = null;
        target.startDatetimeTv = null;
        target.expiryDateTv = null;
        target.levelLl = null;
        target.categoryDownIv = null;
        target.sexDownIv = null;
        target.creditDownIv = null;
        target.birthdayClearIv = null;
        target.creditLl = null;
        target.expClearIv = null;
        target.passwordLl = null;
        target.passwordIv = null;
        target.passwordTv = null;
        target.tagRv = null;
        target.customerTagsLl = null;
        target.faceNiv = null;
        target.tagEditBtn = null;
        target.lunarBirthdayTv = null;
        target.lunarBirthdayClearIv = null;
        target.guiderTv = null;
    }
}
