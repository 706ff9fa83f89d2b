/*
 * Shows a dialog where the cashier enters an amount, ticks an optional checkbox and can open the
 * cash box. The close and confirm buttons both store the negated checkbox state through
 * SettingsStore, hand the caller an Intent with a "revolvingAmount" extra, then dismiss. Close
 * always reports zero, and confirm reports the typed amount. The open-cash button queues a
 * NullPrintProtocol job on PrintService. It does so at once when the logged-in cashier holds the
 * permission, or after a CashierAuthDialog verifies someone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;

public class RevolvingDialog extends BaseDialogFragment {

    /**
     * Views are assigned in onCreateDialog, so the listeners and onDismiss depend on that method
     * having run first.
     */
    private ImageButton closeIb;
    private EditText moneyEditText;
    private LinearLayout checkboxLayout;
    private SmoothCheckBox checkbox;
    private Button confirmBtn;
    private Button openCashButton;

    public final static RevolvingDialog newInstance() {
        return new RevolvingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout size is not applied; onResume sets
        // the window width instead.
        View view = factory.inflate(R.layout.dialog_revolving, null, false);

        closeIb = (ImageButton) view.findViewById(R.id.close_ib);
        moneyEditText = (EditText) view.findViewById(R.id.money_et);
        checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_ll);
        checkbox = (SmoothCheckBox) view.findViewById(R.id.checkbox);
        confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        openCashButton = (Button) view.findViewById(R.id.open_cash_btn);

        // The box always starts unticked, so unless the user ticks it both buttons store true.
        checkbox.setChecked(false);
        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the close button does nothing and the dialog stays open;
                // the confirm button behaves the same way.
                if (callback != null) {
                    // The stored value is the inverse of the checkbox: unticked saves true, ticked
                    // saves false.
                    SettingsStore.saveRevolvingSetting(!checkbox.isChecked());
                    Intent data = new Intent();
                    // Closing reports zero rather than whatever was typed in the amount field.
                    data.putExtra("revolvingAmount", BigDecimal.ZERO);
                    callback.onResult(data);
                    dismiss();
                }
            }
        });

        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards a tap anywhere on the row to the checkbox, so the whole row toggles it.
                checkbox.performClick();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    SettingsStore.saveRevolvingSetting(!checkbox.isChecked());
                    // Only confirm also updates the in-memory AppSettings flag, using the same
                    // negated value that was just stored.
                    AppSettings.enableWifiPrint = !checkbox.isChecked();
                    String moneyStr = moneyEditText.getText().toString().trim();

                    Intent data = new Intent();
                    // The trimmed text is converted by NumberUtil.toBigDecimal; what an empty or
                    // non-numeric entry yields depends on that helper.
                    data.putExtra("revolvingAmount", NumberUtil.toBigDecimal(moneyStr));
                    callback.onResult(data);
                    dismiss();
                }
            }
        });

        openCashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无开钱箱权限时需授权后再开
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1356752315528154852L)) {
                    openCash();
                } else {
                    CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1356752315528154852L);
                    authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            // Opens the cash box only once the authorization dialog reports a
                            // verified cashier; the SdkCashier passed in is not used.
                            openCash();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    authDialog.showInFragment(RevolvingDialog.this);
                }
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a dimension resource and height wraps the content; setting it in
        // onResume reapplies it whenever the fragment resumes.
        getDialog().getWindow().setLayout(getDimen(R.dimen.dialog_width_warning), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the soft keyboard from the amount field before the base dismissal, so it does not
        // stay on screen after the dialog goes.
        KeyboardUtil.hideKeyboard(moneyEditText);
        super.onDismiss(dialog);
    }

    public void openCash() {
        // Public, so other code can open the cash box through the same print queue without the
        // permission check.
        PrintService.getInstance().addJob(NullPrintProtocol.getInstance());
    }
}
