/*
 * Shows a network error dialog fragment whose text and OK behaviour depend on
 * AppSettings.managerCommFunction. Values 2, 3 and 4 swap in another message and OK label. Values
 * 0 and 1 make OK also open network settings after the callback is told. Close, cancel and OK map
 * to skip-cancel, confirm-cancel and result on the inherited callback, and each dismisses first.
 * The window width is reapplied on every resume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

public class NetWarningDialog extends BaseDialogFragment {

    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消由 BaseDialogFragment.onCancel 通知回调（onConfirmCancel）
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static NetWarningDialog newInstance() {
        NetWarningDialog warningDialog = new NetWarningDialog();
        return warningDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.dialog_net_warning, null, false);
        TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        ImageButton closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);
        TextView msgTv = (TextView) contentView.findViewById(R.id.msg_tv);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) contentView.findViewById(R.id.ok_btn);

        // Any other value keeps the layout's default message and button label.
        if (AppSettings.managerCommFunction == 4
                || AppSettings.managerCommFunction == 3
                || AppSettings.managerCommFunction == 2) {
            msgTv.setText(R.string.net_error_warning_client);
            okBtn.setText(R.string.ok);
        }

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onSkipCancel();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    // The callback runs before settings open; a null callback skips only the
                    // notification, not the settings step.
                    callback.onResult(null);
                }

                // Read at click time rather than creation time, so values other than 0 and 1 only
                // dismiss and notify.
                if (AppSettings.managerCommFunction == 0
                        || AppSettings.managerCommFunction == 1) {
                    NetworkUtils.openNetworkSettings(getActivity());
                }
            }
        });
        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same width resource as the other network warning; height wraps the content.
        int width = getDimen(R.dimen.dialog_width_warning);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
