/*
 * Connects the number keyboard fragment's fourteen keys to its fields and its click handler, and
 * later releases those fields. The bind method runs each time ButterKnife.bind is given a
 * NumberKeyboardMatchFragment and its inflated layout. For every key it looks up the view by id,
 * stores it in the matching field, and attaches a listener that forwards the click to the
 * fragment's onClick. The unbind method must run when the view is destroyed, because it is the
 * only step that clears the fourteen button references held by the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter lets one binder serve NumberKeyboardMatchFragment or any subclass, and every
 * field it assigns must stay non-private in that fragment so this class can write it directly.
 */
public class NumberKeyboardMatchFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardMatchFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Binding runs in one fixed order, one id after another. If any of the fourteen ids is absent
     * from the source layout, findRequiredView throws at that step, and the keys processed before
     * it remain bound. The finder decides how source is searched, which here is the fragment's
     * root view.
     */
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each key is handled the same way. The required lookup puts the description string into
        // the error when the id is missing. castView checks the view's type against the field's
        // declared type. The DebouncingOnClickListener filters rapid repeated clicks before it
        // calls onClick with the clicked view, and onClick then tells the keys apart by id.
        view = (View) finder.findRequiredView(source, R.id.num_1, "field \'num1\' and method \'onClick\'");
        target.num1 = (Button) finder.castView(view, R.id.num_1, "field \'num1\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_4, "field \'num4\' and method \'onClick\'");
        target.num4 = (Button) finder.castView(view, R.id.num_4, "field \'num4\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_7, "field \'num7\' and method \'onClick\'");
        target.num7 = (Button) finder.castView(view, R.id.num_7, "field \'num7\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_00, "field \'num00\' and method \'onClick\'");
        target.num00 = (Button) finder.castView(view, R.id.num_00, "field \'num00\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_2, "field \'num2\' and method \'onClick\'");
        target.num2 = (Button) finder.castView(view, R.id.num_2, "field \'num2\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_5, "field \'num5\' and method \'onClick\'");
        target.num5 = (Button) finder.castView(view, R.id.num_5, "field \'num5\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_8, "field \'num8\' and method \'onClick\'");
        target.num8 = (Button) finder.castView(view, R.id.num_8, "field \'num8\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_0, "field \'num0\' and method \'onClick\'");
        target.num0 = (Button) finder.castView(view, R.id.num_0, "field \'num0\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_3, "field \'num3\' and method \'onClick\'");
        target.num3 = (Button) finder.castView(view, R.id.num_3, "field \'num3\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_6, "field \'num6\' and method \'onClick\'");
        target.num6 = (Button) finder.castView(view, R.id.num_6, "field \'num6\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_9, "field \'num9\' and method \'onClick\'");
        target.num9 = (Button) finder.castView(view, R.id.num_9, "field \'num9\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_dot, "field \'numDot\' and method \'onClick\'");
        target.numDot = (Button) finder.castView(view, R.id.num_dot, "field \'numDot\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The delete key is the only ImageButton, so it is cast to that type instead of Button,
        // and the layout must use an ImageButton for num_del.
        view = (View) finder.findRequiredView(source, R.id.num_del, "field \'numDel\' and method \'onClick\'");
        target.numDel = (ImageButton) finder.castView(view, R.id.num_del, "field \'numDel\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_ok, "field \'numOk\' and method \'onClick\'");
        target.numOk = (Button) finder.castView(view, R.id.num_ok, "field \'numOk\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the field references are cleared here. The click listeners stay attached to the views,
     * which are being discarded along with the fragment's view hierarchy.
     */
    public void unbind(T target) {
        target.num1 = null;
        target.num4 = null;
        target.num7 = null;
        target.num00 = null;
        target.num2 = null;
        target.num5 = null;
        target.num8 = null;
        target.num0 = null;
        target.num3 = null;
        target.num6 = null;
        target.num9 = null;
        target.numDot = null;
        target.numDel = null;
        target.numOk = null;
    }
}
