/*
 * Fills the nine view fields of the house grid's row holder from one inflated row view. Each view
 * is found by id, cast to its widget type and assigned, with no listeners attached. The holder's
 * constructor triggers this through ButterKnife.bind(this, view), and unbind sets every one of the
 * fields back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PetAreaActivity$PetHouseAdapter$Holder$$ViewBinder<T extends PetAreaActivity.PetHouseAdapter.Holder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Every lookup is required, so the row layout must contain all nine ids; the quoted field
        // name identifies the missing one in the failure.
        target.houseNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.house_name_tv, "field 'houseNameTv'"), R.id.house_name_tv, "field 'houseNameTv'");
        target.telTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'"), R.id.tel_tv, "field 'telTv'");
        target.warningIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.warning_iv, "field 'warningIv'"), R.id.warning_iv, "field 'warningIv'");
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.dateTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.date_tv, "field 'dateTv'"), R.id.date_tv, "field 'dateTv'");
        target.projectNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.project_name_tv, "field 'projectNameTv'"), R.id.project_name_tv, "field 'projectNameTv'");
        target.moneyTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv'"), R.id.money_tv, "field 'moneyTv'");
        target.petInfoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.pet_info_ll, "field 'petInfoLl'"), R.id.pet_info_ll, "field 'petInfoLl'");
        target.addIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.add_iv, "field 'addIv'"), R.id.add_iv, "field 'addIv'");
    }

    @Override
    public void unbind(final T target) {
        // Clears only the references held by the holder; the row view and its children are left as
        // they are.
        target.houseNameTv = null;
        target.telTv = null;
        target.warningIv = null;
        target.nameTv = null;
        target.dateTv = null;
        target.projectNameTv = null;
        target.moneyTv = null;
        target.petInfoLl = null;
        target.addIv = null;
    }
}
