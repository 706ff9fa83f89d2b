/*
 * Binds IpInput's IP field and test button by id and routes the button's clicks to
 * IpInput.onClick; unbind clears both fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class IpInput$$ViewBinder<T extends IpInput> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ip_et, "field 'ipEt'");
		target.ipEt = finder.castView(view, R.id.ip_et, "field 'ipEt'");
		view = finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
		target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
		// DebouncingOnClickListener filters out rapid repeat clicks before they reach onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override public void unbind(T target) {
		target.ipEt = null;
		target.testBtn = null;
	}
}
