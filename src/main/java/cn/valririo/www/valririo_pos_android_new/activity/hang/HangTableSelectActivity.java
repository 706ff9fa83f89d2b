/*
 * Lets the user pick an area and then a table, and hands the choice back to the caller. onCreate
 * restores the last saved area and table uids from SettingsStore and wires both click listeners.
 * onFirstWindowFocus then installs the area adapter and simulates a click on the restored area,
 * which loads that area's tables into the grid. selectedArea and selectedTable hold the current
 * choice, and both adapters read them to mark the activated row. Leaving through back saves both
 * uids and returns an "area - table" string, but only when both are set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

public class HangTableSelectActivity extends BaseActivity {
    @Bind(R.id.order_ls)
    ListView areaList;
    @Bind(R.id.hang_table_gv)
    GridView hangTableGv;

    private AreaAdapter areaAdapter;
    private TableAdapter tableAdapter;

    /**
     * Tables of the selected area shown in the grid; it starts empty so getCount returns zero
     * before any area is chosen, and is later pointed at the area's own list.
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    private SdkRestaurantArea selectedArea;
    private SdkRestaurantTable selectedTable;
    /**
     * Position of the restored area in GlobalState.sdkRestaurantAreas; it stays 0 when no saved
     * area matches, so the first area gets the simulated click on first focus.
     */
    private int selectedAreaIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_table);
        ButterKnife.bind(this);

        restoreSelection();

        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when KeyboardUtil.isFastClick reports a fast click for this tag;
                // the simulated click from onFirstWindowFocus passes through the same check.
                if (KeyboardUtil.isFastClick("TAG_HANG_CLICK")) {
                    return;
                }

                SdkRestaurantArea area = GlobalState.sdkRestaurantAreas.get(position);
                // Switching to a different area drops the chosen table, since it belongs to the
                // old area; re-clicking the same area, including the simulated click for the
                // restored area, keeps the restored table.
                if (!area.equals(selectedArea)) {
                    selectedTable = null;
                }
                selectedArea = area;
                areaAdapter.notifyDataSetChanged();

                // The grid is rebuilt in a Runnable posted to the area list, so it runs after this
                // click handler returns; a new TableAdapter is set for the newly assigned tables
                // list.
                areaList.post(new Runnable() {
                    @Override
                    public void run() {
                        tables = selectedArea.getSdkRestaurantTables();
                        tableAdapter = new TableAdapter();
                        hangTableGv.setAdapter(tableAdapter);
                    }
                });
            }
        });

        hangTableGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A table tap only records the choice and refreshes the activated cell; nothing is
                // returned to the caller until the screen is left.
                selectedTable = tables.get(position);
                tableAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 恢复区域和桌台
     */
    public void restoreSelection() {
        // Both uids are the ones onBackPressed stored on an earlier visit.
        long areaUid = SettingsStore.getHangAreaUid();
        long tableUid = SettingsStore.getHangTableUid();

        // Linear search for the first area with a matching uid; if none matches, selectedArea
        // stays null and selectedAreaIndex keeps its value.
        for (int i = 0; i < GlobalState.sdkRestaurantAreas.size(); i++) {
            SdkRestaurantArea area = GlobalState.sdkRestaurantAreas.get(i);
            if (area.getUid() == areaUid) {
                selectedArea = area;
                selectedAreaIndex = i;
                break;
            }
        }

        if (selectedArea != null) {
            List<SdkRestaurantTable> list = selectedArea.getSdkRestaurantTables();
            // The loop does not break, so if several tables share the uid the last one wins; with
            // no match, selectedTable stays null.
            for (SdkRestaurantTable table : list) {
                if (table.getUid() == tableUid) {
                    selectedTable = table;
                }
            }
        }
    }

    @Override
    protected boolean onFirstWindowFocus() {
        // The adapter is installed here, not in onCreate. performItemClick then runs the area
        // click listener above with a null view, selecting the restored area and loading its
        // tables.
        areaAdapter = new AreaAdapter();
        areaList.setAdapter(areaAdapter);
        areaList.performItemClick(null, selectedAreaIndex, selectedAreaIndex);
        return super.onFirstWindowFocus();
    }

    @OnClick({R.id.back_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only when both an area and a table are chosen; otherwise the activity
        // finishes without RESULT_OK.
        if (selectedArea != null && selectedTable != null) {
            SettingsStore.setHangAreaUid(selectedArea.getUid());
            SettingsStore.setHangTableUid(selectedTable.getUid());
            Intent data = new Intent();
            // For example, area "Hall" and table "A1" give the extra "Hall - A1".
            data.putExtra("area_table", selectedArea.getName() + " - " + selectedTable.getName());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Lists every area in GlobalState.sdkRestaurantAreas with its name and total table count,
     * activating the row equal to selectedArea.
     */
    class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return GlobalState.sdkRestaurantAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return GlobalState.sdkRestaurantAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_table_area, null);
            }

            AreaHolder holder = (AreaHolder) convertView.getTag();
            SdkRestaurantArea sdkRestaurantArea = GlobalState.sdkRestaurantAreas.get(position);
            if (holder == null) {
                holder = new AreaHolder(convertView);
                holder.bind(sdkRestaurantArea);
                convertView.setTag(holder);
            } else {

                // A recycled view is re-bound only when it last showed a different area; the count
                // and activated state below are refreshed on every call.
                if (holder.area == null || !holder.area.equals(sdkRestaurantArea)) {
                    holder.bind(sdkRestaurantArea);
                    convertView.setTag(holder);
                }
            }
            // Shows the total number of tables, e.g. an area with 12 tables shows "12"; the
            // used-count view is hidden in bind.
            holder.allText.setText(String.valueOf(sdkRestaurantArea.getSdkRestaurantTables().size()));
            if (sdkRestaurantArea.equals(selectedArea)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class AreaHolder {
            TextView nameText;
            TextView usedText;
            TextView allText;

            SdkRestaurantArea area;

            AreaHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                usedText = (TextView) view.findViewById(R.id.used_tv);
                allText = (TextView) view.findViewById(R.id.all_tv);
            }

            void bind(SdkRestaurantArea sdkRestaurantArea) {
                usedText.setVisibility(View.GONE);
                nameText.setText(sdkRestaurantArea.getName());
                this.area = sdkRestaurantArea;
            }
        }
    }

    /**
     * Shows the current tables list in the grid, activating the cell equal to selectedTable.
     */
    class TableAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TableHolder holder;
            // The holder travels in the view's tag; bind runs on every call because a recycled
            // cell may have shown another table.
            if (convertView == null) {
                convertView = LayoutInflater.from(HangTableSelectActivity.this).inflate(R.layout.adapter_select_table_item, parent, false);
                holder = new TableHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (TableHolder) convertView.getTag();
            }

            SdkRestaurantTable table = tables.get(position);
            holder.bind(table);
            if (table.equals(selectedTable)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class TableHolder {
            TextView nameText;

            TableHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
            }

            void bind(SdkRestaurantTable table) {
                // Prefers the display name, falling back to the table name when the display name
                // is null or empty.
                if (!TextUtils.isEmpty(table.getShowName())) {
                    nameText.setText(table.getShowName());
                } else {
                    nameText.setText(table.getName());
                }
            }
        }
    }
}
