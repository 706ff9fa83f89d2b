/*
 * Binds PopCustomerChangeSaveFragment's three text fields and routes sixteen clickable views to
 * its onClick. The bind method is used when ButterKnife.bind is called with the dialog fragment
 * and its inflated content view. Keypad keys, OK and close get listeners only, with no fields, so
 * the fragment reaches them solely through click ids. The unbind method clears the three field
 * references when the fragment's view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopCustomerChangeSaveFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.comm.PopCustomerChangeSaveFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * The lookups run in a fixed order, and a missing id throws at that step and stops the binding
     * of everything after it.
     */
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The amount display is required, but it gets no click listener because it is only written
        // to by the fragment's handlers.
        target.amountTv = (TextView) finder.castView((View) finder
                .findRequiredView(source, R.id.amount_tv, "field \'amountTv\'"), R.id.amount_tv, "field \'amountTv\'");
        view = (View) finder.findRequiredView(source, R.id.save_all_tv, "field \'saveAllTv\' and method \'onClick\'");
        // castView is called here without an explicit cast, so the target field's declared type,
        // TextView, decides the result type.
        target.saveAllTv = finder.castView(view, R.id.save_all_tv, "field \'saveAllTv\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.save_odd_tv, "field \'saveOddTv\' and method \'onClick\'");
        target.saveOddTv = finder.castView(view, R.id.save_odd_tv, "field \'saveOddTv\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here on, each id is bound only for its click. The lookup is still required, so the
        // layout must contain num_1 to num_9, num_0, num_dot, num_del, ok_btn and close_iv even
        // though no field holds them.
        view = (View) finder.findRequiredView(source, R.id.num_1, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_4, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_7, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_2, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_5, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_8, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_0, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_3, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_6, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_9, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_dot, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_del, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The OK and close controls use the same forwarding as the keys, and onClick tells them
        // apart by id.
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.close_iv, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the three fields are cleared. The listeners on the keypad and on OK and close stay
     * attached to the discarded views.
     */
    public void unbind(T target) {
        target.amountTv = null;
        target.saveAllTv = null;
        target.saveOddTv = null;
    }
}
