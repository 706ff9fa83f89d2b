/*
 * Runs the dialog where the cashier enters how many customer points to exchange for money during
 * checkout. Tapping the point row opens a NumberKeyboardPopup that writes into pointTv. Each
 * accepted change is stored in GlobalState.checkoutContext.sellingData as payPoint and usePointEx
 * and triggers recalculate, and onCaculateEvent then shows appliedMoneyFromCustomerPoint. The host
 * should call setMaxPoint, and optionally setMaxExMoney and setResultCallback, before the view is
 * created, because onCreateView reads maxPoint. OK reports the entered points through
 * ExMoneyCallback, close and cancel report 0, and every exit goes through the activity's back
 * press.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

/**
 * pos中积分兑换金额输入对话框
 */
public class PopPointExMoneyFragment extends BaseFragment {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.point_tv)
    TextView pointTv;
    @Bind(R.id.point_ll)
    LinearLayout pointLl;
    @Bind(R.id.ex_money_tv)
    TextView exMoneyTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private NumberKeyboardPopup pointKeypad;

    /**
     * Upper bound for entered points. onCreateView may lower it to the prefilled usePoint, and
     * both the text watcher and OK compare input against it.
     */
    private float maxPoint;
    /**
     * Checked only on OK: a value below minimumMoney (zero) blocks confirmation, and null skips
     * the check.
     */
    private BigDecimal maxExMoney;
    private BigDecimal minimumMoney = BigDecimal.ZERO;

    /**
     * Points to prefill, read from the "usePoint" argument; 0 means there is no preset.
     */
    private float usePoint;

    private ExMoneyCallback callback;

    public PopPointExMoneyFragment() {
        animType = 1;
    }

    // 剩余可用积分
    public void setMaxPoint(BigDecimal maxPoint) {
        LogUtil2.printLong("setMaxPoint maxPoint = " + maxPoint);
        // Stored as a float, so every later limit check is a float comparison.
        this.maxPoint = maxPoint.floatValue();
    }

    // 按照订单金额限制的最大可兑换金额
    public void setMaxExMoney(BigDecimal maxExMoney) {
        this.maxExMoney = maxExMoney;
    }

    public void setResultCallback(ExMoneyCallback callback) {
        this.callback = callback;
    }

    /**
     * Puts usePoint in the arguments bundle so onCreateView can read it; the setters still have to
     * be called on the returned instance.
     */
    public static final PopPointExMoneyFragment newInstance(float usePoint) {
        PopPointExMoneyFragment fragment = new PopPointExMoneyFragment();
        Bundle args = new Bundle();
        args.putFloat("usePoint", usePoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_point_ex_money, container, false);
        // Binding has to come before the watcher and the bus, because both write to the bound
        // views.
        ButterKnife.bind(this, rootView);
        registerBus();

        usePoint = getArguments().getFloat("usePoint");
        // With no preset, prefill from the points the member may use under the point rule (the
        // engine's result with points applied) minus any existing pointDeduction, and cap maxPoint
        // to that. Example: usable 500, deduction 200, so usePoint is 300 and a maxPoint of 1000
        // becomes 300.
        if (usePoint == 0 && maxPoint > 0) {
            usePoint = GlobalState.checkoutContext.sellingData.discountResult.getPointHelper().resolveCustomerPointResult().getAppliedCustomerPoint().floatValue();
            if (GlobalState.checkoutContext.sellingData.pointDeduction != null) {
                // The deduction amount is cut to a whole number by longValue before it is
                // subtracted, so an amount of 200.7 removes 200.
                usePoint -= GlobalState.checkoutContext.sellingData.pointDeduction.getAmount().longValue();
            }

            if (maxPoint > usePoint) {
                maxPoint = usePoint;
            }
        }

        pointTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes made while the fragment is not resumed are ignored and leave sellingData
                // untouched.
                if (!isResumed) {
                    return;
                }

                if (!ignoreTextChange) {
                    String input = s.toString();
                    LogUtil2.printLong("TextWatcher input = " + input);

                    BigDecimal multiple = NumberUtil.parseDecimal(input);
                    // Input above the limit shows a toast and calls the keypad's delete when a
                    // keypad exists; nothing is written to sellingData for that change.
                    if (multiple.floatValue() > maxPoint) {
                        showToast(getString(R.string.beyond_customer_point, maxPoint + ""));
                        if (pointKeypad != null) {
                            pointKeypad.delete();
                        }
                    } else {
                        GlobalState.checkoutContext.sellingData.payPoint = multiple;
                        // A negative amount turns the point exchange off without recalculating.
                        // Zero or more turns it on and recalculates the checkout with the new
                        // payPoint.
                        if (multiple.compareTo(BigDecimal.ZERO) < 0) {
                            GlobalState.checkoutContext.sellingData.usePointEx = 0;
                        } else {
                            GlobalState.checkoutContext.sellingData.usePointEx = 1;
                            GlobalState.checkoutContext.recalculate();
                        }
                    }
                } else {
                    // Consumes the one-shot flag set by the keypad dismiss listener, so the value
                    // written there skips the processing above.
                    ignoreTextChange = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after layout. The root takes focus, then the prefill is written and reaches the
        // watcher like typed input (300 shows as "300.0"), and the point row is clicked to open
        // the keypad.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if the fragment is no longer active when the posted task runs.
                if (isFragmentActive()) {
                    rootView.setFocusableInTouchMode(true);
                    rootView.requestFocus();

                    pointTv.setText(usePoint + "");
                    pointLl.performClick();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn, R.id.point_ll, R.id.root_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib: {
                if (callback != null) {
                    // Reporting 0 tells the host that no points were chosen.
                    callback.onResult(0);
                }
                getActivity().onBackPressed();
                break;
            }
            case R.id.cancel_btn: {
                if (callback != null) {
                    callback.onResult(0);
                }
                getActivity().onBackPressed();
                break;
            }
            case R.id.ok_btn: {
                String pointStr = pointTv.getText().toString();

                float point;
                try {
                    // Empty or non-numeric text counts as 0 points.
                    point = Float.parseFloat(pointStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    point = 0;
                }

                // Over-limit points are rejected with a toast, and the dialog stays open.
                if (maxPoint < point) {
                    showToast(getString(R.string.beyond_customer_point, maxPoint + ""));
                    return;
                }

                if (maxExMoney != null && maxExMoney.compareTo(minimumMoney) < 0) {
                    showToast(getString(R.string.order_max_ex_money, NumberUtil.formatDecimal(maxExMoney)));
                    return;
                }

                if (callback != null) {
                    callback.onResult(point);
                }
                getActivity().onBackPressed();
                break;
            }
            case R.id.point_ll: {
                // The keypad is created once and bound to pointTv; later taps rebind it to the
                // same view before showing it again.
                if (pointKeypad == null) {
                    pointKeypad = new NumberKeyboardPopup(pointTv);
                    pointKeypad.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // When the keypad closes, the field is lowered to the points the
                            // engine actually applied if the entered value is higher, so 800
                            // entered with 600 applied becomes 600. ignoreTextChange makes the
                            // watcher skip that one change.
                            BigDecimal appliedCustomerPoint = GlobalState.checkoutContext.sellingData.discountResult.getAppliedCustomerPoint();
                            LogUtil2.printLong("appliedCustomerPoint = " + appliedCustomerPoint);
                            if (pointTv != null && appliedCustomerPoint.compareTo(NumberUtil.parseDecimal(pointTv.getText().toString())) < 0) {
                                ignoreTextChange = true;
                                pointTv.setText(NumberUtil.formatDecimal(appliedCustomerPoint));
                            }
                        }
                    });
                    pointKeypad.setInputType(InputType.TYPE_NULL);
                } else {
                    pointKeypad.bindInputView(pointTv);
                }

                pointKeypad.show();
                break;
            }
            case R.id.root_rl: {
                // Tapping the background sends Enter to the keypad while it is open; otherwise it
                // acts as the OK button.
                if (pointKeypad != null && pointKeypad.isShown()) {
                    pointKeypad.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                } else {
                    onClick(okBtn);
                }
                break;
            }
        }
    }

    /**
     * One-shot flag: when true, the watcher skips the next text change and resets the flag to
     * false.
     */
    private boolean ignoreTextChange = false;

    @Subscribe
    public void onCaculateEvent(CaculateEvent caculateEvent) {
        LogUtil2.printLong("PayPointExFragment onCaculateEvent appliedMoneyFromCustomerPoint = " + GlobalState.checkoutContext.sellingData.appliedMoneyFromCustomerPoint);
        // After a recalculation, shows the money produced by the points, prefixed with the
        // currency symbol.
        exMoneyTv.setText(Constants.currencySymbol + NumberUtil.formatDecimal(GlobalState.checkoutContext.sellingData.appliedMoneyFromCustomerPoint));
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the open keypad first, and only keys it does not handle fall through.
        if (pointKeypad != null
                && pointKeypad.isShown()
                && pointKeypad.handleKeyCode(keyCode)) {
            return true;
        }

        // Back closes the dialog without calling the callback, unlike close and cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public interface ExMoneyCallback {
        /**
         * point is the confirmed number of points, or 0 on close and cancel.
         */
        public void onResult(float point);
    }
}
