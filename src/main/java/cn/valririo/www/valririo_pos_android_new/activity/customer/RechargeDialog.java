/*
 * Shows a titled message with close, cancel, OK and combined-pay buttons, and reports which one
 * was pressed through the inherited callback before dismissing. Title and message travel in the
 * arguments, while creditMode, amount and noLongerPrompt are plain fields set by the setters and
 * read in onCreateDialog, so they must be set before the dialog is created. Credit mode relabels
 * the cancel button as a credit payment and hides combined pay. Otherwise combined pay appears
 * only for a positive amount while noLongerPrompt is false.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

import java.math.BigDecimal;

public class RechargeDialog extends BaseDialogFragment {
    /**
     * These three fields are not kept in the arguments bundle, so they return to their defaults if
     * the framework rebuilds the fragment.
     */
    private boolean creditMode = false;
    private BigDecimal amount;
    private boolean noLongerPrompt = false;

    public void setCreditMode(boolean isCreditMode) {
        this.creditMode = isCreditMode;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setNoLongerPrompt(boolean noLongerPrompt) {
        this.noLongerPrompt = noLongerPrompt;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static RechargeDialog newInstance(String title, String msg) {
        RechargeDialog fragment = new RechargeDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }


    public static RechargeDialog newHintInstance(String msg) {
        // Uses the application's hint string as the title.
        return newInstance(PosApplication.getInstance().getString(R.string.hint), msg);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_customer_recharge, null, false);

        TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        ImageButton closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);
        TextView msgTv = (TextView) contentView.findViewById(R.id.msg_tv);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) contentView.findViewById(R.id.ok_btn);
        Button combinePayBtn = (Button) contentView.findViewById(R.id.combine_pay_btn);

        // A null or empty title or message leaves the layout's own text in place.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button calls the callback before dismiss, with a different method or
                // argument, so the caller can tell them apart.
                callback.onSkipCancel();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callback.onConfirmCancel();
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK reports a null result, while combined pay reports a non-null empty Intent;
                // the caller tells the two apart by the null.
                callback.onResult(null);
                dismiss();
            }
        });

        combinePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(new Intent());
                dismiss();
            }
        });

        if (creditMode) {
            combinePayBtn.setVisibility(View.GONE);
            cancelBtn.setText(R.string.pay_type_credit);
        } else {
            // For an amount of 10 with noLongerPrompt false, the combined-pay button shows; an
            // amount of 0, a null amount or noLongerPrompt true hides it.
            if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0 && noLongerPrompt == false) {
                combinePayBtn.setVisibility(View.VISIBLE);
            } else {
                combinePayBtn.setVisibility(View.GONE);
            }

            // Outside credit mode the cancel button is labelled as not prompting again, and it
            // still reports onConfirmCancel.
            cancelBtn.setText(R.string.no_longer_prompt);
        }

        dialog.setContentView(contentView);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width comes from dialog_width_warning and is set on each resume, once the window
        // exists.
        getDialog().getWindow().setLayout(
                getDimen(R.dimen.dialog_width_warning),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
