/*
 * Connects the remark popup's seven view fields to its layout and sends clicks on the close,
 * cancel-id and ok buttons to target.onClick through debounced listeners. Every view is a required
 * lookup, so a missing id fails bind. unbind nulls the same seven fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

public class PopupProductRequestRemark$$ViewBinder<T extends PopupProductRequestRemark> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debounced listener collapses rapid repeated clicks, so one tap does not run onClick
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.remarkEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        // saveBtn is looked up under the cancel_btn id. Pressing it therefore reaches onClick with
        // that id, and onClick decides there between saving and plain cancelling.
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'saveBtn' and method 'onClick'");
        target.saveBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'saveBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        // The cast needs the layout to declare a SmoothCheckBox under print_cb.
        target.printCb = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
    }

    /**
     * Clearing the fields drops the target's references to the destroyed layout's views.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.remarkEt = null;
        target.saveBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.printCb = null;
    }
}
