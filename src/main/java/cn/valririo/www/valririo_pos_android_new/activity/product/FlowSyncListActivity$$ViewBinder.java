/*
 * Binds the flow-sync screen's views into the matching fields of FlowSyncListActivity and wires
 * its clickable views to the activity's single onClick handler. bind must run after the activity
 * has set its content view, because every lookup goes through the finder against that hierarchy.
 * unbind clears the same fields again. Both methods act only on the target passed in and keep no
 * state of their own.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class FlowSyncListActivity$$ViewBinder<T extends FlowSyncListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that carries the description string when the layout
        // lacks the id, so every id used here must exist in the layout. Clickable views are kept
        // in view so that one instance receives both the field and the listener.
        view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The debouncing listener suppresses rapid repeat clicks and then forwards to the
        // activity's onClick, which tells the six clickable views apart by their id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are looked up and cast into their field in a single
        // expression.
        target.cntTv = finder.castView(finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
        target.syncList = finder.castView(finder.findRequiredView(source, R.id.order_ls, "field 'syncList'"), R.id.order_ls, "field 'syncList'");
        target.saleListLl = finder.castView(finder.findRequiredView(source, R.id.sale_list_ll, "field 'saleListLl'"), R.id.sale_list_ll, "field 'saleListLl'");
        target.numberTv = finder.castView(finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'"), R.id.number_tv, "field 'numberTv'");
        view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        // remark_ll is a LinearLayout, yet it is bound as a clickable view; in the activity, a tap
        // on it opens the remark popup.
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.productLs = finder.castView(finder.findRequiredView(source, R.id.product_ls, "field 'productLs'"), R.id.product_ls, "field 'productLs'");
        target.allQtyTv = finder.castView(finder.findRequiredView(source, R.id.all_qty_tv, "field 'allQtyTv'"), R.id.all_qty_tv, "field 'allQtyTv'");
        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.refuse_btn, "field 'refuseBtn' and method 'onClick'");
        target.refuseBtn = finder.castView(view, R.id.refuse_btn, "field 'refuseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.contentLl = finder.castView(finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        target.remarkStrTv = finder.castView(finder.findRequiredView(source, R.id.remark_str_tv, "field 'remarkStrTv'"), R.id.remark_str_tv, "field 'remarkStrTv'");
        target.infoTv = finder.castView(finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        target.giftQtyTv = finder.castView(finder.findRequiredView(source, R.id.gift_qty_tv, "field 'giftQtyTv'"), R.id.gift_qty_tv, "field 'giftQtyTv'");
        target.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
    }

    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.cntTv = null;
        target.syncList = null;
        target.saleListLl = null;
        target.numberTv = null;
        target.helpTv = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.productLs = null;
        target.allQtyTv = null;
        target.printBtn = null;
        target.refuseBtn = null;
        target.okBtn = null;
        target.contentLl = null;
        target.remarkStrTv = null;
        target.infoTv = null;
        target.giftQtyTv = null;
        target.qtyTv = null;
    }
}
