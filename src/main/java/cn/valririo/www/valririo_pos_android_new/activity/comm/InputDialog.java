/*
 * Shows a single-line text entry with an optional title, hint and preset text, all supplied
 * through setters before the dialog is created. OK returns the text in an Intent extra named
 * input_result through callback.onResult. If the text is empty and an empty hint is set, OK shows
 * that hint as a toast instead and the dialog stays open. Cancel and close each dismiss the dialog
 * and report different callbacks. Every dismissal through dismiss or dismissAllowingStateLoss
 * hides the soft keyboard first.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.KeyboardUtil;

public class InputDialog extends BaseDialogFragment {
    private String hint;
    private String content;
    private String title;
    private String emptyHint;
    /**
     * Kept as a field so both dismiss methods can hide the keyboard from it.
     */
    EditText inputEdit;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_comm_input, null, false);

        final TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        inputEdit = (EditText) contentView.findViewById(R.id.input_edit);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) contentView.findViewById(R.id.ok_btn);
        ImageButton closeBtn = (ImageButton) contentView.findViewById(R.id.close_ib);

        // Each setter value is applied only when non-null, so unset ones keep the layout's own
        // text and hint.
        if (title != null) {
            titleTv.setText(title);
        }

        if (hint != null) {
            inputEdit.setHint(hint);
        }

        if (content != null) {
            inputEdit.setText(content);
        }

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
                String text = inputEdit.getText().toString();
                // Empty input is accepted when emptyHint is null; for example, with no emptyHint
                // an empty field still dismisses and delivers an empty string.
                if (TextUtils.isEmpty(text) && emptyHint != null) {
                    showShortToastText(emptyHint);
                } else {
                    // The dialog closes before the result is delivered; without a callback the
                    // text is simply dropped.
                    dismiss();
                    if (callback != null) {
                        Intent intent = new Intent();
                        intent.putExtra("input_result", text);
                        callback.onResult(intent);
                    }
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    // Close reports onSkipCancel, while cancel reports onConfirmCancel.
                    callback.onSkipCancel();
                }
            }
        });

        dialog.setContentView(contentView);

        // Requested at creation so the keyboard is up when the dialog appears.
        KeyboardUtil.showSoftInput(inputEdit);

        return dialog;
    }

    @Override
    public void dismiss() {
        KeyboardUtil.hideSoftInput(inputEdit);
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        KeyboardUtil.hideSoftInput(inputEdit);
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The width comes from the same dimension resource the auth dialog uses.
        getDialog().getWindow().setLayout(getDimen(R.dimen.dialog_width_auth), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
