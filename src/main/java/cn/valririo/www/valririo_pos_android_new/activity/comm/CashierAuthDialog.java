/*
 * Collects a job number and password, finds the matching enabled cashier, and then applies the
 * check chosen by the authUid stored in the fragment arguments. The OK button runs checkAuth,
 * which calls findCashier and then one authUid branch. Enter, D-pad center or numpad Enter in the
 * password field also clicks OK. Any failing step shows a toast and returns null, so the dialog
 * stays open. A non-null cashier dismisses the dialog and goes to onVerified, while cancel, close
 * and a system cancel all report onCancel; setCallback must be called before showing, and
 * setThreshold before the 222222 and 222223 checks.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.valririo.www.database.CashierDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Asks for a cashier job number and password, then checks the permission named by authUid; the
 * outcome goes to callback.
 */
public class CashierAuthDialog extends BaseDialogFragment {

    private Button okBtn;
    private Button cancelBtn;
    private ImageButton closeIb;
    private EditText jobNumberEdit;
    private EditText passwordEdit;
    /**
     * Value compared against the cashier's lowest discount or lowest price; only the 222222 and
     * 222223 branches of checkAuth read it.
     */
    private BigDecimal threshold;

    private CashierAuthCallback callback;

    public void setCallback(CashierAuthCallback callback) {
        this.callback = callback;
    }

    public void setThreshold(BigDecimal threshold) {
        this.threshold = threshold;
    }

    /**
     * Runs when the system cancels the dialog, such as with the back key, so that path reports
     * onCancel just like the cancel and close buttons.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        callback.onCancel();
        super.onCancel(dialog);
    }

    /**
     * Use this factory rather than the constructor: onCreateDialog reads authUid from the
     * arguments bundle that only this method fills.
     */
    public static CashierAuthDialog newInstance(long authUid) {
        CashierAuthDialog dialog = new CashierAuthDialog();

        Bundle args = new Bundle();
        args.putLong("authUid", authUid);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        final long authUid = getArguments().getLong("authUid");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_auth, null, false);

        jobNumberEdit = (EditText) contentView.findViewById(R.id.job_number_tv);
        passwordEdit = (EditText) contentView.findViewById(R.id.password_tv);
        okBtn = (Button) contentView.findViewById(R.id.ok_btn);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming both the down and the up event keeps the key from other handlers,
                // while clicking only on ACTION_DOWN makes one press run the check once.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        okBtn.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCashier sdkCashier = checkAuth(authUid);
                if (sdkCashier != null) {
                    // The dialog is dismissed, and the keyboard hidden, before the caller receives
                    // the verified cashier.
                    dismissAllowingStateLoss();
                    callback.onVerified(sdkCashier);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                callback.onCancel();
            }
        });

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                callback.onCancel();
            }
        });

        dialog.setContentView(contentView);

        return dialog;
    }

    /**
     * Returns the enabled cashier whose job number and password both match the input exactly
     * (case-sensitive String.equals), or null after a toast. An empty job number is checked first,
     * so with both fields blank only the cashier prompt appears. If several cashiers match, the
     * first in query order wins. No rows, or no match, ends in the password-error toast.
     */
    private SdkCashier findCashier() {
        String jobNumber = jobNumberEdit.getText() == null ? null : jobNumberEdit.getText().toString();
        String password = passwordEdit.getText() == null ? null : passwordEdit.getText().toString();

        if (jobNumber == null || jobNumber.equals("")) {
            showShortToastById(R.string.not_input_cashier);
            return null;
        }

        if (password == null || password.equals("")) {
            showShortToastById(R.string.not_input_password);
            return null;
        }

        // Only rows with enable equal to 1 are candidates, so a disabled cashier gets the same
        // password-error toast as a wrong password.
        ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("enable=?", new String[]{"1"});
        if (cashiers.size() > 0) {
            for (SdkCashier cashier : cashiers) {
                LogUtil2.printLong("sdkCashier = " + cashier.getName()
                        + ", jobNumber = " + cashier.getJobNumber());
                if (cashier.getJobNumber().equals(jobNumber) && cashier.getPassword().equals(password)) {
                    return cashier;
                }
            }
        }

        showShortToastById(R.string.cashier_password_error);
        return null;
    }

    /**
     * Returns the cashier only when both the credentials and the authUid rule pass; every failure
     * has already shown a toast, which is why the OK handler just ignores null.
     */
    private SdkCashier checkAuth(long authUid) {
        SdkCashier cashier = findCashier();
        if (cashier == null) {
            return null;
        }

        // 222220: backend access
        if (authUid == 222220L) {
            if (cashier.getAuthBackend() == 1) {
                return cashier;
            } else {
                showShortToastById(R.string.cashier_has_no_auth);
                return null;
            }
        // 222221: frontend access
        } else if (authUid == 222221L) {
            if (cashier.getAuthFrontend() == 1) {
                return cashier;
            } else {
                showShortToastById(R.string.cashier_has_no_auth);
                return null;
            }
        } else if (authUid == -1L) {
            return cashier;
        } else if (authUid == 1369635735297559806L
                || authUid == 1356752338915953766L
                || authUid == 1401955886445701772L
                || authUid == 1473430314500210927L
                || authUid == 1369619075620716938L
                || authUid == 1473430314500210940L) {
            // For these permission ids, holding the permission denies the authorization
            if (cashier.hasAuth(authUid)) {
                showShortToastById(R.string.cashier_has_no_auth);
                return null;
            } else {
                return cashier;
            }
        // 222222: discount must not go below the cashier's lowest discount
        } else if (authUid == 222222L) {
            Integer lowestDiscount = cashier.getLowestDiscount();
            if (lowestDiscount == null) {
                return cashier;
            }

            // Example: lowest discount 80 and threshold 85 gives 80 <= 85, so it passes; threshold
            // 70 gives 80 > 70 and is refused. A cashier with no lowest discount is never limited.
            BigDecimal lowestDicKsountBd = new BigDecimal(lowestDiscount);
            if (lowestDicKsountBd.compareTo(threshold) <= 0) {
                return cashier;
            } else {
                showShortToastById(R.string.cashier_has_no_auth);
                return null;
            }
        // 222223: price is checked against the cashier's lowest price
        } else if (authUid == 222223L) {
            BigDecimal lowestPrice = cashier.getLowestPrice();
            if (lowestPrice == null) {
                return cashier;
            }

            // Example: lowest price 10.00 passes for a threshold of 8.00 or 10.00 and is refused
            // for 12.00; a null lowest price means no limit.
            if (lowestPrice.compareTo(threshold) >= 0) {
                return cashier;
            } else {
                showShortToastById(R.string.cashier_has_no_auth);
                return null;
            }
        } else {
            // Any other id passes only when the cashier holds that permission.
            if (cashier.hasAuth(authUid)) {
                return cashier;
            } else {
                showShortToastById(R.string.cashier_has_no_auth);
                return null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set here, once the dialog exists: the width comes from resources and
        // the height wraps the content.
        getDialog().getWindow().setLayout(getDimen(R.dimen.dialog_width_auth), LinearLayout.LayoutParams.WRAP_CONTENT);

        KeyboardUtil.showSoftInput(jobNumberEdit);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The keyboard is hidden while the field is still attached, before the dialog goes away.
        KeyboardUtil.hideSoftInput(jobNumberEdit);
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * onVerified receives the cashier that passed; onCancel reports each way the dialog closes
     * without a verified cashier.
     */
    public interface CashierAuthCallback {
        public void onVerified(SdkCashier cashier);
        public void onCancel();
    }
}
