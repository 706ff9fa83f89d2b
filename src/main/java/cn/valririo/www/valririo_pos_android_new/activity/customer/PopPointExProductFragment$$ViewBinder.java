/*
 * Connects the point-exchange fragment's layout views to its fields and its single click handler,
 * and clears those fields again. bind looks up each view by id in the source and casts it to the
 * field's widget type before storing it on the target. Six of the views also get a click listener
 * that forwards to the target's onClick, which branches on the view id. unbind nulls the same
 * eleven fields that bind sets, so the fragment holds no view references after its view is torn
 * down.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopPointExProductFragment$$ViewBinder<T extends PopPointExProductFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent from the layout,
        // so the cast and listener below always have a view; the quoted text names the field and
        // method in that failure message.
        view = finder.findRequiredView(source, R.id.manual_exchange, "field 'manualExchange' and method 'onClick'");
        target.manualExchange = (TextView) finder.castView(view, R.id.manual_exchange, "field 'manualExchange'");
        // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
        // does not run onClick twice; doClick passes the real view so onClick can switch on its
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.gift_exchange, "field 'giftExchange' and method 'onClick'");
        target.giftExchange = (TextView) finder.castView(view, R.id.gift_exchange, "field 'giftExchange'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The list and the balance label are bound for access only and get no listener; item taps
        // are handled by the fragment's own item listener.
        target.productList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.product_list, "field 'productList'"), R.id.product_list, "field 'productList'");
        target.maxPointTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.max_point_tv, "field 'maxPointTv'"), R.id.max_point_tv, "field 'maxPointTv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.giftExchangeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.gift_exchange_ll, "field 'giftExchangeLl'"), R.id.gift_exchange_ll, "field 'giftExchangeLl'");
        view = finder.findRequiredView(source, R.id.point_tv, "field 'pointTv' and method 'onClick'");
        // pointTv is an EditText yet gets a click listener, because the fragment turns off its
        // soft input and opens a number keyboard from onClick instead.
        target.pointTv = (EditText) finder.castView(view, R.id.point_tv, "field 'pointTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The remark field and both layout groups are read or shown and hidden by the fragment, so
        // they need no listener.
        target.remarkEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        target.manualExchangeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.manual_exchange_ll, "field 'manualExchangeLl'"), R.id.manual_exchange_ll, "field 'manualExchangeLl'");
    }

    @Override
    public void unbind(T target) {
        // Every field assigned in bind is nulled here; a field added to bind must be added here
        // too, or the view outlives the fragment's view.
        target.manualExchange = null;
        target.giftExchange = null;
        target.closeIb = null;
        target.productList = null;
        target.maxPointTv = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.giftExchangeLl = null;
        target.pointTv = null;
        target.remarkEt = null;
        target.manualExchangeLl = null;
    }
}
