/*
 * Wires an AppendNumberKeyboard to its inflated layout for ButterKnife. bind looks up each key by
 * id in source, stores it in the matching field of target and gives it a click listener that
 * forwards to target.onClick, and unbind clears the same fields. Every lookup is required, so bind
 * only succeeds once the layout holding all these ids exists; unbind is reached through the
 * ButterKnife.unbind call in the fragment's onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Writes the fragment's fields and calls onClick directly, so those members must stay non-private
 * and visible from this package.
 */
public class AppendNumberKeyboard$$ViewBinder<T extends AppendNumberKeyboard> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every key; each block finds the view, casts it to the field's
        // declared type and then attaches the listener.
        View view;
        // findRequiredView fails with an error naming the quoted field and method when the id is
        // absent from the layout, so a layout lacking any key cannot be bound.
        view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onClick'");
        target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
        // DebouncingOnClickListener ignores further clicks until a task it posts to the main
        // thread has run, so a fast double tap is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                // Every key shares this one handler; onClick tells them apart by view id.
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onClick'");
        target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onClick'");
        target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onClick'");
        target.numDot = finder.castView(view, R.id.num_dot, "field 'numDot'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onClick'");
        target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onClick'");
        target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onClick'");
        target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onClick'");
        target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onClick'");
        target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onClick'");
        target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onClick'");
        target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
        target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_ok, "field 'numOk' and method 'onClick'");
        target.numOk = finder.castView(view, R.id.num_ok, "field 'numOk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_remove, "field 'numRemove' and method 'onClick'");
        target.numRemove = finder.castView(view, R.id.num_remove, "field 'numRemove'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two divider views get no listener, since the fragment only changes their visibility.
        target.removeDv = finder.findRequiredView(source, R.id.remove_dv, "field 'removeDv'");
        view = finder.findRequiredView(source, R.id.num_reset, "field 'numReset' and method 'onClick'");
        target.numReset = finder.castView(view, R.id.num_reset, "field 'numReset'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.resetDv = finder.findRequiredView(source, R.id.reset_dv, "field 'resetDv'");
    }

    /**
     * Nulls each field bind set, including both dividers, so the fragment stops referencing the
     * destroyed view hierarchy.
     */
    @Override public void unbind(T target) {
        target.num1 = null;
        target.num4 = null;
        target.num7 = null;
        target.numDot = null;
        target.num2 = null;
        target.num5 = null;
        target.num8 = null;
        target.num0 = null;
        target.num3 = null;
        target.num6 = null;
        target.num9 = null;
        target.numDel = null;
        target.numOk = null;
        target.numRemove = null;
        target.removeDv = null;
        target.numReset = null;
        target.resetDv = null;
    }
}
