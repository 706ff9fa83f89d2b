/*
 * Shows an array of text values as a single-choice list, next to a checkbox for the scale barcode
 * search setting. newInstance packs a type code, the values and the preselected position into the
 * arguments. onCreateView reads them back, builds the adapter and, on a tap, posts a SettingEvent
 * with that type and the tapped position before leaving the screen. The checkbox is filled from
 * SettingsStore by loadSettings at the end of onCreateView, and saveSettings writes its state
 * back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ScaleBarcodeTypeFragment extends BaseSettingFragment {

    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.scale_barcode_search_cb)
    CheckBox scaleBarcodeSearchCb;

    /**
     * Index into values whose row shows a checked radio button; read from the arguments in
     * onCreateView.
     */
    private int defaultPosition;
    /**
     * Mirrors the checkbox, set on both load and save.
     */
    private boolean searchEnabled;

    /**
     * Use this rather than the constructor so arguments exist; a fragment built without them has
     * null getArguments, which onCreateView reads from directly.
     */
    public static ScaleBarcodeTypeFragment newInstance(int type, String[] value, int defaultPosition) {
        ScaleBarcodeTypeFragment instance = new ScaleBarcodeTypeFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putStringArray("values", value);
        args.putInt("defaultPosition", defaultPosition);

        LogUtil2.printLong("defaultPosition = " + defaultPosition);

        instance.setArguments(args);

        return instance;
    }

    public ScaleBarcodeTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the checkbox itself, so it needs the view to be bound.
     */
    @Override
    protected void saveSettings() {
        searchEnabled = scaleBarcodeSearchCb.isChecked();
        SettingsStore.setScaleBarcodeSearch(searchEnabled);
    }

    @Override
    protected void loadSettings() {
        searchEnabled = SettingsStore.isScaleBarcodeSearch();
        scaleBarcodeSearchCb.setChecked(searchEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scale_barcode_type, container, false);
        ButterKnife.bind(this, rootView);

        ((SettingActivity) getActivity()).showReturnButton();

        // Keys must match those written in newInstance; a missing defaultPosition reads as 0,
        // which checks the first row.
        final Bundle bundle = getArguments();
        String[] values = bundle.getStringArray("values");
        final int type = bundle.getInt("type");

        defaultPosition = bundle.getInt("defaultPosition");

        list.setAdapter(new ScaleBarcodeTypeAdapter(values));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("list setOnItemClickListener");
                SettingEvent event = new SettingEvent();
                // The event reuses the caller's type code and sends the row index as valueInt, so
                // a tap on the third of three values posts 2.
                event.setType(type);
                event.setValueInt(position);

                BusProvider.getInstance().post(event);
                getActivity().onBackPressed();
            }
        });

        // Runs after ButterKnife.bind, since loadSettings writes to scaleBarcodeSearchCb.
        loadSettings();

        return rootView;
    }

    /**
     * After unbind, list and scaleBarcodeSearchCb are null, so saveSettings and loadSettings need
     * a live view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Rows map one to one onto the values array, and getItemId returns the array index.
     */
    class ScaleBarcodeTypeAdapter extends BaseAdapter {
        private String[] values;

        ScaleBarcodeTypeAdapter(String[] values) {
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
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

            ScaleBarcodeViewHolder dateViewHolder = (ScaleBarcodeViewHolder) convertView.getTag();
            if (dateViewHolder == null) {
                dateViewHolder = new ScaleBarcodeViewHolder(convertView);
            }

            if (dateViewHolder.position != position) {
                dateViewHolder.bindItem(position);
            }

            return convertView;
        }

        class ScaleBarcodeViewHolder {
            TextView valueText;
            RadioButton radioButton;

            private int position = -1;

            ScaleBarcodeViewHolder(View convertView) {
                valueText = (TextView) convertView.findViewById(R.id.value_tv);
                radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
            }

            void bindItem(int position) {
                valueText.setText(values[position]);

                // Only the row at defaultPosition is checked; with defaultPosition 1 and three
                // values, the second row is checked and the other two cleared.
                if (defaultPosition == position) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

                this.position = position;
            }
        }
    }
}
