/*
 * Wires the TextInput fragment's views by id. bind finds the text field and the OK button in the
 * source, casts them into the target's fields, and sends OK clicks to target.onClick through a
 * debouncing listener. unbind clears both fields so the fragment no longer holds the old views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class TextInput$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.setting.TextInput>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing, and the description string names the
        // field in that error.
        view = finder.findRequiredView(source, R.id.text_et, "field 'textEt'");
        target.textEt = finder.castView(view, R.id.text_et, "field 'textEt'");
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onClick(v);
                    }
                }
        );
    }

    @Override
    public void unbind(T target) {
        target.textEt = null;
        target.okBtn = null;
    }
}
