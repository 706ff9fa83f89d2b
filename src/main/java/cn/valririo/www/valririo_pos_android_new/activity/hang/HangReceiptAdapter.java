/*
 * Lists hang receipts one per row, showing a number label, the receipt time and an amount summed
 * over every receipt merged with that row's receipt. The label and time are cached in a holder and
 * rebound only when the row's receipt changes. The merged amount and the activated mark for the
 * selected receipt are recomputed from GlobalState on every getView call.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 挂单订单列表适配器
 */
public class HangReceiptAdapter extends BaseAdapter {
    private List<HangReceipt> receipts;
    private HangReceipt selectedReceipt;

    public HangReceiptAdapter(List<HangReceipt> receipts) {
        this.receipts = receipts;
    }

    /**
     * Only stores the receipt; the caller must trigger a redraw for the activated mark to move.
     */
    public void setSelectedReceipt(HangReceipt receipt) {
        this.selectedReceipt = receipt;
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    @Override
    public Object getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 创建视图
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_order, null);
        }

        ReceiptHolder holder = (ReceiptHolder) convertView.getTag();
        if (holder == null) {
            holder = new ReceiptHolder(convertView);
        }

        // 绑定 HangReceipt 到 View
        HangReceipt receipt = receipts.get(position);
        // Rebinding is skipped when the recycled holder already shows an equal receipt.
        if (holder.receipt == null || !holder.receipt.equals(receipt)) {
            holder.bind(receipt);
        }

        // 判断是否是合并单，合并单显示合计金额
        List<HangReceipt> mergedReceipts;
        // With restaurant areas loaded, receipts merge by sameId through sameIdMap; a missing key
        // leaves mergedReceipts null, and the sum runs only if ListUtil reports the list
        // non-empty.
        if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            LogUtil2.printLong("ManagerComm.sameIdMap = " + GlobalState.sameIdMap);
            mergedReceipts = GlobalState.sameIdMap.get(receipt.getSameId());
        } else {
            mergedReceipts = new LinkedList<>();
            for (HangReceipt r : GlobalState.hangReceipts) {
                // Without areas, a receipt merges with itself and with any receipt whose markNO
                // matches ignoring case, while a null markNO matches only itself. For example,
                // markNO "a1" at 10 and "A1" at 5 both show 15.
                if (r == receipt || (receipt.getMarkNO() != null
                        && receipt.getMarkNO().equalsIgnoreCase(r.getMarkNO()))) {
                    mergedReceipts.add(r);
                }
            }
        }

        BigDecimal amount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(mergedReceipts)) {
            for (HangReceipt r : mergedReceipts) {
                amount = amount.add(r.getAmount());
            }
        }

        LogUtil2.printLong("subtotal = " + amount);
        holder.amountView.setText(Constants.currencySymbol
                + NumberUtil.format(amount));

        // 选中项标记为 ACTIVATED
        if (selectedReceipt != null && selectedReceipt.equals(receipt)) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    class ReceiptHolder {
        HangReceipt receipt;

        TextView numberView;
        TextView datetimeView;
        TextView amountView;

        ReceiptHolder(View convertView) {
            numberView = (TextView) convertView.findViewById(R.id.number_tv);
            datetimeView = (TextView) convertView.findViewById(R.id.datetime_tv);
            amountView = (TextView) convertView.findViewById(R.id.amount_tv);
        }

        void bind(HangReceipt receipt) {
            String markNo = receipt.getMarkNO();

            // The markNO is shown only when it is non-blank, not "0", and areas are loaded.
            // Otherwise a web order gets the delivery label, a receipt with tables gets "area --
            // table1,table2" plus "(showName)" when one is set, and anything else shows "0".
            if (StringUtils.isBlank(markNo) || markNo.equals("0")
                    || !ListUtil.hasItems(GlobalState.sdkRestaurantAreas)) {
                if (!TextUtils.isEmpty(receipt.getWebOrderNo())) {
                    numberView.setText("[" + ViewUtils.getString(R.string.delivery_self) + "]");
                } else {
                    List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
                    if (ListUtil.isNotEmpty(tables)) {
                        StringBuilder sBuilder = new StringBuilder(32);
                        // Only the first table's area name is used for the whole label.
                        sBuilder.append(tables.get(0).getRestaurantAreaName());
                        sBuilder.append(" -- ");
                        for (SdkRestaurantTable table : tables) {
                            sBuilder.append(table.getName());
                            sBuilder.append(",");
                        }
                        // Drops the comma left after the last table name.
                        if (sBuilder.length() > 0) {
                            sBuilder.deleteCharAt(sBuilder.length() - 1);
                        }
                        if (!TextUtils.isEmpty(receipt.getShowName())) {
                            sBuilder.append("(");
                            sBuilder.append(receipt.getShowName());
                            sBuilder.append(")");
                        }

                        numberView.setText(sBuilder.toString());
                    } else {
                        numberView.setText("0");
                    }
                }
            } else {
                numberView.setText(markNo);
            }

            datetimeView.setText(receipt.getDatetime());
            // Remembered so getView can skip rebinding the same receipt.
            this.receipt = receipt;
        }
    }
}
