/*
 * Binds the registration fragment's layout views to its fields and wires five of them to its
 * single click handler. bind looks up each view by resource id in the given source, casts it to
 * the field's declared type and stores it on the target. The five clickable views also get a
 * debouncing listener that forwards the clicked view to target.onClick. unbind nulls every field
 * that bind set, so it belongs after bind, once the target's views are no longer used.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.andreabaccega.widget.FormEditText;

/**
 * Generic over subclasses of the fragment, so T only needs the package-visible fields and the
 * onClick method that the fragment declares.
 */
public class Regist2Fragment$$ViewBinder<T extends Regist2Fragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each view that needs both a field and a click listener, so the listener is
        // attached to the same instance that was cast into the field.
        View view;
        // findRequiredView fails with this description if the layout lacks the id, so every id
        // bound here must exist in the inflated layout.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener ignores a click that arrives before the previous click has
        // been handled, so a quick double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without a click handler are looked up and cast in one expression; castView names
        // the field if the view's class does not match the declared type.
        target.storeNameEt = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.store_name_et, "field 'storeNameEt'"), R.id.store_name_et, "field 'storeNameEt'");
        target.emailEt = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.email_et, "field 'emailEt'"), R.id.email_et, "field 'emailEt'");
        target.industryTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.industry_tv, "field 'industryTv'"), R.id.industry_tv, "field 'industryTv'");
        view = (View) finder.findRequiredView(source, R.id.industry_ll, "field 'industryLl' and method 'onClick'");
        target.industryLl = (LinearLayout) finder.castView(view, R.id.industry_ll, "field 'industryLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.cityTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.city_tv, "field 'cityTv'"), R.id.city_tv, "field 'cityTv'");
        view = (View) finder.findRequiredView(source, R.id.city_ll, "field 'cityLl' and method 'onClick'");
        target.cityLl = (LinearLayout) finder.castView(view, R.id.city_ll, "field 'cityLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.addressEt = (FormEditText) finder.castView((View) finder.findRequiredView(source, R.id.address_et, "field 'addressEt'"), R.id.address_et, "field 'addressEt'");
        view = (View) finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
        target.confirmBtn = (Button) finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.singleBtnLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.single_btn_ll, "field 'singleBtnLl'"), R.id.single_btn_ll, "field 'singleBtnLl'");
        target.selectorTitleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.selector_title_tv, "field 'selectorTitleTv'"), R.id.selector_title_tv, "field 'selectorTitleTv'");
        view = (View) finder.findRequiredView(source, R.id.finish_btn, "field 'finishBtn' and method 'onClick'");
        target.finishBtn = (Button) finder.castView(view, R.id.finish_btn, "field 'finishBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.level1Ls = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.level_1_ls, "field 'level1Ls'"), R.id.level_1_ls, "field 'level1Ls'");
        target.level2Ls = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.level_2_ls, "field 'level2Ls'"), R.id.level_2_ls, "field 'level2Ls'");
        target.level3Ls = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.level_3_ls, "field 'level3Ls'"), R.id.level_3_ls, "field 'level3Ls'");
        target.selectorLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.selector_ll, "field 'selectorLl'"), R.id.selector_ll, "field 'selectorLl'");
        // The dividers are plain Views, so no cast is needed.
        target.dv1 = (View) finder.findRequiredView(source, R.id.dv1, "field 'dv1'");
        target.dv2 = (View) finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
    }

    @Override
    public void unbind(T target) {
        // Clears all 18 references set in bind; the fragment reaches this through
        // ButterKnife.unbind in its onDestroyView.
        target.closeIb = null;
        target.storeNameEt = null;
        target.emailEt = null;
        target.industryTv = null;
        target.industryLl = null;
        target.cityTv = null;
        target.cityLl = null;
        target.addressEt = null;
        target.confirmBtn = null;
        target.singleBtnLl = null;
        target.selectorTitleTv = null;
        target.finishBtn = null;
        target.level1Ls = null;
        target.level2Ls = null;
        target.level3Ls = null;
        target.selectorLl = null;
        target.dv1 = null;
        target.dv2 = null;
    }
}
