/*
 * Shows a list of strings with a radio button checked on the row at the default index, and reports
 * the user's choice. newInstance packs a type code, the strings and the default index into
 * arguments, and onCreateView builds an adapter over the strings. On a tap it posts a SettingEvent
 * with the type and the tapped index on the shared bus, then goes back. Only the index is sent,
 * not the string, so listeners rely on the type to know which setting and which array it refers
 * to.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 数组字符串选择界面<br>
 */
public class ValueSelector extends BaseSettingFragment {

    @Override
    protected void loadSettings() {

    }

    @Override
    protected void saveSettings() {

    }

    {
        // Runs on every construction, so animType is 3 before any lifecycle call.
        animType = 3;
    }

    /**
     * A defaultSelected outside the array's range leaves no radio button checked.
     */
    public static ValueSelector newInstance(int type, String[] values, int defaultSelected) {
        ValueSelector instance = new ValueSelector();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putStringArray("values", values);
        args.putInt("defaultPosition", defaultSelected);
        LogUtil2.printLong("defaultPosition = " + defaultSelected);
        instance.setArguments(args);
        return instance;
    }

    private int defaultPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_value_selector, container, false);
        ButterKnife.bind(this, rootView);

        ((SettingActivity) getActivity()).showReturnButton();

        final String[] values = getArguments().getStringArray("values");
        final int type = getArguments().getInt("type");
        // Kept as a field because ViewHolder2 reads it when it binds each row.
        defaultPosition = getArguments().getInt("defaultPosition");
        ValueAdapter valueAdapter = new ValueAdapter(values);
        list.setAdapter(valueAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("list setOnItemClickListener");
                SettingEvent event = new SettingEvent();
                event.setType(type);
                // The posted value is the row index into values, so tapping the third row posts 2.
                event.setValueInt(position);
                BusProvider.getInstance().post(event);
                // The selector closes only after the event has been posted.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Bind(R.id.list)
    ListView list;

    class ValueAdapter extends BaseAdapter {
        private String[] values;

        ValueAdapter(String[] values) {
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
            // A recycled row is reused as is; a new row is inflated only when none is supplied.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_setting_value_selector, null);
            }
            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
            }
            if (viewHolder.position != position) {
                viewHolder.bindValue(position);
            }
            return convertView;
        }

        class ViewHolder2 {
            TextView valueTv;
            RadioButton radioButton;

            ViewHolder2(View rootView) {
                valueTv = (TextView) rootView.findViewById(R.id.value_tv);
                radioButton = (RadioButton) rootView.findViewById(R.id.radio_button);
            }

            /**
             * -1 marks a holder that has not shown a row yet, so its first bindValue always runs.
             */
            private int position = -1;

            void bindValue(int position) {
                valueTv.setText(values[position]);
                // The radio state is set both ways because a reused row may still carry the
                // checked state of the row it last showed.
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
