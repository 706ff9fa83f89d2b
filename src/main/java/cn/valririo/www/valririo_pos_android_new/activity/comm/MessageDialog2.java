/*
 * Builds a message dialog fragment with a title and message from its arguments and up to three
 * buttons whose labels setters can override. newInstance packs title and msg into the argument
 * bundle; the two resource variants first resolve strings through the application instance.
 * onCreateDialog reads everything once, so the setters and setCallback must be called before the
 * dialog is created. Close, cancel and OK report to the inherited callback as skip-cancel,
 * confirm-cancel and result, while the middle button reports to its own listener. Every button
 * dismisses first.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

public class MessageDialog2 extends BaseDialogFragment {
    /**
     * Null or empty keeps the layout's default label.
     */
    private String okText;
    private String cancelText;
    /**
     * When null or empty, the middle button is hidden instead of labelled.
     */
    private String middleText;

    private MiddleButtonListener listener;

    public void setCallback(MiddleButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Use newInstance rather than this constructor alone: onCreateDialog reads getArguments()
     * without a null check.
     */
    public MessageDialog2() {
        super();
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setMiddleText(String text) {
        this.middleText = text;
    }

    public static MessageDialog2 newInstance(String title, String msg) {
        MessageDialog2 warningDialog = new MessageDialog2();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        warningDialog.setArguments(bundle);
        return warningDialog;
    }

    public static MessageDialog2 newInstanceFromResources(int titleId, int msgId) {
        return newInstance(PosApplication.getInstance().getString(titleId), PosApplication.getInstance().getString(msgId));
    }

    /**
     * Uses the shared hint string as the title.
     */
    public static MessageDialog2 newInstanceWithHint(int msgId) {
        return newInstance(PosApplication.getInstance().getString(R.string.hint), PosApplication.getInstance().getString(msgId));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消由 BaseDialogFragment.onCancel 通知回调（onConfirmCancel）
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Keys must match the ones newInstance writes.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.dialog_hang_warnning, null, false);
        TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        ImageButton closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);
        TextView msgTv = (TextView) contentView.findViewById(R.id.msg_tv);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) contentView.findViewById(R.id.ok_btn);
        Button middleBtn = (Button) contentView.findViewById(R.id.middle_btn);

        // An empty title keeps the layout's text rather than clearing it; msg below follows the
        // same rule.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        if (!TextUtils.isEmpty(okText)) {
            okBtn.setText(okText);
        }


        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }


        if (!TextUtils.isEmpty(middleText)) {
            middleBtn.setText(middleText);
        } else {
            // GONE also removes the button's space from the layout.
            middleBtn.setVisibility(View.GONE);
        }

        // Close reports onSkipCancel, distinct from the cancel button's onConfirmCancel, so
        // callers can tell the two apart.
        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null callback is allowed; the dialog still dismisses.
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
                    callback.onResult(null);
                }
            }
        });

        // Goes to MiddleButtonListener, not the inherited callback, so middle clicks reach only
        // the listener given to setCallback.
        middleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onMiddleButtonClick();
                }
            }
        });
        dialog.setContentView(contentView);
        // Every key-down, not only Back, acts as a close click and is consumed; key-up events
        // return false and pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    closeIb.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return dialog;
    }

    public interface MiddleButtonListener {
        void onMiddleButtonClick();
    }
}
