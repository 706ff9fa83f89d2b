/*
 * Connects the amount dialog's views to its fragment. bind looks up three required text views in
 * the inflated layout and stores them in the target's fields. It then gives each of fourteen
 * buttons (ten digits, dot, delete, ok and close) a click listener that forwards the clicked view
 * to target.onClick, where the view id picks the action. unbind clears only the three text view
 * fields and leaves the button listeners in place. bind needs the layout to be inflated first,
 * because findRequiredView fails when an id is not found.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type bound on T lets the code write straight into the fragment's package-visible fields and
 * call its public onClick without reflection.
 */
public class BlindHandoverDialogFragment$$ViewBinder<T extends BlindHandoverDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The quoted description only appears in the error raised when the view is missing or
        // cannot be cast to TextView, so it names the field that failed.
        target.amountTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.msgTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'"), R.id.msg_tv, "field 'msgTv'");
        // One View variable is reused for every button. Each DebouncingOnClickListener drops a
        // repeated click that arrives before it re-enables itself, so a quick double tap on a key
        // does not enter the character twice.
        View view = (View) finder.findRequiredView(source, R.id.num_1, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The keypad buttons are looked up column by column (1, 4, 7, then 2, 5, 8 and so on). The
        // order has no effect, because every listener does the same thing.
        view = (View) finder.findRequiredView(source, R.id.num_4, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_7, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_2, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_5, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_8, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_0, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_3, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_6, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_9, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_dot, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_del, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The ok and close buttons use the same forwarding as the keys, so all fourteen actions
        // are chosen in one place: the switch on the view id in onClick.
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.close_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clearing the fields after the view is destroyed keeps the fragment from holding dead views.
     * The fragment calls this through ButterKnife.unbind in onDestroyView.
     */
    @Override
    public void unbind(T target) {
        target.amountTv = null;
        target.titleTv = null;
        target.msgTv = null;
    }
}
