/*
 * Shows a single-choice list of string options in a fragment and reports the tapped position on
 * the event bus. newInstance packs an option type, the values and a preselected position into the
 * fragment arguments. onCreateView reads those arguments, binds the list and installs
 * OptionAdapter, whose rows mark the preselected value with a radio button. A tap posts a
 * SettingEvent carrying the type and position, then calls the host activity's back handling to
 * close the selector.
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
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

public class StartNumSelector extends BaseFragment {

    @Bind(R.id.list)
    ListView list;
    private int defaultPosition;


    public StartNumSelector() {
        animType = 3;
    }

    /**
     * The selector must be created through this factory, because onCreateView reads all three
     * arguments from getArguments().
     */
    public static StartNumSelector newInstance(int type, String[] values, int defaultPosition) {
        StartNumSelector fragment = new StartNumSelector();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putStringArray("values", values);
        args.putInt("defaultPosition", defaultPosition);
        LogUtil2.printLong("defaultPosition = " + defaultPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_start_num_selector, container, false);
        ButterKnife.bind(this, rootView);

        String[] values = getArguments().getStringArray("values");
        final int type = getArguments().getInt("type");
        defaultPosition = getArguments().getInt("defaultPosition");

        list.setAdapter(new OptionAdapter(values));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("list setOnItemClickListener");
                SettingEvent event = new SettingEvent();
                event.setType(type);
                event.setValueInt(position);
                BusProvider.getInstance().post(event);
                // Closes the selector through the host activity's back handling; inside
                // SettingActivity, that means its onBackPressed logic.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound list reference once the fragment's view is gone.
        ButterKnife.unbind(this);
    }

    /**
     * Wraps the values array passed in from the arguments; positions are array indexes, and
     * getCount is the array length.
     */
    class OptionAdapter extends BaseAdapter {

        private String[] values;

        OptionAdapter(String[] values) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_start_num_selector, null);
            }

            OptionAdapter.ViewHolder viewHolder = (OptionAdapter.ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new OptionAdapter.ViewHolder(convertView);
            }

            if (viewHolder.position != position) {
                viewHolder.bind(position);
            }

            return convertView;
        }

        class ViewHolder {
            TextView valueText;
            RadioButton radioButton;
            private int position = -1;

            ViewHolder(View view) {
                valueText = (TextView) view.findViewById(R.id.value_tv);
                radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            }

            /**
             * Sets the row text and checks the radio button only when the row is at
             * defaultPosition. For example, with defaultPosition 1 and three values, only the
             * second row is checked. The check always reflects the initial default, because a tap
             * closes the selector instead of moving the check.
             */
            void bind(int position) {
                valueText.setText(values[position]);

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
