/*
 * Fills a pet row holder's name, category and sex text views from the row view; the Holder
 * constructor calls ButterKnife.bind, which ends up here. unbind sets them to null again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupPetSelector$PetAdapter$Holder$$ViewBinder<T extends PopupPetSelector.PetAdapter.Holder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.ctgTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv'"), R.id.ctg_tv, "field 'ctgTv'");
        target.sexTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sex_tv, "field 'sexTv'"), R.id.sex_tv, "field 'sexTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.ctgTv = null;
        target.sexTv = null;
    }
}
