/*
 * Shows the strings passed in the launching intent as single-choice rows, with an optional title
 * and one row marked as preselected. Tapping a row posts a card-read-type SettingEvent on the
 * shared bus, carrying the row index and the title, and then closes the screen. The close button
 * instead sets a cancelled result and closes without posting. The inner adapter checks the radio
 * button of the row whose index equals selectedPosition.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.card_read_type;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.StringUtils;

/**
 * 单选项目弹窗
 */
public class PopSingleItemSelectorActivity extends BaseActivity {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;

    /**
     * Read from the defaultPosition extra and set to 0 when the extra is absent. It only decides
     * which row shows a checked radio button: for example, 2 checks the third row.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);
        final String title = getIntent().getStringExtra("title");
        final String[] values = getIntent().getStringArrayExtra("values");
        selectedPosition = getIntent().getIntExtra("defaultPosition", 0);
        // When the extra is missing or blank, the title set by the layout stays.
        if (!StringUtils.isBlank(title)) {
            titleTv.setText(title);
        }

        // The adapter keeps the values array as given, and its row count is that array's length.
        itemLs.setAdapter(new SingleItemAdapter(values));
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("list setOnItemClickListener");
                SettingEvent settingEvent = new SettingEvent();
                settingEvent.setType(SettingEvent.TYPE_CARD_READ_TYPE);
                // The event carries the tapped index rather than the string, so a receiver maps it
                // back through the same values order. The title travels as valueString.
                settingEvent.setValueInt(position);
                settingEvent.setValueString(title);
                BusProvider.getInstance().post(settingEvent);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    class SingleItemAdapter extends BaseAdapter {
        private String[] items;

        SingleItemAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return this.items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_setting_value_selector, null);
            }

            // The holder is read from the row view's tag, and a new one is built when none is
            // stored.
            ViewHolder2 viewHolder2 = (ViewHolder2) convertView.getTag();
            if (viewHolder2 == null) {
                viewHolder2 = new ViewHolder2(convertView);
            }

            // A new holder starts at position -1, so it is always bound the first time. Binding is
            // skipped only for a holder that already shows this row.
            if (viewHolder2.position != position) {
                viewHolder2.bindItem(position);
            }

            return convertView;
        }

        class ViewHolder2 {

            TextView valueTv;
            RadioButton radioButton;
            private int position = -1;

            ViewHolder2(View convertView) {
                valueTv = (TextView) convertView.findViewById(R.id.value_tv);
                radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
            }

            /**
             * Sets the row text and checks the radio button only when this row is
             * selectedPosition. It records the row so that getView can skip binding it again.
             */
            void bindItem(int position) {
                this.valueTv.setText(items[position]);
                if (selectedPosition == position) {
                    this.radioButton.setChecked(true);
                } else {
                    this.radioButton.setChecked(false);
                }
                this.position = position;
            }
        }
    }
}
