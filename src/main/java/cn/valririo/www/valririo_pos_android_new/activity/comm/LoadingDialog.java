/*
 * Shows a non-cancelable progress dialog that turns into a success, failure or warning result, and
 * reports user choices and outcomes over the Otto event bus. A caller builds it through one of the
 * static factories. These store tag, message, type and countdown in the arguments and register the
 * dialog on the bus at once. onLoadingEvent acts on LoadingEvent posts that carry the same tag and
 * a positive status. Before onCreateDialog has built the views, it parks such an event in
 * pendingEvent, and onCreateDialog replays it at the end. showResult then swaps the spinner for an
 * icon and either waits for a button or dismisses itself after two seconds, posting a callback
 * event with the same tag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

import me.grantland.widget.AutofitTextView;

/**
 * Serves as the click listener for all four buttons, which onCreateDialog wires to this instance.
 */
public class LoadingDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Resolved once when the class loads; used as the message when the arguments hold no "msg" or
     * a null one.
     */
    private static final String loadingText = ViewUtils.getString(R.string.loading);

    private AutofitTextView statusText;
    private Button cancelBtn;
    private Button funBtn;
    private Button funBtn2;
    private LinearLayout doubleBtnLayout;
    private LinearLayout funBtnLayout;
    private View funDv;
    private View fun2Divider;
    private ImageView statusIcon;
    private ProgressBar progressBar;
    private Button okBtn;
    /**
     * tag, msg and type are copied from the arguments in onCreateDialog. Until then tag is null,
     * which is why onLoadingEvent reads the tag straight from the arguments while the views are
     * missing.
     */
    private String tag;
    private String msg;
    private int type = 0;
    /**
     * Set once the type-3 countdown has revealed its buttons.
     */
    private boolean countdownDone = false;
    /**
     * Set by showResult; the type-3 timer checks it so its buttons do not appear over a result
     * already on screen.
     */
    private boolean resultShown = false;
    /**
     * Holds the latest matching result that arrived before the views existed. A later one replaces
     * an earlier one, and it is cleared once shown.
     */
    private LoadingEvent pendingEvent = null;

    /**
     * Plain loading dialog: type 0, so no function button is shown while loading.
     */
    public static final LoadingDialog newInstance(String tag, String msg) {
        return newInstanceWithType(tag, msg, 0);
    }

    public static final LoadingDialog newInstanceWithType(String tag, String msg, int type) {
        return newInstanceWithCount(tag, msg, type, 0);
    }

    /**
     * countDown is in seconds and is only read for type 3; e.g. countDown 5 reveals the buttons
     * after 5 * 1000 = 5000 ms.
     */
    public static final LoadingDialog newInstanceWithCount(String tag, String msg, int type, int countDown) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("msg", msg);
        args.putInt("type", type);
        args.putInt("count", countDown);
        loadingDialog.setArguments(args);
        // 建立时就登记到总线：显示（onCreateDialog）之前到的结果留在 pendingEvent 里，对话框建好后再显示
        loadingDialog.registerBus();
        return loadingDialog;
    }

    /**
     * Builds the view, applies the type's initial button layout, and replays any early result
     * last. The replay must come after all views are found, because showResult writes to them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Zero vertical offset from the window's gravity position.
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
        // Both the Dialog and the fragment are made non-cancelable, so neither back nor an outside
        // touch closes it; it only leaves through a button or through showResult.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_loading, null, false);
        statusText = (AutofitTextView) layout.findViewById(R.id.status_tv);
        funDv = layout.findViewById(R.id.reset_dv);
        cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
        okBtn = (Button) layout.findViewById(R.id.ok_btn);
        doubleBtnLayout = (LinearLayout) layout.findViewById(R.id.double_btn_ll);
        funBtn = (Button) layout.findViewById(R.id.fun_btn);
        statusIcon = (ImageView) layout.findViewById(R.id.status_iv);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        funBtnLayout = (LinearLayout) layout.findViewById(R.id.fun_btn_ll);
        funBtn2 = (Button) layout.findViewById(R.id.fun_btn2);
        fun2Divider = layout.findViewById(R.id.fun_dv2);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        funBtn.setOnClickListener(this);
        funBtn2.setOnClickListener(this);

        tag = getArguments().getString("tag");
        // getString with a default returns loadingText when "msg" is absent or null; e.g.
        // newInstance(tag, null) shows the loading text.
        msg = getArguments().getString("msg", loadingText);
        type = getArguments().getInt("type", 0);

        statusText.setText(msg);
        // The ok/cancel pair stays hidden until a failed result asks for TYPE_DOUBLE.
        doubleBtnLayout.setVisibility(View.GONE);

        // Type 0 hides the function row, type 1 shows a single cancel button at once, and type 3
        // shows cancel plus a second button only after the countdown. Any other type leaves the
        // row as the layout defines it.
        if (type == 0) {
            funDv.setVisibility(View.GONE);
            funBtnLayout.setVisibility(View.GONE);
        } else if (type == 1) {
            // 显示取消按钮
            funBtnLayout.setVisibility(View.VISIBLE);
            funBtn.setText(R.string.cancel);
            funDv.setVisibility(View.VISIBLE);
            funBtn.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            // 计时显示取消按钮
            int count = getArguments().getInt("count", 0);
            // The delay is count * 1000 ms. With the default count of 0, the runnable still runs
            // later from the main loop, not inline.
            statusText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isAdded skips a dialog that has already been dismissed; resultShown keeps
                    // the buttons hidden once a result is displayed.
                    if (LoadingDialog.this.isAdded() && !resultShown) {
                        funBtnLayout.setVisibility(View.VISIBLE);
                        funDv.setVisibility(View.VISIBLE);
                        funBtn.setText(R.string.cancel);
                        funBtn.setVisibility(View.VISIBLE);
                        fun2Divider.setVisibility(View.VISIBLE);
                        funBtn2.setText(R.string.pay_force_completed);
                        funBtn2.setVisibility(View.VISIBLE);

                        countdownDone = true;
                    }
                }
            }, count * 1000);
        }

        dialog.setContentView(layout);
        // A result posted between the factory call and this point is shown now.
        if (pendingEvent != null) {
            onLoadingEvent(pendingEvent);
        }

        return dialog;
    }

    /**
     * Every button first dismisses the dialog, then posts a LoadingEvent with this dialog's tag
     * and an action code, not a status, so the owner can react.
     */
    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();

        switch (v.getId()) {
            case R.id.cancel_btn: {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setActionCode(LoadingEvent.ACTION_CANCEL);
                BusProvider.getInstance().post(loadingEvent);
            }
            break;
            case R.id.fun_btn: {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                // The function button's code depends on the type: 1 for types 1 and 3, 3 for type
                // 2. For any other type, no action code is set before posting.
                if (type == 1 || type == 3) {
                    loadingEvent.setActionCode(1);
                } else if (type == 2) {
                    loadingEvent.setActionCode(3);
                }
                BusProvider.getInstance().post(loadingEvent);
            }
            break;
            case R.id.ok_btn: {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setActionCode(LoadingEvent.ACTION_OK);
                BusProvider.getInstance().post(loadingEvent);
            }
            break;
            case R.id.fun_btn2: {
                dismissAllowingStateLoss();
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                // Action code 5 is only set for type 3, the only type that reveals this button in
                // onCreateDialog.
                if (type == 3) {
                    loadingEvent.setActionCode(5);
                }

                BusProvider.getInstance().post(loadingEvent);
            }
            break;

        }

    }

    /**
     * 结果显示
     *
     * @param status       处理状态
     * @param resultType   操作类型
     * @param msg          显示内容
     * @param customerArgs 返回参数
     * @param attachTag    返回对象
     */
    public void showResult(int status, int resultType, String msg, final int customerArgs, final Object attachTag) {
        // Requires the views built by onCreateDialog; onLoadingEvent only calls it once statusText
        // is set.
        statusText.setText(msg);
        resultShown = true;
        // Type 1's cancel row is hidden as soon as any result arrives; the TYPE_SINGLE failure
        // branch below shows it again.
        if (type == 1) {
            funDv.setVisibility(View.GONE);
            funBtnLayout.setVisibility(View.GONE);
        }

        if (status == LoadingEvent.STATUS_SUCCESS) {
            // 成功
            progressBar.setVisibility(View.GONE);

            statusIcon.setImageResource(R.drawable.loading_success);
            statusIcon.setActivated(false);
            statusIcon.setPressed(true);
            funDv.setVisibility(View.GONE);
            doubleBtnLayout.setVisibility(View.GONE);
            funBtnLayout.setVisibility(View.GONE);

            // After 2000 ms the dialog closes and a CALL_BACK_SUCCESS event carries customerArgs
            // and attachTag back to the owner. The post happens even when the dismiss is skipped
            // because the fragment is already detached.
            statusIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();

                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setCallBackCode(LoadingEvent.CALL_BACK_SUCCESS);
                    loadingEvent.setCustomerArgs(customerArgs);
                    loadingEvent.setAttachTag(attachTag);
                    BusProvider.getInstance().post(loadingEvent);
                }
            }, 2000);
        } else if (status == LoadingEvent.STATUS_FAIL) {
            // 失败
            progressBar.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.loading_fail);
            statusIcon.setActivated(true);
            statusIcon.setPressed(false);

            // TYPE_DOUBLE and TYPE_SINGLE leave the failure on screen and wait for a button, whose
            // onClick posts the action. TYPE_NONE closes itself after 2000 ms like success, but
            // with CALL_BACK_FAIL. Any other resultType shows the fail icon with whatever buttons
            // were already visible.
            if (resultType == LoadingEvent.TYPE_DOUBLE) {
                // 显示双按钮
                funDv.setVisibility(View.VISIBLE);
                doubleBtnLayout.setVisibility(View.VISIBLE);
                funBtnLayout.setVisibility(View.GONE);
            } else if (resultType == LoadingEvent.TYPE_SINGLE) {
                // 只显示功能按钮
                funDv.setVisibility(View.VISIBLE);
                doubleBtnLayout.setVisibility(View.GONE);
                funBtnLayout.setVisibility(View.VISIBLE);

                funBtn.setVisibility(View.VISIBLE);
                funBtn2.setVisibility(View.GONE);
            } else if (resultType == LoadingEvent.TYPE_NONE) {
                // 2秒后自动dismiss
                funDv.setVisibility(View.GONE);
                doubleBtnLayout.setVisibility(View.GONE);
                funBtnLayout.setVisibility(View.GONE);
                statusIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();

                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setCallBackCode(LoadingEvent.CALL_BACK_FAIL);
                        loadingEvent.setCustomerArgs(customerArgs);
                        loadingEvent.setAttachTag(attachTag);
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }, 2000);
            }
        } else if (status == LoadingEvent.STATUS_WARNING) {
            // 警告
            progressBar.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.loading_warning);
            statusIcon.setActivated(true);
            statusIcon.setPressed(false);

            // Warnings close after 2000 ms and post CALL_BACK_WARNING whatever resultType is.
            statusIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();

                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setCallBackCode(LoadingEvent.CALL_BACK_WARNING);
                    loadingEvent.setCustomerArgs(customerArgs);
                    loadingEvent.setAttachTag(attachTag);
                    BusProvider.getInstance().post(loadingEvent);
                }
            }, 2000);
        } else if (status == LoadingEvent.STATUS_DISMISS) {
            // 仅dismiss
            dismissAllowingStateLoss();
        }
    }

    /**
     * Otto delivers every posted LoadingEvent here, including other dialogs' events and the click
     * events this class posts. Only events with this tag and a positive status are acted on. The
     * comparison calls equals on the event's tag, so events are expected to carry a non-null tag.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        int status = loadingEvent.getStatus();
        // statusText is null until onCreateDialog runs, so the event is kept for replay.
        if (statusText == null) {
            if (loadingEvent.getTag().equals(getArguments().getString("tag")) && status > 0) {
                pendingEvent = loadingEvent;
            }
            return;
        }
        if (loadingEvent.getTag().equals(tag) && status > 0) {
            int resultType = loadingEvent.getType();
            String msg = loadingEvent.getMsg();

            final int customerArgs = loadingEvent.getCustomerArgs();
            Object attachTag = loadingEvent.getAttachTag();

            showResult(status, resultType, msg, customerArgs, attachTag);
            // Cleared here, which also ends the replay started from onCreateDialog.
            pendingEvent = null;
        }
    }

    /**
     * Dismissing needs a fragment manager. When the dialog is not attached (already dismissed, or
     * never shown), the call does nothing, so the delayed runnables and the double call in the
     * fun_btn2 branch are harmless.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
