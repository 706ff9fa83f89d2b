/*
 * Shows a network warning dialog fragment whose close and confirm buttons behave alike: each
 * reports onResult(null) to the inherited callback and then dismisses. The window width is
 * reapplied from a dimension resource on every resume.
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

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

public class HysNetWarningDialog extends BaseDialogFragment {
    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消由 BaseDialogFragment.onCancel 通知回调（onConfirmCancel）
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static HysNetWarningDialog newInstance() {
        HysNetWarningDialog warningDialog = new HysNetWarningDialog();
        return warningDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.dialog_hys_net_warning, null, false);

        ImageButton closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);
        Button okBtn = (Button) contentView.findViewById(R.id.confirm_btn);

        // callback is used without a null check here, so it must be set before either button is
        // pressed. The result is reported before dismiss, the reverse order of the other dialogs
        // in this package.
        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(null);
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(null);
                dismiss();
            }
        });
        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume, once the dialog window exists, so this width overrides the layout's
        // own; height wraps the content.
        int width = getDimen(R.dimen.dialog_width_warning);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
