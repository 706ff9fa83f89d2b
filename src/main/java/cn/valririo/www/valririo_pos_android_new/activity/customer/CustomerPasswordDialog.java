/*
 * Shows a modal prompt for a customer's password and compares what is typed with the password held
 * in the SdkCustomer passed to newInstance. The customer travels through the fragment arguments
 * and is read back in onCreateDialog, where the views are wired. The Enter-type keys and the OK
 * button verify the password, while the close and cancel buttons dismiss and report a
 * cancellation. PasswordTextWatcher filters edits by their timing, using lastText and
 * lastChangeTime, which it keeps between calls. setCallback must be called before the dialog is
 * shown, since every outcome calls the listener directly.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;

public class CustomerPasswordDialog extends BaseDialogFragment {

    private TextView nameTv;
    private EditText passwordEt;
    private ImageButton closeIb;
    private Button cancelBtn;
    private Button okBtn;

    /**
     * Receives the result; on the button and key paths it is called right after dismiss.
     */
    private PasswordDialogListener listener;
    /**
     * Text last accepted by PasswordTextWatcher, restored when an edit arrives too soon; it is
     * null until the first accepted edit.
     */
    private CharSequence lastText;
    /**
     * Time in milliseconds of the most recent change, whether accepted or not; it starts at 0, so
     * the first edit is always accepted.
     */
    private long lastChangeTime;


    public interface PasswordDialogListener {
        void onPasswordVerified();

        void onCancel();
    }

    public void setCallback(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by the back key, and reports the
        // cancellation before the framework completes it.
        listener.onCancel();
        super.onCancel(dialog);
    }

    public static CustomerPasswordDialog newInstance(SdkCustomer sdkCustomer) {
        CustomerPasswordDialog fragment = new CustomerPasswordDialog();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The customer is read from the arguments, so it survives fragment recreation; the dialog
        // must be built with newInstance or getArguments is null.
        final SdkCustomer sdkCustomer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_customer_password, null, false);
        closeIb = (ImageButton) contentView.findViewById(R.id.close_ib);
        nameTv = (TextView) contentView.findViewById(R.id.name_tv);
        passwordEt = (EditText) contentView.findViewById(R.id.password_tv);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        okBtn = (Button) contentView.findViewById(R.id.ok_btn);

        passwordEt.addTextChangedListener(new PasswordTextWatcher());
        passwordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the three confirm keys are consumed; every other key returns false, so the
                // EditText still handles ordinary typing.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        // The check runs on ACTION_DOWN only, but true is returned for both down
                        // and up, so the up event of a confirm key is swallowed too.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // The input is trimmed and stripped of quotes, line breaks and spaces,
                            // then passed through escapeSpecialChars; for example " 12 34\n"
                            // becomes "1234" before escaping.
                            String trim = passwordEt.getText().toString().
                                    trim().replace("'", "").replace("\"", "").replace("\n", "")
                                    .replace("\r", "").trim().replace(" ", "");
                            trim = StringUtils.escapeSpecialChars(trim);
                            // If nothing is left after cleaning, nothing happens, so Enter on a
                            // blank field shows no error.
                            if(!TextUtils.isEmpty(trim)){
                                if (sdkCustomer.getPassword().equals(trim)) {
                                    dismiss();
                                    listener.onPasswordVerified();
                                } else {
                                    showShortToastById(R.string.customer_password_error);
                                }
                            }
                        }
                        return true;
                }

                return false;
            }
        });

        nameTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCancel();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button compares the field text as typed, with no trimming or stripping,
                // against the stored password.
                if (sdkCustomer.getPassword().equals(
                        passwordEt.getText().toString())) {
                    dismiss();
                    listener.onPasswordVerified();
                } else {
                    showShortToastById(R.string.customer_password_error);
                }
            }
        });

        dialog.setContentView(contentView);

        // Focus is requested 150 ms later, and only if the fragment is still visible; the cursor
        // is then put after any existing text.
        passwordEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    passwordEt.requestFocus();
                    if (passwordEt.length() > 0) {
                        passwordEt.setSelection(passwordEt.length());
                    }
                }
            }
        }, 150);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width comes from dialog_width_auth and is applied in onResume, once the window
        // exists, each time the dialog resumes.
        getDialog().getWindow().setLayout(
                getDimen(R.dimen.dialog_width_auth),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        // Every dismiss path in this class, including successful verification, goes through here,
        // so the keyboard is hidden before the dialog closes.
        KeyboardUtil.hideKeyboard(passwordEt);
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 与上次输入间隔不足50毫秒时，还原为上次的文本
            if (System.currentTimeMillis() - lastChangeTime > 50) {
                // Accepted edit: the watcher is detached while the text is written back, because
                // setText would otherwise re-enter onTextChanged, and the cursor is put at the end
                // of the inserted span.
                passwordEt.removeTextChangedListener(PasswordTextWatcher.this);
                passwordEt.setText(s);
                lastText = s;
                passwordEt.setSelection(start + count);
                passwordEt.addTextChangedListener(PasswordTextWatcher.this);
            } else {
                // Rejected edit: the last accepted text is restored; if no edit has been accepted
                // yet, the change stands.
                if (lastText != null) {
                    passwordEt.removeTextChangedListener(PasswordTextWatcher.this);
                    passwordEt.setText(lastText);
                    passwordEt.addTextChangedListener(PasswordTextWatcher.this);
                }
            }

            // This is updated on both branches, so each gap is measured from the previous change:
            // for changes at 100, 130 and 160 ms, the first is kept and the other two are
            // reverted.
            lastChangeTime = System.currentTimeMillis();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
