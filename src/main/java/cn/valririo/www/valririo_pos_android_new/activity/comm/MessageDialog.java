/*
 * Shows a message with a positive button and an optional negative button, placed near the top of
 * the screen. The message travels in the arguments bundle under msg, set by newInstance or
 * withMessage. The positive button, or Enter, dismisses the dialog and calls callback.onResult
 * with null. The negative button, or Escape, dismisses it and calls onConfirmCancel. Calling
 * setOneButton(true) before creation hides the negative button.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

public class MessageDialog extends BaseDialogFragment {

    private boolean showIcon = false;
    private boolean cancelable = true;
    private String positiveText;
    private String negativeText;
    /**
     * 只显示确定按钮
     */
    private boolean oneButton = false;

    public void setOneButton(boolean oneButton) {
        this.oneButton = oneButton;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public static MessageDialog newInstance(String title, String msg) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putString("msg", msg);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Uses the app-wide hint string as the title, so it can be called without a Context.
     */
    public static MessageDialog withMessage(final String msg) {
        return newInstance(PosApplication.getInstance().getString(R.string.hint), msg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchoring to the top and setting lp.y places the dialog 360 dp below the top edge
        // instead of centering it.
        window.setGravity(Gravity.TOP | Gravity.CENTER);
        lp.y = ViewUtils.dpToPx(360);
        window.setAttributes(lp);

        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_comm, null, false);

        TextView msgText = (TextView) contentView.findViewById(R.id.txt_msg);
        final Button negBtn = (Button) contentView.findViewById(R.id.btn_neg);
        final Button posBtn = (Button) contentView.findViewById(R.id.btn_pos);

        // Null or empty values leave the layout's default text in place; the same rule applies to
        // both button labels.
        if (msg != null && msg.length() > 0) {
            msgText.setText(msg);
        }

        if (positiveText != null && positiveText.length() > 0) {
            posBtn.setText(positiveText);
        }

        if (negativeText != null && negativeText.length() > 0) {
            negBtn.setText(negativeText);
        }

        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (oneButton) {
            negBtn.setVisibility(View.GONE);
        }

        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(callback != null) {
                    // The positive path carries no data; callers learn only that it was confirmed.
                    callback.onResult(null);
                }
            }
        });

        dialog.setContentView(contentView);

        // Handles keyboard keys at dialog level: only ACTION_DOWN of Enter or Escape is consumed,
        // so each press clicks once and every other key, including back, falls through to the
        // default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        posBtn.performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        negBtn.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is taken from the warning-dialog dimension and applied once the window exists;
        // the height wraps the content.
        getDialog().getWindow().setLayout(getDimen(R.dimen.dialog_width_warning), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
