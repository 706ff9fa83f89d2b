/*
 * Connects the hang-settings screen's three checkboxes and split row to its fields. It sends taps
 * on the empty left area and on the close text to onViewClicked. unbind clears the four stored
 * fields afterwards.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangSettingActivity$$ViewBinder<T extends HangSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.need_table_cnt_cb, "field 'needTableCntCb'");
        target.needTableCntCb = finder.castView(view, R.id.need_table_cnt_cb, "field 'needTableCntCb'");
        view = finder.findRequiredView(source, R.id.hang_add_merge_cb, "field 'hangAddMergeCb'");
        target.hangAddMergeCb = finder.castView(view, R.id.hang_add_merge_cb, "field 'hangAddMergeCb'");
        view = finder.findRequiredView(source, R.id.split_cb, "field 'splitCb'");
        target.splitCb = finder.castView(view, R.id.split_cb, "field 'splitCb'");
        view = finder.findRequiredView(source, R.id.split_ll, "field 'splitLl'");
        target.splitLl = finder.castView(view, R.id.split_ll, "field 'splitLl'");
        // The empty left area and the close text get listeners but no fields, so unbind does not
        // touch them. Both route to the same handler.
        view = finder.findRequiredView(source, R.id.left_empty_ll, "method 'onViewClicked'");
        view.setOnClickListener(new 

        DebouncingOnClickListener

                () {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.close_tv, "method 'onViewClicked'");
        view.setOnClickListener(new 

        DebouncingOnClickListener

                () {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Only the four view fields are cleared; the click listeners remain on their views.
     */
    @Override
    public void unbind(T target) {
        target.needTableCntCb = null;
        target.hangAddMergeCb = null;
        target.splitCb = null;
        target.splitLl = null;
    }
}
