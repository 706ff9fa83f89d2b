/*
 * Binds the industry selector's layout views to IndustrySelectorActivity and sends taps on eight
 * tile views to the activity's single onClick handler. bind looks up each view by resource id
 * through the Finder. It stores five tiles and the version label in the target's fields and gives
 * each clickable tile a DebouncingOnClickListener. The pet, bake and fresh tiles get a listener
 * but no field. unbind clears the six fields that bind set. Every lookup uses findRequiredView, so
 * the layout must contain all nine ids.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class IndustrySelectorActivity$$ViewBinder<T extends IndustrySelectorActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The view local is reused for each tile: it is fetched once, cast into the field, and then
     * given its listener, so the field and the listener share one View instance.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.retail_version_ll, "field 'retailVersionLl' and method 'onClick'");
        target.retailVersionLl = finder.castView(view, R.id.retail_version_ll, "field 'retailVersionLl'");
        // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks. This keeps a
        // double tap from running onClick twice, which would start the login screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.food_version_ll, "field 'foodVersionLl' and method 'onClick'");
        target.foodVersionLl = finder.castView(view, R.id.food_version_ll, "field 'foodVersionLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.clothing_version_ll, "field 'clothingVersionLl' and method 'onClick'");
        target.clothingVersionLl = finder.castView(view, R.id.clothing_version_ll, "field 'clothingVersionLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.service_version_ll, "field 'serviceVersionLl' and method 'onClick'");
        target.serviceVersionLl = finder.castView(view, R.id.service_version_ll, "field 'serviceVersionLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.maternal_supply_version_ll, "field 'maternalSupplyVersionLl' and method 'onClick'");
        target.maternalSupplyVersionLl = finder.castView(view, R.id.maternal_supply_version_ll, "field 'maternalSupplyVersionLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // versionTv is bound only as a field with no listener, so taps on the label do nothing.
        target.versionTv = finder.castView(finder.findRequiredView(source, R.id.version_tv, "field 'versionTv'"), R.id.version_tv, "field 'versionTv'");
        // The last three tiles are required to exist but are not stored on the target. The
        // activity tells them apart only by the id of the clicked view.
        view = finder.findRequiredView(source, R.id.pet_version_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bake_version_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.fresh_version_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls the six fields that bind assigned, so the activity drops its view references. The
     * three listener-only tiles have no field to clear.
     */
    @Override
    public void unbind(T target) {
        target.retailVersionLl = null;
        target.foodVersionLl = null;
        target.clothingVersionLl = null;
        target.serviceVersionLl = null;
        target.maternalSupplyVersionLl = null;
        target.versionTv = null;
    }
}
