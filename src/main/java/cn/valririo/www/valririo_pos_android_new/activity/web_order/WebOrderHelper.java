/*
 * Turns fetched online orders into list rows for the web-order screen and passes chosen orders on
 * for acceptance. saveOrders writes each order through TakeoutOrderDao and sorts the results into
 * shown, failed and new rows. queryOrders builds a parameterised WHERE clause, reads matching
 * orders from the same DAO and converts them through filterOrders. uploadOrders sends the orders
 * behind the given rows to WebOrderExecutor or to the inherited receiveOrders. Each row is an
 * OrderGroupItem of type 0 whose children are a header, one product line per item and a footer,
 * and the caller's lists are cleared and refilled in place.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.text.TextUtils;

import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.OrderChildItem;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.OrderGroupItem;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static; saveOrders and uploadOrders are static synchronized, so they share the
 * class monitor and cannot overlap each other.
 */
public class WebOrderHelper extends OrderProcessHelper {

    /**
     * 将List<ProductOrderAndItems> 保存并转成 List<OrderGroupItem>，
     * 转换过程中过滤掉订单状态、订单来源不由该界面控制的订单
     *
     * @return 最后处理的订单是否保存成功（actionCode != -1）
     */
    public static synchronized boolean saveOrders(List<ProductOrderAndItems> successList, List<OrderGroupItem> groupList
            , List<OrderGroupItem> failGroupList, List<OrderGroupItem> newOrderList, OrderSource targetOrderSource, OrderState targetOrderState) {
        // The caller's lists are output parameters: groupList is emptied and must not be null,
        // failGroupList is emptied only when it has entries and may be null, and newOrderList is
        // only appended to, never cleared.
        groupList.clear();
        if (ListUtil.isNotEmpty(failGroupList)) {
            failGroupList.clear();
        }
        boolean isNewOrder = false;
        if (ListUtil.isNotEmpty(successList)) {
            for (ProductOrderAndItems order : successList) {
                FileLogger.getInstance().log("在网单页面，开始保存数据 id: " + order.getId());
                // The DAO result drives everything below: 1 gets customer info appended to the
                // comment, becomes a new row and may be shown; 0 sends the row to failGroupList;
                // -1 builds nothing; any other value builds a row that goes into no list.
                int action = TakeoutOrderDao.getInstance().save(order);
                if (action == 1) {
                    appendCustomerInfoToComment(order);
                }
                LogUtil2.logError("chl", "net actionCode = " + action);
                // Overwritten per order, not accumulated: results 1 then -1 return false even
                // though a row was added, and an empty or null successList also returns false.
                if (action == -1) {
                    isNewOrder = false;
                } else {
                    isNewOrder = true;
                }


                if (isNewOrder) {
                    OrderGroupItem groupItem = new OrderGroupItem(0);
                    groupItem.setOrder(order);
                    List<ProductOrderItem> items = order.getOrderItems();
                    // Orders without items get no children, so the row keeps a null child list
                    // rather than a bare header and footer.
                    if (ListUtil.isNotEmpty(items)) {
                        // 子项类型：1 表头，2 商品，3 订单尾部
                        List<OrderChildItem> childItems = new ArrayList<>();
                        childItems.add(new OrderChildItem(1));
                        for (ProductOrderItem item : items) {
                            OrderChildItem child = new OrderChildItem(2, item, order.getOrderSource());
                            childItems.add(child);
                        }
                        childItems.add(new OrderChildItem(3, order));
                        groupItem.setChildren(childItems);
                    }
                    // newOrderList gets every action-1 row before the source and state filters
                    // run, so it can hold orders that groupList skips.
                    if (newOrderList != null && action == 1) {
                        newOrderList.add(groupItem);
                    }

                    //筛选出界面要显示的group并加入列表中
                    if (action == 1) {
                        String groupOrderSource = order.getOrderSource();
                        int groupOrderState = order.getState();
                        // A null target turns that filter off; otherwise the source must match
                        // exactly and the order's state must be one of the target's states.
                        if (targetOrderSource != null && !targetOrderSource.getOrderSource().equals
                                (groupOrderSource)) {
                            LogUtil2.logError("chl", groupOrderSource + " != " + targetOrderSource
                                    .getOrderSource());
                            continue;
                        }
                        if (targetOrderState != null && !targetOrderState.getOrderState().contains
                                (groupOrderState)) {
                            LogUtil2.logError("chl", groupOrderState + " != " + targetOrderState
                                    .getOrderState().get(0));
                            continue;
                        }
                    }
                    if (action == 1) {
                        // Inserting at index 0 reverses the input order, so the last saved order
                        // ends up first; failed rows keep input order and are not filtered.
                        groupList.add(0, groupItem);
                    } else if (action == 0 && failGroupList != null) {
                        failGroupList.add(groupItem);
                    }
                }
            }
        }
        return isNewOrder;
    }

    /**
     * 按订单来源和订单状态过滤订单并转成 List<OrderGroupItem>，不保存
     */
    public static void filterOrders(List<ProductOrderAndItems> successList, List<OrderGroupItem> groupList, OrderSource
            targetOrderSource, OrderState targetOrderState) {
        // Builds the same row layout as saveOrders without touching the database; rows keep input
        // order, and null targets let every order through.
        groupList.clear();
        if (ListUtil.isNotEmpty(successList)) {
            for (ProductOrderAndItems order : successList) {
                //筛选出界面要显示的group并加入列表中
                String groupOrderSource = order.getOrderSource();
                int groupOrderState = order.getState();
                if (targetOrderSource != null && !targetOrderSource.getOrderSource().equals
                        (groupOrderSource)) {
                    LogUtil2.logError("chl", groupOrderSource + " != " + targetOrderSource
                            .getOrderSource());
                    continue;
                }
                if (targetOrderState != null && !targetOrderState.getOrderState().contains
                        (groupOrderState)) {
                    LogUtil2.logError("chl", groupOrderState + " != " + targetOrderState
                            .getOrderState().get(0));
                    continue;
                }

                OrderGroupItem groupItem = new OrderGroupItem(0);
                groupItem.setOrder(order);
                List<ProductOrderItem> items = order.getOrderItems();
                if (ListUtil.isNotEmpty(items)) {
                    List<OrderChildItem> childItems = new ArrayList<>();
                    childItems.add(new OrderChildItem(1));
                    for (ProductOrderItem item : items) {
                        OrderChildItem child = new OrderChildItem(2,
                                item, order.getOrderSource());
                        childItems.add(child);
                    }
                    childItems.add(new OrderChildItem(3, order));
                    groupItem.setChildren(childItems);
                }

                groupList.add(groupItem);
            }
        }
    }

    /**
     * Builds a WHERE clause from optional source, state, time and keyword filters, queries
     * TakeoutOrderDao and replaces groupList with the converted result. Placeholders and
     * selectAargs stay in the same order: states, then source, then five keyword copies; datetime
     * bounds and fixed conditions are literals that take no argument.
     */
    public static void queryOrders(List<OrderGroupItem> groupList, OrderSource targetOrderSource,
                                   OrderState targetOrderState, long lastTimestamp, long startTime, long endTime,
                                   String searchKeywords) {
        LogUtil2.logError("chl", "select timestamp = " + lastTimestamp);
        StringBuilder querySql = new StringBuilder();
        String[] selectAargs = null;
        if (targetOrderSource != null && targetOrderState != null) {
            List<Integer> states = targetOrderState.getOrderState();
            // One slot per state plus one for the source. With states [1,2,3] and source S the
            // loop writes "(state=? OR state=? OR state=?) AND orderSource=?" with args
            // ["1","2","3",S]; with two states the closing bracket comes at i = 1.
            selectAargs = new String[states.size() + 1];
            if (states.size() == 1) {
                querySql.append("state=? AND ");
                querySql.append("orderSource=?");
                selectAargs[0] = String.valueOf(states.get(0));
                selectAargs[1] = targetOrderSource.getOrderSource();
            } else {
                for (int i = 0; i < selectAargs.length; i++) {
                    if (i == 0) {
                        querySql.append("(state=? OR ");
                    } else if (i == states.size() - 1) {
                        querySql.append("state=?) AND ");
                    } else if (i == selectAargs.length - 1) {
                        querySql.append("orderSource=?");
                    } else {
                        querySql.append("state=? OR ");
                    }

                    if (i == selectAargs.length - 1) {
                        selectAargs[i] = targetOrderSource.getOrderSource();
                    } else {
                        selectAargs[i] = String.valueOf(states.get(i));
                    }
                }
            }
        } else if (targetOrderSource != null) {
            selectAargs = new String[1];
            querySql.append("orderSource=?");
            selectAargs[0] = targetOrderSource.getOrderSource();
        } else if (targetOrderState != null) {
            List<Integer> states = targetOrderState.getOrderState();
            // Same bracketed OR chain without the source, e.g. states [1,2] give "(state=? OR
            // state=?)"; a single state gives "state=? " with no bracket.
            selectAargs = new String[states.size()];
            if (states.size() == 1) {
                querySql.append("state=? ");
                selectAargs[0] = String.valueOf(states.get(0));
            } else {
                for (int i = 0; i < selectAargs.length; i++) {
                    if (i == 0) {
                        querySql.append("(state=? OR ");
                    } else if (i == states.size() - 1) {
                        querySql.append("state=?)");
                    } else {
                        querySql.append("state=? OR ");
                    }

                    selectAargs[i] = String.valueOf(states.get(i));
                }
            }
        }

        // A positive lastTimestamp replaces endTime as the upper bound: start 1000, end 9000,
        // lastTimestamp 5000 gives datetime>1000 AND datetime<5000, both bounds exclusive. Without
        // a full range, only lastTimestamp > 0 adds an upper bound.
        if (startTime > 0 && endTime > 0) {
            long end = endTime;
            if (lastTimestamp > 0) {
                end = lastTimestamp;
            }
            // Each clause checks whether the builder is still empty to decide on a leading AND, so
            // any combination of filters joins correctly.
            if (TextUtils.isEmpty(querySql)) {
                querySql.append("datetime>").append(startTime).append(" AND datetime<").append(end);
            } else {
                querySql.append(" AND datetime>").append(startTime).append(" AND datetime<").append(end);
            }
        } else if (lastTimestamp > 0) {
            if (TextUtils.isEmpty(querySql)) {
                querySql.append("datetime < ").append(lastTimestamp);
            } else {
                querySql.append(" AND datetime < ").append(lastTimestamp);
            }
        }
        if (!TextUtils.isEmpty(searchKeywords)) {
            if (TextUtils.isEmpty(querySql)) {
                querySql.append("(customerTel LIKE ?")
                        .append(" OR customerName LIKE ?")
                        .append(" OR orderNo LIKE ?")
                        .append(" OR daySeq LIKE ?")
                        .append(" OR orderSourceKey LIKE ?")
                        .append(")");
            } else {
                querySql.append(" AND (customerTel LIKE ?")
                        .append(" OR customerName LIKE ?")
                        .append(" OR orderNo LIKE ?")
                        .append(" OR daySeq LIKE ?")
                        .append(" OR orderSourceKey LIKE ?")
                        .append(")");
            }
            // 关键字作为参数绑定，不直接拼进 SQL
            String likeKeywords = "%" + searchKeywords + "%";
            // Keyword copies go after the existing arguments because the LIKE group is appended
            // after the state and source placeholders; source only gives [S, %k%, %k%, %k%, %k%,
            // %k%].
            int argCount = selectAargs == null ? 0 : selectAargs.length;
            String[] args = new String[argCount + 5];
            if (selectAargs != null) {
                System.arraycopy(selectAargs, 0, args, 0, argCount);
            }
            for (int i = argCount; i < args.length; i++) {
                args[i] = likeKeywords;
            }
            selectAargs = args;
        }
        if (TextUtils.isEmpty(querySql)) {
            // These conditions are added to every query, so the clause is never empty.
            querySql.append("subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'");
        } else {
            querySql.append(" AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'");
        }
        LogUtil2.logError("chl", "searchKeywords == " + querySql.toString());
        List<ProductOrderAndItems> orders = TakeoutOrderDao.getInstance().queryList(querySql
                .toString(), selectAargs, 10);
        // Null targets mean filterOrders only converts here; no further filtering happens.
        filterOrders(orders, groupList, null, null);
    }

    /**
     * 提交订单：启用 WebOrderExecutor 时交给它执行，否则直接接单
     */
    public static synchronized void uploadOrders(List<OrderGroupItem> groupItems) {
        // Null or empty input returns before the setting is read.
        if (!ListUtil.isNotEmpty(groupItems)) {
            return;
        }

        // Orders keep the rows' order; the executor or receiveOrders gets this new list, not
        // groupItems.
        List<ProductOrderAndItems> list = new ArrayList<>(groupItems.size());
        for (OrderGroupItem groupItem : groupItems) {
            list.add(groupItem.getOrder());
        }

        if (SettingsStore.useWebOrderExecutor()) {
            WebOrderExecutor.getInstance().addOrders(list);
        } else {
            receiveOrders(list);
        }
    }


}
