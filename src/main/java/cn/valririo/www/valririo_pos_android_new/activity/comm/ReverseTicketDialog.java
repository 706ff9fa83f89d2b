/*
 * Dialog fragment that asks whether to reverse a ticket and collects a free-text remark. OK passes
 * the remark to onConfirmWithRemark. The cancel button and a system cancel (back key or outside
 * touch) both pass it to onCancelWithRemark. The close button calls onClose without a remark.
 * setHideCancel only matters before the dialog is created, because the flag is read once in
 * onCreateDialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

public class ReverseTicketDialog extends BaseDialogFragment {
    /**
     * Set in onCreateDialog; onCancel and the button handlers read its current text.
     */
    private EditText remarkEt;
    private ReverseListener listener;

    public void setCallback(ReverseListener l) {
        listener = l;
    }

    /**
     * Read only in onCreateDialog, so changing it after the dialog is built has no visible effect.
     */
    private boolean hideCancel;

    public void setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A system cancel is reported the same way as the cancel button, with the current remark
        // text; the listener must be non-null.
        listener.onCancelWithRemark(remarkEt.getText().toString());
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    public static ReverseTicketDialog newInstance(ReverseListener l) {
        ReverseTicketDialog fragment = new ReverseTicketDialog();
        fragment.setCallback(l);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // 获取要显示的布局
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loginView = inflater.inflate(R.layout.dialog_reverse_ticket, null, false);

        ImageButton closeIb = (ImageButton) loginView.findViewById(R.id.close_ib);
        Button cancelBtn = (Button) loginView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) loginView.findViewById(R.id.ok_btn);
        remarkEt = (EditText) loginView.findViewById(R.id.remark_et);

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClose receives no remark, unlike the other two paths.
                listener.onClose();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            // dismiss() does not trigger onCancel, so pressing this button produces exactly one
            // onCancelWithRemark call.
            public void onClick(View v) {
                // 不冲正小票
                listener.onCancelWithRemark(remarkEt.getText().toString());
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 确认冲正小票
                listener.onConfirmWithRemark(remarkEt.getText().toString());
                dismiss();
            }
        });

        if (hideCancel) {
            // INVISIBLE keeps the button's space, so the remaining buttons do not shift.
            cancelBtn.setVisibility(View.INVISIBLE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(loginView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same as the reprint dialog: the width comes from the dimension resource on every resume
        // and the height wraps the content.
        Window dialogWindow = getDialog().getWindow();
        // 设置对话框宽度
        dialogWindow.setLayout(getDimen(R.dimen.reverse_dialog_width_warning), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface ReverseListener {
        void onCancelWithRemark(String remark);

        void onConfirmWithRemark(String remark);

        void onClose();
    }
}
