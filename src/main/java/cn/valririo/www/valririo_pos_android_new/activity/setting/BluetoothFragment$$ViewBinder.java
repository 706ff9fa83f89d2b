/*
 * Connects a BluetoothFragment to its inflated layout. bind looks up each required view by id,
 * casts it to the field's type and stores it on the fragment. unbind sets the same five fields
 * back to null, so the fields may only be used between the two calls.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class BluetoothFragment$$ViewBinder<T extends BluetoothFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the quoted field when the id is absent, so a
		// layout missing any of these views stops binding at once.
		view = finder.findRequiredView(source, R.id.switch_cb, "field 'switchCb'");
		target.switchCb = finder.castView(view, R.id.switch_cb, "field 'switchCb'");
		view = finder.findRequiredView(source, R.id.scan_str_tv, "field 'scanStrTv'");
		target.scanStrTv = finder.castView(view, R.id.scan_str_tv, "field 'scanStrTv'");
		view = finder.findRequiredView(source, R.id.paired_ll, "field 'pairedLl'");
		target.pairedLl = finder.castView(view, R.id.paired_ll, "field 'pairedLl'");
		view = finder.findRequiredView(source, R.id.bond_list, "field 'bondList'");
		target.bondList = finder.castView(view, R.id.bond_list, "field 'bondList'");
		view = finder.findRequiredView(source, R.id.bonded_devices_ll, "field 'bondedDevicesLl'");
		target.bondedDevicesLl = finder.castView(view, R.id.bonded_devices_ll, "field 'bondedDevicesLl'");
	}

	@Override public void unbind(T target) {
		target.switchCb = null;
		target.scanStrTv = null;
		target.pairedLl = null;
		target.bondList = null;
		target.bondedDevicesLl = null;
	}
}
