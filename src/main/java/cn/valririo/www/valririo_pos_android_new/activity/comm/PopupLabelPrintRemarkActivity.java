/*
 * A settings screen for label printing: a grid of label content items the user toggles on and off,
 * plus a free-text remark. onCreate copies the saved flags from AppSettings into selectedFlags,
 * and the adapter reads labelContents and selectedFlags by the same position, so both arrays must
 * line up index for index. Tapping a cell flips its flag and redraws the grid, and editing the
 * remark updates a length counter. Whichever button closes the screen, finish writes the flags and
 * remark back to AppSettings and SettingsStore; only OK also sets RESULT_OK for the caller.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

import me.grantland.widget.AutofitTextView;

/**
 * 标签打印
 * 标签内容以及备注
 */
public class PopupLabelPrintRemarkActivity extends BaseActivity {
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.content_gv)
    GridView contentGv;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.percent_tv)
    TextView percentTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.ok_btn)
    Button okBtn;

    /**
     * Item texts from the label_content array resource; an item's index here is its grid position
     * and its flag index.
     */
    private String[] labelContents;
    /**
     * Working selection, one flag per label content item at the same index, flipped in place by
     * grid taps.
     */
    private boolean[] selectedFlags;
    private ContentAdapter contentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance sets up no layout, binding or arrays, which is why finish skips its
        // saving step when restored is true.
        if (restored) {
            return;
        }
        setContentView(R.layout.dialog_label_print_remark);
        ButterKnife.bind(this);
        registerBus();

        // This tag only changes the OK button's caption; the result code and the saving in finish
        // stay the same.
        if (getIntent().getStringExtra("tag") != null
                && getIntent().getStringExtra("tag").equalsIgnoreCase("PopupLabelPrintAccordingTimeActivity")) {
            okBtn.setText(getString(R.string.label_print_begin_print));
        }

        labelContents = getResources().getStringArray(R.array.label_content);
        // The clone keeps taps from touching AppSettings until finish; if the saved array is
        // shorter than labelContents, bindPosition fails on the missing index.
        selectedFlags = AppSettings.labelContentFlags.clone();

        contentAdapter = new ContentAdapter();
        contentGv.setAdapter(contentAdapter);

        contentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole grid is redrawn because each cell's selected state is read from
                // selectedFlags in bindPosition, not kept in the views.
                selectedFlags[position] = !selectedFlags[position];
                contentAdapter.notifyDataSetChanged();
            }
        });


        if (!StringUtils.isBlank(AppSettings.labelRemark)) {
            remarkEt.setText(AppSettings.labelRemark);
        }
        // Shows the current length over 12, e.g. a saved remark "abc" gives "3/12"; the counter
        // displays only and does not limit typing.
        percentTv.setText(remarkEt.getText().length() + "/12");
        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the field's whole length after every edit, including pastes and
                // deletions.
                percentTv.setText(remarkEt.getText().length() + "/12");
            }
        });
    }

    @OnClick({R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        // Close and OK both end in finish, so changes are saved either way; the caller can tell
        // them apart only by the result code.
        switch (view.getId()) {
            case R.id.close_ib:
                finish();
                break;
            case R.id.ok_btn:
                // The result must be set before finish for the caller to receive RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        if (!restored) {
            SettingsStore.saveLabelContentFlags(selectedFlags);
            // From here AppSettings holds the same array object as selectedFlags, not a copy.
            AppSettings.labelContentFlags = selectedFlags;
            // Appending "" turns the Editable into a String.
            AppSettings.labelRemark = remarkEt.getText() + "";
            SettingsStore.saveLabelRemark(AppSettings.labelRemark);
            // The keyboard is hidden while remarkEt is still attached, before the activity closes.
            KeyboardUtil.hideKeyboard(remarkEt);
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound view fields once the activity is gone.
        ButterKnife.unbind(this);
    }

    /**
     * 标签内容适配器
     */
    class ContentAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ContentAdapter() {
            // The inner class borrows the enclosing activity to get the system layout inflater.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return labelContents.length;
        }

        @Override
        public Object getItem(int position) {
            return labelContents[position];
        }

        @Override
        public long getItemId(int position) {
            // Items have no ids of their own, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; only a new one is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_label_content, parent, false);
            }
            // The holder rides on the cell's tag so the view lookup happens once per inflated
            // cell, not on every scroll.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.bindPosition(position);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.content_tv)
            TextView contentTv;
            /**
             * Stays -1 until bindPosition first runs.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                this.position = position;
                contentTv.setText(labelContents[position]);
                // The selected state is set both ways, so a recycled cell never keeps the state of
                // the position it showed before.
                if (selectedFlags[position]) {
                    contentTv.setSelected(true);
                } else {
                    contentTv.setSelected(false);
                }
            }
        }
    }
}
