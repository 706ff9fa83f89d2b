/*
 * Dialog fragment asking whether to print a ticket again, with close, cancel and OK buttons. Each
 * button calls one ReprintListener method and then dismisses. The listener is set through
 * newInstance or setCallback and must be non-null when a button is pressed. onResume fixes the
 * window width from a dimension resource each time the fragment resumes.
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
import android.widget.ImageButton;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

public class ReprintTicketDialog extends BaseDialogFragment {
    private ReprintListener listener;

    public void setCallback(ReprintListener l) {
        listener = l;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    public static ReprintTicketDialog newInstance(ReprintListener l) {
        ReprintTicketDialog fragment = new ReprintTicketDialog();
        fragment.setCallback(l);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog comes from the superclass; its content is replaced below.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // 获取要显示的布局
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout params on the XML root are ignored, so the width set in
        // onResume decides the dialog's size.
        View loginView = inflater.inflate(R.layout.dialog_reprint_ticket, null, false);

        ImageButton closeIb = (ImageButton) loginView.findViewById(R.id.close_ib);
        Button cancelBtn = (Button) loginView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) loginView.findViewById(R.id.ok_btn);

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the fragment is still attached.
                listener.onClose();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 不重新打印
                listener.onNegative();
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 确认重新打印
                listener.onPositive();
                dismiss();
            }
        });

        dialog.setContentView(loginView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateDialog has already run by now, so getDialog returns the built dialog; the width
        // is applied on every resume and the height follows the content.
        Window dialogWindow = getDialog().getWindow();
        // 设置对话框宽度
        dialogWindow.setLayout(getDimen(R.dimen.reverse_dialog_width_warning), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface ReprintListener {
        void onPositive();

        void onNegative();

        void onClose();
    }
}
