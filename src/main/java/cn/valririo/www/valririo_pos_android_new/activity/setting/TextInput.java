/*
 * Edits the text of a TextView supplied by the caller. The fragment copies that view's text into
 * its own field and shows the keyboard, then writes the edited text back when OK is tapped or back
 * is pressed. The integer mode picks the rules: 0 and 1 accept numbers only, and 1 also caps input
 * at three characters and rejects empty or out-of-range values with a toast. setTextView must be
 * called before the view is created, because onCreateView reads from that view.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;

/**
 * 文本输入界面<br>
 */
public class TextInput extends BaseSettingFragment {
    private int inputType;

    /**
     * Keeps the mode in the arguments bundle under "input_type", so it is restored along with the
     * fragment.
     */
    public static TextInput newInstance(int inputType) {
        TextInput instance = new TextInput();
        Bundle args = new Bundle();
        args.putInt("input_type", inputType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void loadSettings() {

    }

    @Override
    protected void saveSettings() {

    }

    {
        // The instance initializer runs on every construction, so animType is already 3 before any
        // lifecycle call.
        animType = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_text_input, container, false);
        ButterKnife.bind(this, rootView);

        ((SettingActivity) getActivity()).showReturnButton();

        // This expects arguments set by newInstance; a fragment built without them fails here.
        inputType = getArguments().getInt("input_type");
        if (inputType == 0 || inputType == 1) {
            textEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            textEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (inputType == 1) {
            InputFilter[] filterArray = new InputFilter[1];
            // Three characters cap the value at 999, well inside int range; the 0–100 bound is
            // checked separately on confirm.
            filterArray[0] = new InputFilter.LengthFilter(3);
            textEt.setFilters(filterArray);
        }

        // The field is seeded with the current text. The cursor moves to the end so typing
        // appends; empty text skips setSelection.
        textEt.setText(textView.getText());
        if (textEt.length() > 0) {
            textEt.setSelection(textEt.length());
        }

        KeyboardUtil.showKeyboard(textEt);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.hideKeyboard(textEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private TextView textView;

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Bind(R.id.text_et)
    EditText textEt;
    @Bind(R.id.ok_btn)
    Button okBtn;

    @OnClick({R.id.ok_btn})
    public void onClick(View view) {
        if (view.getId() == R.id.ok_btn) {
            if (inputType == 1) {
                if (textEt.length() == 0) {
                    showToastRes(R.string.input_error);
                    return;
                }
                // For example, "150" parses to 150 and fails the upper bound, while "075" gives 75
                // and passes.
                int weightTime = Integer.parseInt(textEt.getText().toString());
                if (weightTime < 0 || weightTime > 100) {
                    showToastRes(R.string.input_error);
                    return;
                }
            }

            textView.setText(textEt.getText());
            // The screen is left through the activity's back handling rather than being closed
            // directly.
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // This repeats the onClick check. Returning true after a toast marks the back press as
        // handled here; returning false after the text is copied lets it continue.
        if (inputType == 1) {
            if (textEt.length() == 0) {
                showToastRes(R.string.input_error);
                return true;
            }
            int weightTime = Integer.parseInt(textEt.getText().toString());
            if (weightTime < 0 || weightTime > 100) {
                showToastRes(R.string.input_error);
                return true;
            }
        }

        textView.setText(textEt.getText());
        return false;
    }
}
