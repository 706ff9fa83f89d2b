/*
 * Backs an adapter view of restaurant tables for the hang screen. Each row shows the table name, a
 * service-state color and label, and either occupancy details or an empty-table marker. getView
 * reuses rows through a TableViewHolder kept in the view tag, calls bindTable for the name on
 * every call, and then sets colors and text from the table's serviceState and showState. Selection
 * comes from setSelectedTable and setSelectedTables. A row is activated when it equals the single
 * selected table or is contained in the selected list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.List;

public class HangTableAdapter extends BaseAdapter {
    private List<SdkRestaurantTable> tables;
    /**
     * Either selection field may be null; getView checks both before comparing.
     */
    private SdkRestaurantTable selectedTable;
    private List<SdkRestaurantTable> selectedTables;

    /**
     * Color state lists are resolved once per adapter instance and reused for every row.
     */
    ColorStateList grayColor = ViewUtils.getColorStateList(R.color.hang_gray);
    ColorStateList blueColor = ViewUtils.getColorStateList(R.color.hang_blue);
    ColorStateList redColor = ViewUtils.getColorStateList(R.color.hang_red);

    private boolean useZhiUnit = false;

    public HangTableAdapter(List<SdkRestaurantTable> tables) {
        this.tables = tables;

        // useZhiUnit is true only when AppSettings.industryIndex equals 5. It picks the unit_zhi
        // string for the people count and makes bindTable hide the state icon.
        useZhiUnit = AppSettings.industryIndex == 5;
    }

    public void setSelectedTable(SdkRestaurantTable selectedTable) {
        this.selectedTable = selectedTable;
    }

    public void setSelectedTables(List<SdkRestaurantTable> selectedTables) {
        this.selectedTables = selectedTables;
    }

    @Override
    public int getCount() {
        // tables must not be null; the row count and each row's data come straight from it.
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
        Context ct = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(ct, R.layout.adapter_hang_table_item, null);
        }

        TableViewHolder tableViewHolder = (TableViewHolder) convertView.getTag();
        if (tableViewHolder == null) {
            tableViewHolder = new TableViewHolder(convertView);
        }

        SdkRestaurantTable table = tables.get(position);
        // The tag is set only when the holder is new or last showed a different table. bindTable
        // still runs on every call, so the name follows the current showName and showState.
        if (tableViewHolder.table == null || !tableViewHolder.table.equals(table)) {
            convertView.setTag(tableViewHolder);
        }
        tableViewHolder.bindTable(table);

        int showState = table.getShowState();
        int serviceState = table.getServiceState();
        LogUtil2.printLong("table = " + table.getName() + ", serviceState = " + serviceState);
        // serviceState sets the name color, the state label and the left bar color. ING and OK
        // share the minute label, but ING uses blue colors while OK has a red name on the neutral
        // bar. A value matching none of the five cases leaves whatever a recycled row showed
        // before.
        switch (serviceState) {
            case SdkRestaurantTable.SERVICE_STATE_NONE: {
                tableViewHolder.nameTv.setTextColor(grayColor);
                tableViewHolder.stateTv.setText("");
                tableViewHolder.leftLayout.setBackgroundColor(ViewUtils.getColor(R.color.title_text));
                break;
            }
            case SdkRestaurantTable.SERVICE_STATE_BOOK: {
                tableViewHolder.nameTv.setTextColor(grayColor);
                tableViewHolder.stateTv.setText(R.string.book);
                tableViewHolder.leftLayout.setBackgroundColor(ViewUtils.getColor(R.color.title_text));
                break;
            }
            case SdkRestaurantTable.SERVICE_STATE_ING: {
                tableViewHolder.nameTv.setTextColor(blueColor);
                tableViewHolder.stateTv.setText(R.string.minute);
                tableViewHolder.leftLayout.setBackgroundColor(ViewUtils.getColor(R.color.pp_blue));
                break;
            }
            case SdkRestaurantTable.SERVICE_STATE_HURRY: {
                tableViewHolder.nameTv.setTextColor(redColor);
                tableViewHolder.stateTv.setText(R.string.kitchenQuick);
                tableViewHolder.leftLayout.setBackgroundColor(ViewUtils.getColor(R.color.themeRed));
                break;
            }
            case SdkRestaurantTable.SERVICE_STATE_OK: {
                tableViewHolder.nameTv.setTextColor(redColor);
                tableViewHolder.stateTv.setText(R.string.minute);
                tableViewHolder.leftLayout.setBackgroundColor(ViewUtils.getColor(R.color.title_text));
                break;
            }
        }

        // Any showState other than SHOW_STATE_NONE counts as occupied, which swaps the empty
        // marker for the used layout.
        if (showState != SdkRestaurantTable.SHOW_STATE_NONE) {
            tableViewHolder.emptyTableTv.setVisibility(View.GONE);
            tableViewHolder.usedLayout.setVisibility(View.VISIBLE);

            if (table.getShowState() == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                // 线上下单
                tableViewHolder.peopleCntTv.setText(ViewUtils.getString(R.string.hang_self_web_order));
            } else {
                // The people count is the table count followed by the unit string, for example 4
                // followed by unit_ren.
                String unitStr = ViewUtils.getString(useZhiUnit ? R.string.unit_zhi : R.string.unit_ren);
                tableViewHolder.peopleCntTv.setText(table.getCnt() + unitStr);
            }

            tableViewHolder.amountTv.setText(Constants.currencySymbol + NumberUtil.formatMoney(table.getAmount()));

            // The pass time is shown as a bare integer; the log line labels it minutes.
            int passTime = table.getPassTime();
            tableViewHolder.timeTv.setText(passTime + "");

            LogUtil2.printLong("passTimeMinutes = " + passTime);

            tableViewHolder.amountTv.setTextColor(ViewUtils.getColorStateList(R.color.clickable_item_text_blue));
            tableViewHolder.peopleCntTv.setTextColor(ViewUtils.getColorStateList(R.color.clickable_item_text_blue));
        } else {
            tableViewHolder.emptyTableTv.setVisibility(View.VISIBLE);
            tableViewHolder.usedLayout.setVisibility(View.GONE);

            tableViewHolder.peopleCntTv.setText("");
            // An empty table still shows the currency symbol with 0.00, in the lighter text
            // colors.
            tableViewHolder.amountTv.setText(Constants.currencySymbol + "0.00");

            tableViewHolder.amountTv.setTextColor(ViewUtils.getColorStateList(R.color.light_clickable_item_text));
            tableViewHolder.peopleCntTv.setTextColor(ViewUtils.getColorStateList(R.color.light_clickable_item_text));
        }

        // Activation is set in both branches so a recycled row never keeps the highlight of
        // another table.
        if ((selectedTable != null && selectedTable.equals(table))
                || (ListUtil.isNotEmpty(selectedTables) && selectedTables.contains(table))) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    /**
     * Holds the views of one table row and the table last bound to them, which getView compares
     * against before setting the tag.
     */
    class TableViewHolder {
        RelativeLayout leftLayout;
        ImageView stateIv;

        TextView nameTv;
        TextView stateTv;

        TextView timeTv;
        TextView peopleCntTv;
        TextView amountTv;

        TextView emptyTableTv;
        LinearLayout usedLayout;

        SdkRestaurantTable table;

        TableViewHolder(View convertView) {
            leftLayout = convertView.findViewById(R.id.left_rl);
            usedLayout = convertView.findViewById(R.id.used_ll);
            nameTv = convertView.findViewById(R.id.name_tv);
            peopleCntTv = convertView.findViewById(R.id.people_cnt_tv);
            amountTv = convertView.findViewById(R.id.amount_tv);
            emptyTableTv = convertView.findViewById(R.id.empty_table_tv);
            stateTv = convertView.findViewById(R.id.state_tv);
            timeTv = convertView.findViewById(R.id.time_tv);
            stateIv = convertView.findViewById(R.id.state_iv);
        }

        void bindTable(SdkRestaurantTable table) {
            // The icon is only ever hidden here. useZhiUnit is fixed for the adapter, so every row
            // it inflates gets the same treatment.
            if (useZhiUnit) {
                stateIv.setVisibility(View.GONE);
            }

            // showName is used only when it is non-empty and showState is SHOW_STATE_SINGLE;
            // otherwise the plain table name is shown.
            if (!TextUtils.isEmpty(table.getShowName())) {
                if (table.getShowState() == SdkRestaurantTable.SHOW_STATE_SINGLE) {
                    nameTv.setText(table.getShowName());
                } else {
                    nameTv.setText(table.getName());
                }
            } else {
                nameTv.setText(table.getName());
            }

            this.table = table;
        }
    }
}
