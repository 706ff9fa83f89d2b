/*
 * Shows a warning dialog. Its title and message come from the arguments bundle that the of*
 * factories fill, and its button set, labels and close icon come from the setters. onCreateDialog
 * reads the setter fields once, when it builds the dialog, so they must be set before the fragment
 * is shown. Every button dismisses the dialog and then reports to the inherited callback: the
 * close icon calls onSkipCancel, the two cancel buttons call onConfirmCancel, ok and confirm call
 * onResult with null, and sure calls onResult with an Intent carrying the print choice. Enter and
 * Escape are mapped onto these same buttons.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.refactor.library.SmoothCheckBox;

public class WarningDialogFragment extends BaseDialogFragment {
    /**
     * Takes priority over printOption when both are set.
     */
    private boolean singleButton = false;
    /**
     * When false, the close icon is hidden but keeps its click listener.
     */
    private boolean closable = true;
    /**
     * Selects the three-button layout with the print checkbox, which starts checked.
     */
    private boolean printOption = false;
    /**
     * Null or empty keeps the layout's own label; cancelText and confirmText follow the same rule.
     */
    private String okText;
    private String cancelText;
    private String confirmText;

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setPrintOption(boolean printOption) {
        this.printOption = printOption;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Both strings go into the arguments bundle under title and msg, where onCreateDialog reads
     * them.
     */
    public static WarningDialogFragment ofTitleAndMessage(String title, String msg) {
        WarningDialogFragment f = new WarningDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        f.setArguments(bundle);
        return f;
    }

    public static WarningDialogFragment ofMessage(String msg) {
        // Uses the hint string as the title. As in the other factories, resource strings are
        // resolved here through the application context, not when the dialog is built.
        return ofTitleAndMessage(PosApplication.getInstance().getString(R.string.hint), msg);
    }

    public static WarningDialogFragment ofResIds(int titleResId, int msgResId) {
        return ofTitleAndMessage(PosApplication.getInstance().getString(titleResId),
                PosApplication.getInstance().getString(msgResId));
    }

    public static WarningDialogFragment ofMessageRes(int msgResId) {
        return ofTitleAndMessage(PosApplication.getInstance().getString(R.string.hint),
                PosApplication.getInstance().getString(msgResId));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the base class dialog and replaces its content with the warning layout
        // below.
        Dialog d = super.onCreateDialog(savedInstanceState);

        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        // All three button containers are inflated together; the visibility block further down
        // shows one of them and hides the other two.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_warning, null, false);

        TextView titleTv = view.findViewById(R.id.title_tv);
        ImageButton closeIb = view.findViewById(R.id.close_ib);
        TextView msgTv = view.findViewById(R.id.msg_tv);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        Button abolishBtn = view.findViewById(R.id.abolish_btn);
        Button okBtn = view.findViewById(R.id.ok_btn);
        Button confirmBtn = view.findViewById(R.id.confirm_btn);
        Button sureBtn = view.findViewById(R.id.sure_btn);
        LinearLayout doubleBtnLl = view.findViewById(R.id.double_btn_ll);
        LinearLayout singleBtnLl = view.findViewById(R.id.single_btn_ll);
        LinearLayout threeBtnLl = view.findViewById(R.id.three_btn_ll);
        LinearLayout printLl = view.findViewById(R.id.print_ll);
        SmoothCheckBox printCb = view.findViewById(R.id.print_cb);

        // A null or empty title or message leaves the layout's default text in place.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (msg != null && msg.length() > 0) {
            msgTv.setText(msg);
        }

        if (okText != null && okText.length() > 0) {
            okBtn.setText(okText);
        }

        if (cancelText != null && cancelText.length() > 0) {
            cancelBtn.setText(cancelText);
        }

        if (confirmText != null && confirmText.length() > 0) {
            confirmBtn.setText(confirmText);
        }

        // INVISIBLE keeps the icon's space in the layout. The listener set below still applies,
        // and Escape reaches it through performClick.
        if (!closable) {
            closeIb.setVisibility(View.INVISIBLE);
        }

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means that any dialog the callback opens appears
                // after this one has been dismissed.
                dismissAllowingStateLoss();
                if (callback != null) {
                    // The close icon is the only control that reports onSkipCancel.
                    callback.onSkipCancel();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });

        // abolish_btn reports the same outcome as cancel_btn.
        abolishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    // ok and confirm both report success with no data; only sure attaches the
                    // print choice.
                    callback.onResult(null);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    // Callers read the boolean extra need_print, which holds the checkbox state at
                    // the moment of the click.
                    Intent data = new Intent();
                    data.putExtra("need_print", printCb.isChecked());
                    callback.onResult(data);
                }
            }
        });

        printLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets a tap anywhere on the print row toggle the checkbox, just as a tap on the
                // box itself would.
                printCb.performClick();
            }
        });

        // Exactly one container becomes visible. singleButton is checked first, so it wins over
        // printOption, and the double layout is the fallback.
        if (singleButton) {
            singleBtnLl.setVisibility(View.VISIBLE);
            doubleBtnLl.setVisibility(View.GONE);
            threeBtnLl.setVisibility(View.GONE);
        } else if (printOption) {
            threeBtnLl.setVisibility(View.VISIBLE);
            singleBtnLl.setVisibility(View.GONE);
            doubleBtnLl.setVisibility(View.GONE);
            // The print option starts checked each time the dialog is built.
            printCb.setChecked(true);
        } else {
            doubleBtnLl.setVisibility(View.VISIBLE);
            singleBtnLl.setVisibility(View.GONE);
            threeBtnLl.setVisibility(View.GONE);
        }

        d.setContentView(view);

        d.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one key press triggers one click. Enter acts as
                // the sure button in the print layout and the ok button otherwise. Escape acts as
                // the close button, whichever layout is showing.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (threeBtnLl.getVisibility() == View.VISIBLE) {
                            sureBtn.performClick();
                        } else {
                            okBtn.performClick();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        closeIb.performClick();
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs in onResume, when the dialog window exists, and sets a fixed width from dimens and
        // a height that wraps the content.
        getDialog().getWindow().setLayout(
                getDimen(R.dimen.dialog_width_warning),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
