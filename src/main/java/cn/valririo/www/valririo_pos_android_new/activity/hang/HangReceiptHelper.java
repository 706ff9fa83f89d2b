/*
 * Gathers pending hang receipts from GlobalState and merges repeated product lines.
 * getReceiptsByTable picks one of three sources: the sameIds mapped to one table, the sameIds of
 * every mapped table when restaurant areas exist, or the flat GlobalState.hangReceipts list. Each
 * source is passed through ManagerHangReceipt.dedupeReceipts, except that a given table with no
 * sameIds yields the empty list created at the start. mergeProducts works on its own and folds
 * equal products into their first occurrence.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HangReceiptHelper {
    public static List<HangReceipt> getReceiptsByTable(SdkRestaurantTable table) {
        // Records sameIds already gathered, so that a table whose ids have all been read is
        // skipped. For example, tables mapped to [1,2] and [2,1] are gathered once. A table mapped
        // to [2,3] is still read, which adds id 2's receipts a second time, and dedupeReceipts
        // then handles the overlap.
        List<Long> finishedTableUidReceipts = new LinkedList<>();

        List<HangReceipt> hangReceipts = new ArrayList<>();

        if (table != null) {
            // A table with no entry or an empty id list falls through and returns the empty list.
            List<Long> sameIds = GlobalState.tableUidMap.get(table.getUid());

            if (ListUtil.isNotEmpty(sameIds)) {
                List<HangReceipt> allHangReceipts = new ArrayList<>();
                for (Long sameId : sameIds) {
                    LogUtil2.printLong("XXXXX sameId = " + sameId);
                    List<HangReceipt> tmpHangReceipts = GlobalState.sameIdMap.get(sameId);
                    if (ListUtil.isNotEmpty(tmpHangReceipts)) {
                        allHangReceipts.addAll(tmpHangReceipts);
                    }
                }

                LogUtil2.printLong("hangReceipts = " + allHangReceipts);

                hangReceipts = ManagerHangReceipt.dedupeReceipts(allHangReceipts);
            }
        } else if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            List<HangReceipt> allHangReceipts = new ArrayList<>();
            for (Long tableUid : GlobalState.tableUidMap.keySet()) {
                List<Long> sameIds = GlobalState.tableUidMap.get(tableUid);
                if (!finishedTableUidReceipts.containsAll(sameIds)) {
                    for (Long sameId : sameIds) {
                        List<HangReceipt> tmpHangReceipts = GlobalState.sameIdMap.get(sameId);
                        if (ListUtil.isNotEmpty(tmpHangReceipts)) {
                            allHangReceipts.addAll(tmpHangReceipts);
                        } else {
                            // A sameId with no receipts is logged with logCode4001 under its table
                            // uid, and gathering continues with the next id.
                            OperateLogger.logCode4001("桌号" + tableUid + "找不到对应挂单");
                        }
                    }

                    finishedTableUidReceipts.addAll(sameIds);
                }
            }

            hangReceipts = ManagerHangReceipt.dedupeReceipts(allHangReceipts);
        } else {
            // With neither a table nor any restaurant areas, the flat receipt list is used
            // directly.
            hangReceipts = ManagerHangReceipt.dedupeReceipts(GlobalState.hangReceipts);
        }

        return hangReceipts;
    }

    /**
     * indexOf uses Product.equals to find the first kept product equal to p, then adds p's
     * quantity and amount onto it. Kept entries are the input instances themselves, so the first
     * occurrence is changed in place. For example, A (qty 1, amount 10) followed by an equal A
     * (qty 2, amount 20) gives one A with qty 3 and amount 30.
     */
    public static List<Product> mergeProducts(List<Product> list) {
        List<Product> backlogProducts = new LinkedList<>();

        for (Product p : list) {
            int index = backlogProducts.indexOf(p);
            if (index > -1) {
                Product tmp = backlogProducts.get(index);
                tmp.setQty(tmp.getQty().add(p.getQty()));
                tmp.setAmount(tmp.getAmount().add(p.getAmount()));
            } else {
                backlogProducts.add(p);
            }
        }

        return backlogProducts;
    }
}
