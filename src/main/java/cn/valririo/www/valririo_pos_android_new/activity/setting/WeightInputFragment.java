/*
 * Edits a stored mark number. It shows a description given by the caller and a field filled with
 * the caller's value, and saves the field to SettingsStore on back. Both buttons call the
 * activity's back handling. onBackPressed refuses to leave while the field is empty and otherwise
 * saves the text.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;

/**
 * 重量编号输入
 */
public class WeightInputFragment extends BaseSettingFragment {
    @Bind(R.id.markno_desc)
    TextView markNoDescTv;
    @Bind(R.id.markno_et)
    EditText markNoEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;

    private String markNoDesc;
    private String defaultValue;


    public static WeightInputFragment newInstance(String markNoDescText, String value) {
        WeightInputFragment instance = new WeightInputFragment();
        Bundle args = new Bundle();
        args.putString("key_markno_desc", markNoDescText);
        args.putString("defaultValue", value);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void loadSettings() {

    }

    @Override
    protected void saveSettings() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_weight_input, container, false);
        ButterKnife.bind(this, rootView);

        markNoDesc = getArguments().getString("key_markno_desc");
        // Bundle.getString returns the default when the stored value is null, so newInstance(desc,
        // null) shows SettingsStore.getMarkNo().
        defaultValue = getArguments().getString("defaultValue", SettingsStore.getMarkNo());
        markNoDescTv.setText(markNoDesc);
        markNoEt.setText(defaultValue);

        KeyboardUtil.showKeyboard(markNoEt);

        return rootView;
    }


    @Override
    public boolean onBackPressed() {
        String markNo = markNoEt.getText().toString();

        // An empty field blocks leaving and shows a toast; any other text is saved exactly as
        // typed, with no numeric check.
        if (TextUtils.isEmpty(markNo)) {
            showToastRes(R.string.enter_range_num);
            return true;
        }

        SettingsStore.saveMarkNo(markNo);

        return false;
    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.hideKeyboard(markNoEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onViewClicked(View view) {
        // Both cases make the same call; neither reads nor clears the field itself.
        switch (view.getId()) {
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                getActivity().onBackPressed();
                break;
        }
    }
}
