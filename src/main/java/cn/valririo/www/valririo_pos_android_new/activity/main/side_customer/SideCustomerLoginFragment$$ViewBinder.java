/*
 * Connects the customer login fragment's layout to its fields and sends clicks on its keys and
 * controls to one handler. bind looks up each required id inside source, checks the view against
 * the field's type and stores it on target. For the keyword field, the input row, the digit keys,
 * the close, delete, ok and system-keyboard keys, and the clear, card-read, restart and disable
 * views, it also sets a debouncing click listener that passes the clicked view to
 * target.onViewClicked. unbind nulls the same fields. bind must run after the layout exists and
 * before any field is read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * T is bounded by the fragment type so that its package-private fields and its onViewClicked
 * method can be set and called directly from this class, which is in the same package.
 */
public class SideCustomerLoginFragment$$ViewBinder<T extends SideCustomerLoginFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup that also needs a listener, because the listener
        // must go on the same view object that was just stored in the field.
        View view;
        // findRequiredView fails if the id is not found under source, so a layout missing any of
        // these ids stops binding at that lookup instead of leaving a null field. The description
        // string only appears in that failure message.
        view = finder.findRequiredView(source, R.id.keyword_tv, "field 'keywordTv' and method 'onViewClicked'");
        // castView checks the found view against the declared field type, here EditText. A layout
        // that uses another widget class for this id fails here with the field named in the
        // message, not later at the first use.
        target.keywordTv = finder.castView(view, R.id.keyword_tv, "field 'keywordTv'");
        // Every listener delegates to the single onViewClicked, which branches on the view id. The
        // anonymous class captures target, which is why the parameter is final. The debouncing
        // base class drops a click that arrives before it has re-armed from the previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.main_customer_input_ll, "field 'mainCustomerInputLl' and method 'onViewClicked'");
        target.mainCustomerInputLl = finder.castView(view, R.id.main_customer_input_ll, "field 'mainCustomerInputLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views that get no click handler are found and cast in one expression, so the shared
        // local keeps its previous value and is not used for them.
        target.surfaceView = finder.castView((View) finder.findRequiredView(source, R.id.surface_view, "field 'surfaceView'"), R.id.surface_view, "field 'surfaceView'");
        view = finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onViewClicked'");
        target.num1 = finder.castView(view, R.id.num_1, "field 'num1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onViewClicked'");
        target.num4 = finder.castView(view, R.id.num_4, "field 'num4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onViewClicked'");
        target.num7 = finder.castView(view, R.id.num_7, "field 'num7'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_close, "field 'numClose' and method 'onViewClicked'");
        target.numClose = finder.castView(view, R.id.num_close, "field 'numClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onViewClicked'");
        target.num2 = finder.castView(view, R.id.num_2, "field 'num2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onViewClicked'");
        target.num5 = finder.castView(view, R.id.num_5, "field 'num5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onViewClicked'");
        target.num8 = finder.castView(view, R.id.num_8, "field 'num8'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onViewClicked'");
        target.num0 = finder.castView(view, R.id.num_0, "field 'num0'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onViewClicked'");
        target.num3 = finder.castView(view, R.id.num_3, "field 'num3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onViewClicked'");
        target.num6 = finder.castView(view, R.id.num_6, "field 'num6'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onViewClicked'");
        target.num9 = finder.castView(view, R.id.num_9, "field 'num9'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_sys_keyboard, "field 'num_sys_keyboard' and method 'onViewClicked'");
        target.num_sys_keyboard = finder.castView(view, R.id.num_sys_keyboard, "field 'num_sys_keyboard'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onViewClicked'");
        target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // removeDv is declared as a plain View, so the found view is stored without a castView
        // type check, and no listener is attached.
        target.removeDv = (View) finder.findRequiredView(source, R.id.remove_dv, "field 'removeDv'");
        view = finder.findRequiredView(source, R.id.num_ok, "field 'numOk' and method 'onViewClicked'");
        target.numOk = finder.castView(view, R.id.num_ok, "field 'numOk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mainCustomerKeyboardLl = finder.castView((View) finder.findRequiredView(source, R.id.main_customer_keyboard_ll, "field 'mainCustomerKeyboardLl'"), R.id.main_customer_keyboard_ll, "field 'mainCustomerKeyboardLl'");
        target.mainCustomerList = finder.castView((View) finder.findRequiredView(source, R.id.main_customer_list, "field 'mainCustomerList'"), R.id.main_customer_list, "field 'mainCustomerList'");
        target.customerIconIv = finder.castView((View) finder.findRequiredView(source, R.id.customer_icon_iv, "field 'customerIconIv'"), R.id.customer_icon_iv, "field 'customerIconIv'");
        target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.restart_tv, "field 'restartTv' and method 'onViewClicked'");
        target.restartTv = finder.castView(view, R.id.restart_tv, "field 'restartTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.disable_v, "field 'disableV' and method 'onViewClicked'");
        // disableV is also a plain View and is stored uncast, but it still routes clicks to
        // onViewClicked. Its visibility is what the fragment checks to decide whether detection
        // may restart.
        target.disableV = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.read_card_tv, "field 'readCardTv' and method 'onViewClicked'");
        target.readCardTv = finder.castView(view, R.id.read_card_tv, "field 'readCardTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This is the last lookup. If any earlier lookup or cast throws, the fields after it stay
        // unassigned and no later listeners are set.
        target.cameraView = finder.castView((View) finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'"), R.id.camera_view, "field 'cameraView'");
    }

    /**
     * unbind clears exactly the fields that bind set. It leaves the click listeners in place on
     * the views, and those listeners still reference target.
     */
    @Override
    public void unbind(T target) {
        // Dropping these references lets the fragment stop holding its old view tree after that
        // view is destroyed, as long as nothing else keeps the views reachable.
        target.keywordTv = null;
        target.mainCustomerInputLl = null;
        target.surfaceView = null;
        target.num1 = null;
        target.num4 = null;
        target.num7 = null;
        target.numClose = null;
        target.num2 = null;
        target.num5 = null;
        target.num8 = null;
        target.num0 = null;
        target.num3 = null;
        target.num6 = null;
        target.num9 = null;
        target.num_sys_keyboard = null;
        target.numDel = null;
        target.removeDv = null;
        target.numOk = null;
        target.mainCustomerKeyboardLl = null;
        target.mainCustomerList = null;
        target.customerIconIv = null;
        target.progressBar = null;
        target.restartTv = null;
        target.disableV = null;
        target.clearIv = null;
        target.readCardTv = null;
        target.cameraView = null;
    }
}
