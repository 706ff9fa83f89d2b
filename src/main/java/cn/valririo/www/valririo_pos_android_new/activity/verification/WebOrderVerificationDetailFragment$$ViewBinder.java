/*
 * Connects the order-detail screen's layout views to the fragment's fields. bind looks up each of
 * the eight required views by id, casts it to its field type and assigns it. It also wires the
 * confirm text, the close button and the outer frame to the fragment's single onClick. unbind
 * nulls the same eight fields, and they must not be used after that.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class WebOrderVerificationDetailFragment$$ViewBinder<T extends WebOrderVerificationDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If an id is missing, findRequiredView fails with a message naming the quoted field
        // instead of leaving the field null.
        view = finder.findRequiredView(source, R.id.order_time_tv, "field 'orderTimeTv'");
        target.orderTimeTv = finder.castView(view, R.id.order_time_tv, "field 'orderTimeTv'");
        view = finder.findRequiredView(source, R.id.order_content_tv, "field 'orderContentTv'");
        target.orderContentTv = finder.castView(view, R.id.order_content_tv, "field 'orderContentTv'");
        view = finder.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onClick'");
        target.confirmTv = finder.castView(view, R.id.confirm_tv, "field 'confirmTv'");
        // Each debouncing listener drops rapid repeat taps and hands the tapped view to onClick,
        // which tells the three sources apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.order_dayseq, "field 'orderDayseq'");
        target.orderDayseq = finder.castView(view, R.id.order_dayseq, "field 'orderDayseq'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
        // The outer frame is clickable too, and onClick treats it the same as the close button.
        view = finder.findRequiredView(source, R.id.fram_fl, "field 'framFl' and method 'onClick'");
        target.framFl = finder.castView(view, R.id.fram_fl, "field 'framFl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.orderTimeTv = null;
        target.orderContentTv = null;
        target.confirmTv = null;
        target.titleTv = null;
        target.orderDayseq = null;
        target.closeIb = null;
        target.contentLl = null;
        target.framFl = null;
    }
}
