/*
 * Binds KitchenPrinterInput's IP field, test button and DSP checkbox by id, routes the button's
 * clicks to onClick, and unbind sets the three fields back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class KitchenPrinterInput$$ViewBinder<T extends KitchenPrinterInput> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ip_et, "field 'ipEt'");
		target.ipEt = finder.castView(view, R.id.ip_et, "field 'ipEt'");
		view = finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
		target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
		// Clicks go through DebouncingOnClickListener, which filters out rapid repeats before
		// onClick runs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClick(v);
			}
		});
		// The checkbox is bound after the click listener, and a missing use_dsp_cb view still
		// fails the whole bind.
		view = finder.findRequiredView(source, R.id.use_dsp_cb, "field 'useDspCb'");
		target.useDspCb = finder.castView(view, R.id.use_dsp_cb, "field 'useDspCb'");
	}

	@Override public void unbind(T target) {
		target.ipEt = null;
		target.testBtn = null;
		target.useDspCb = null;
	}
}
