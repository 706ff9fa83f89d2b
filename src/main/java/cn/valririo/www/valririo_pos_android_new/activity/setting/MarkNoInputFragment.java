/*
 * Prompts for one end of a numeric range and posts the accepted number on the bus. newInstance
 * packs the label text, both current bounds and which end is edited into arguments, and
 * onCreateView reads them back and pre-fills the field with the end being edited. onBackPressed
 * checks the entry against the opposite bound, then posts a SettingEvent of TYPE_INPUT_MARKNO with
 * the number and the isMin flag. The cancel and OK buttons both reach it through the host
 * activity's back handling.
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

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;

public class MarkNoInputFragment extends BaseFragment {

    @Bind(R.id.markno_desc)
    TextView markNoDescTv;
    @Bind(R.id.markno_et)
    EditText markNoEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;

    /**
     * These argument keys must match the ones read in onCreateView; MarkNoSettingFragment reads
     * the same keys.
     */
    public static MarkNoInputFragment newInstance(String desc, int minValue, int maxValue, boolean isMin) {
        MarkNoInputFragment rmf = new MarkNoInputFragment();

        Bundle b = new Bundle();
        b.putString("key_markno_desc", desc);
        b.putInt("key_markno_min_value", minValue);
        b.putInt("key_markno_max_value", maxValue);
        b.putBoolean("key_markno_is_min", isMin);

        rmf.setArguments(b);

        return rmf;
    }

    private String description;
    /**
     * These defaults match the fallbacks passed to getInt in onCreateView, and they apply until
     * the view is created.
     */
    private int minValue = 1;
    private int maxValue = 9999;
    private boolean isMin = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_markno_input, container, false);
        ButterKnife.bind(this, rootView);

        // getArguments must not be null here, which holds when the fragment is made through
        // newInstance.
        description = getArguments().getString("key_markno_desc");
        minValue = getArguments().getInt("key_markno_min_value", 1);
        maxValue = getArguments().getInt("key_markno_max_value", 9999);
        isMin = getArguments().getBoolean("key_markno_is_min", false);
        markNoDescTv.setText(description);
        if (isMin) {
            markNoEt.setText("" + minValue);
        } else {
            markNoEt.setText("" + maxValue);
        }
        KeyboardUtil.showSoftInput(markNoEt);

        return rootView;
    }

    /**
     * Returns true after a hint toast when the entry is rejected, and false after posting. Only
     * the opposite bound is checked, and strictly. With min 5, max 20 and isMin true, 20 is
     * rejected and 19 is posted. With isMin false, 5 is rejected and 6 is posted. Text that does
     * not parse as an int, including values beyond int range, is also rejected.
     */
    @Override
    public boolean onBackPressed() {

        int num;
        String markNoStr = markNoEt.getText().toString();
        if (!TextUtils.isEmpty(markNoStr)) {
            try {
                num = Integer.parseInt(markNoStr);
            } catch (NumberFormatException e) {
                showInputHint();
                return true;
            }
            if (isMin) {
                if (num >= maxValue) {
                    showInputHint();
                    return true;
                }
            } else {
                if (num <= minValue) {
                    showInputHint();
                    return true;
                }
            }
        } else {
            // An empty field skips validation and falls back to the value the field started with.
            if (isMin) {
                num = minValue;
            } else {
                num = maxValue;
            }
        }

        SettingEvent event = new SettingEvent();
        event.setType(SettingEvent.TYPE_INPUT_MARKNO);
        event.setValueInt(num);
        event.setValueBoolean(isMin);
        BusProvider.getInstance().post(event);

        return false;
    }

    private void showInputHint() {
        // The hint fills the markno_input_hint format with the description and is logged before
        // the toast.
        String hint = getString(R.string.markno_input_hint, description);
        LogUtil2.logError("jdoe", "hint  = " + hint);
        showToast(hint);
    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.hideSoftInput(markNoEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onViewClicked(View view) {
        // Both buttons trigger the activity's back handling. Cancel empties the input first, so
        // the current bound is posted unchanged instead of the edited value.
        switch (view.getId()) {
            case R.id.cancel_btn:
                markNoEt.setText("");
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;

        }
    }
}
