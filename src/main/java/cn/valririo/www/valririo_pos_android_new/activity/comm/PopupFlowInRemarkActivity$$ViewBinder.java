/*
 * Binds the remark screen's views to PopupFlowInRemarkActivity's fields and sends its close and
 * commit taps to the activity's onClick. bind looks up each required view by id, casts and stores
 * it, and gives the two clickable views a debouncing listener. unbind nulls all six fields in the
 * same order as bind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PopupFlowInRemarkActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInRemarkActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every id here must be present in the layout the activity sets, since findRequiredView
        // fails with the quoted description otherwise.
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // remarkEt and noticeTv get no click listener; the activity updates noticeTv from a text
        // watcher on remarkEt.
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.remark_et, "field 'remarkEt'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.notice_tv, "field 'noticeTv'");
        target.noticeTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.notice_tv, "field 'noticeTv'");
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.commit_tv, "field 'commitTv' and method 'onClick'");
        target.commitTv = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.commit_tv, "field 'commitTv'");
        // Commit uses the same debounced forwarding as close, and the activity handles both the
        // same way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        // Called from the activity's onDestroy; the fields are null afterwards.
        target.nameTv = null;
        target.closeIb = null;
        target.remarkEt = null;
        target.noticeTv = null;
        target.commitTv = null;
        target.rootLl = null;
    }
}
