/*
 * Turns incoming web, takeout, socket and self-service orders into the POS's tickets, payments,
 * cart products and hang receipts. It also counts stored orders for the source and state tabs, and
 * wraps the HTTP calls for order state, refunds, customer lookup and logistics. Every member is
 * static. Shared state lives in GlobalState (checkout context, cashier data, hang receipts, table
 * maps, printer lists), and AppSettings and SettingsStore flags choose between branches.
 * processAutoOrders saves each order and hands the new ones to WebOrderExecutor or receiveOrders.
 * Ticket building runs buildPayments, assembleTicket and buildTicketItem; printing fans items out
 * through dispatchPrintJobs. Table orders become hang receipts through buildHangReceipt and
 * addHangReceipt, and are removed locally or over the hang socket when the order ends.
 */
package cn.valririo.www.customer;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.valririo.www.cart.CartCalculator;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SelfServiceOrderDao;
import cn.valririo.www.database.SelfServiceOrderItemAttributeDao;
import cn.valririo.www.database.SelfServiceOrderItemDao;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hang.TicketSync;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.TemplateTicketPrintStrings;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.hardware.receipt.TicketReceiptBuilder;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderCurrentState;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerGet;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSocketOrderItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 订单处理辅助类
 * 提供订单来源、订单状态列表构建、订单状态流转请求、支付解析、小票转换、打印、挂单及配送相关请求
 */
public class OrderProcessHelper {

	/**
	 * 构建订单来源列表（含各来源的订单数量）
	 *
	 * @return 订单来源列表
	 */
	public static List<OrderSource> getOrderSourceList() {
		// Builds one entry per source in a fixed order: ZIYING_WAIMAI, ELEME_WAIMAI,
		// MEITUAN_WAIMAI, then KOUBEI_WAIMAI. Each entry carries the count from countSourceOrders.
		// The KOUBEI_WAIMAI entry is left out whenever AppSettings.enableLocalBackup is true, so
		// the list has three or four entries.
		List<OrderSource> sourceList = new ArrayList<>(4);
		String ziying = PosApplication.getInstance().getString(R.string.order_source_ziying);
		String eleme = PosApplication.getInstance().getString(R.string.order_source_ele);
		String meituan = PosApplication.getInstance().getString(R.string.order_source_meituan);
		String koubei = PosApplication.getInstance().getString(R.string.order_source_koubei);

		OrderSource orderSourceZIYING = new OrderSource(ziying, "ZIYING_WAIMAI");
		// The count is read once here; callers keep it current later with
		// refreshSourceOrderCounts.
		int mitNum = countSourceOrders(orderSourceZIYING);
		orderSourceZIYING.setOrderNum(mitNum);
		sourceList.add(orderSourceZIYING);

		OrderSource orderSourceELEME = new OrderSource(eleme, "ELEME_WAIMAI");
		mitNum = countSourceOrders(orderSourceELEME);
		orderSourceELEME.setOrderNum(mitNum);
		sourceList.add(orderSourceELEME);

		OrderSource orderSourceMEITUAN = new OrderSource(meituan, "MEITUAN_WAIMAI");
		mitNum = countSourceOrders(orderSourceMEITUAN);
		orderSourceMEITUAN.setOrderNum(mitNum);
		sourceList.add(orderSourceMEITUAN);

		if (!AppSettings.enableLocalBackup) {
			OrderSource orderSourceKOUBEI = new OrderSource(koubei, "KOUBEI_WAIMAI");
			mitNum = countSourceOrders(orderSourceKOUBEI);
			orderSourceKOUBEI.setOrderNum(mitNum);
			sourceList.add(orderSourceKOUBEI);
		}
		return sourceList;
	}

	/**
	 * 构建指定来源下的订单状态列表（含各状态的订单数量）
	 *
	 * @param orderSource 订单来源
	 * @return 订单状态列表
	 */
	public static List<OrderState> buildStatesForSource(OrderSource orderSource) {
		// Each OrderState pairs a list of raw state codes with a label. Its count is the number of
		// rows whose state matches any code in the list, restricted to the given source. The
		// groups overlap: code 8 appears in both the second and the third group, so one order in
		// state 8 is counted under both labels.
		List<OrderState> states = new ArrayList<>();
		String waitReceived = PosApplication.getInstance().getString(R.string.stay_receive);
		String waitKds = PosApplication.getInstance().getResources().getString(R.string.stay_kds);
		String waitShip = PosApplication.getInstance().getResources().getString(R.string.stay_ship);
		String waitReturn = PosApplication.getInstance().getResources().getString(R.string.stay_checkout);
		String completedOrder = PosApplication.getInstance().getResources().getString(R.string.order_canceled);
		String completed = PosApplication.getInstance().getResources().getString(R.string.order_completed);

		List<Integer> orderStateList = new ArrayList<>();
		orderStateList.add(0);
		orderStateList.add(1);
		OrderState stateWaitReceived = new OrderState(orderStateList, waitReceived);
		int mitNum = countStateOrders(stateWaitReceived, orderSource);
		stateWaitReceived.setOrderNum(mitNum);
		states.add(stateWaitReceived);

		orderStateList = new ArrayList<>();
		orderStateList.add(8);
		OrderState stateWaitKds = new OrderState(orderStateList, waitKds);
		mitNum = countStateOrders(stateWaitKds, orderSource);
		stateWaitKds.setOrderNum(mitNum);
		states.add(stateWaitKds);

		// This group matches four codes, so countStateOrders builds a four-way OR clause for it.
		orderStateList = new ArrayList<>();
		orderStateList.add(101);
		orderStateList.add(-1);
		orderStateList.add(8);
		orderStateList.add(100);
		OrderState stateWaitShip = new OrderState(orderStateList, waitShip);
		mitNum = countStateOrders(stateWaitShip, orderSource);
		stateWaitShip.setOrderNum(mitNum);
		states.add(stateWaitShip);

		orderStateList = new ArrayList<>();
		orderStateList.add(2);
		OrderState stateWaitReturn = new OrderState(orderStateList, waitReturn);
		mitNum = countStateOrders(stateWaitReturn, orderSource);
		stateWaitReturn.setOrderNum(mitNum);
		states.add(stateWaitReturn);

		orderStateList = new ArrayList<>();
		orderStateList.add(3);
		OrderState stateCompletedOrder = new OrderState(orderStateList, completedOrder);
		mitNum = countStateOrders(stateCompletedOrder, orderSource);
		stateCompletedOrder.setOrderNum(mitNum);
		states.add(stateCompletedOrder);

		orderStateList = new ArrayList<>();
		orderStateList.add(4);
		OrderState stateCompleted = new OrderState(orderStateList, completed);
		mitNum = countStateOrders(stateCompleted, orderSource);
		stateCompleted.setOrderNum(mitNum);
		states.add(stateCompleted);
		return states;
	}

	/**
	 * 构建退款申请相关状态列表
	 *
	 * @return 退款状态列表
	 */
	public static List<OrderState> buildRefundStates() {
		// Refund tabs are counted with TakeoutOrderDao.countByOrderState directly. Unlike
		// buildStatesForSource, the counts are not restricted by source and do not use the SQL
		// built by countStateOrders.
		List<OrderState> states = new ArrayList<>();
		String waitApply = PosApplication.getInstance().getString(R.string.new_application);
		String agreed = PosApplication.getInstance().getResources().getString(R.string.agreed);
		String refused = PosApplication.getInstance().getResources().getString(R.string.refused);

		List<Integer> orderStateList = new ArrayList<>();
		orderStateList.add(0);
		OrderState stateWaitReceived = new OrderState(orderStateList, waitApply);
		int mitNum = TakeoutOrderDao.getInstance().countByOrderState(stateWaitReceived);
		stateWaitReceived.setOrderNum(mitNum);
		states.add(stateWaitReceived);

		orderStateList = new ArrayList<>();
		orderStateList.add(1);
		OrderState stateWaitKds = new OrderState(orderStateList, agreed);
		mitNum = TakeoutOrderDao.getInstance().countByOrderState(stateWaitKds);
		stateWaitKds.setOrderNum(mitNum);
		states.add(stateWaitKds);

		orderStateList = new ArrayList<>();
		orderStateList.add(2);
		OrderState stateWaitShip = new OrderState(orderStateList, refused);
		mitNum = TakeoutOrderDao.getInstance().countByOrderState(stateWaitShip);
		stateWaitShip.setOrderNum(mitNum);
		states.add(stateWaitShip);

		return states;
	}

	/**
	 * 刷新各订单来源的订单数量
	 *
	 * @param orderSources 订单来源列表
	 */
	public static void refreshSourceOrderCounts(List<OrderSource> orderSources) {
		// Updates each entry in place, so the caller's list is mutated. An empty list does
		// nothing, and a null list throws NullPointerException.
		for (OrderSource orderSource : orderSources) {
			int mitNum = countSourceOrders(orderSource);
			orderSource.setOrderNum(mitNum);
		}
	}

	/**
	 * 刷新指定订单来源下各状态的订单数量
	 *
	 * @param orderStates 订单状态列表
	 * @param orderSource 订单来源
	 */
	public static void refreshStateOrderCounts(List<OrderState> orderStates, OrderSource orderSource) {
		// Same in-place refresh as above, but each state is counted within the given source.
		// Passing null for the source counts across all sources, as countStateOrders allows.
		for (OrderState orderState : orderStates) {
			int mitNum = countStateOrders(orderState, orderSource);
			orderState.setOrderNum(mitNum);
		}
	}

	/**
	 * 刷新退款状态的订单数量（不按来源筛选）
	 *
	 * @param orderStates 订单状态列表
	 */
	public static void refreshAllStateOrderCounts(List<OrderState> orderStates) {
		// Counts come from countByOrderState without any source filter, matching how
		// buildRefundStates built them.
		for (OrderState orderState : orderStates) {
			int mitNum = TakeoutOrderDao.getInstance().countByOrderState(orderState);
			orderState.setOrderNum(mitNum);
		}
	}

	/**
	 * 统计指定订单来源下的订单总数
	 *
	 * @param orderSource 订单来源
	 * @return 订单数量
	 */
	private static int countSourceOrders(OrderSource orderSource) {
		// Rows with subscribeHangReceipt other than 0, and rows from ZIYING_QUEUE, are never
		// counted under any source.
		String sql = "orderSource=? AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'";
		return TakeoutOrderDao.getInstance().countRows(sql, new String[]{orderSource.getOrderSource()});
	}

	/**
	 * 统计指定状态（及可选来源）下的订单数量
	 *
	 * @param orderState  订单状态
	 * @param orderSource 订单来源（为null时不按来源筛选）
	 * @return 订单数量
	 */
	private static int countStateOrders(OrderState orderState, OrderSource orderSource) {
		// Builds a parameterised WHERE clause with one state=? per code joined by OR, optionally
		// ANDed with orderSource=?, after the same fixed prefix as countSourceOrders. Every value
		// is bound as a string, one per placeholder, so the params array length must equal the
		// number of question marks.
		List<Integer> orderStateList = orderState.getOrderState();

		int queueSize = orderStateList.size();
		StringBuilder sql = new StringBuilder();
		sql.append("subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE' AND ( ");
		String[] params;
		// Without a source, the params array holds only the codes. For codes [2] the clause ends
		// as ( state=? ) with params {"2"}.
		if (orderSource == null) {
			params = new String[queueSize];

			for (int i = 0; i < params.length; i++) {
				if (i == params.length - 1) {
					sql.append("state=?");
				} else {
					sql.append("state=? or ");
				}

				params[i] = String.valueOf(orderStateList.get(i));
			}
		} else {
			// With a source, the array has one extra slot at the end for the source value.
			params = new String[queueSize + 1];
			// A single code needs no inner parentheses. Codes [4] with source ELEME_WAIMAI give (
			// state=? AND orderSource=? ) and params {"4", "ELEME_WAIMAI"}.
			if (queueSize == 1) {
				sql.append("state=? AND ");
				sql.append("orderSource=?");
				params[0] = String.valueOf(orderStateList.get(0));
				params[1] = orderSource.getOrderSource();
			} else {
				// For several codes the index runs one past the last code. Index 0 opens the inner
				// group, index queueSize-1 closes it and appends AND, and the final index adds
				// orderSource. Codes [0, 1] with a source give ( (state=? or state=?) AND
				// orderSource=? ) and params {"0", "1", source}. The i == 0 test must come first
				// so a two-code list still opens the group.
				for (int i = 0; i < params.length; i++) {
					if (i == 0) {
						sql.append("(state=? or ");
					} else if (i == queueSize - 1) {
						sql.append("state=?) AND ");
					} else if (i == params.length - 1) {
						sql.append("orderSource=?");
					} else {
						sql.append("state=? or ");
					}

					// The last slot takes the source; every earlier slot takes the code at the
					// same index.
					if (i == params.length - 1) {
						params[i] = orderSource.getOrderSource();
					} else {
						params[i] = String.valueOf(orderStateList.get(i));
					}
				}
			}
		}
		// Closes the parenthesis opened at the end of the fixed prefix.
		sql.append(" )");
		return TakeoutOrderDao.getInstance().countRows(sql.toString(), params);
	}

	/**
	 * 取消订单
	 *
	 * @param webOrderNo 订单号
	 * @param tag        请求标识
	 * @param callback   API回调
	 */
	public static void cancelOrder(String webOrderNo, Integer tag, ApiCallback callback) {
		// An empty or null order number sends nothing, and the callback is never invoked. The same
		// guard applies to the other four state-change calls below.
		if (!TextUtils.isEmpty(webOrderNo)) {
			LogUtil2.logError("chl", "发起请求！！！！");
			// The five state-change calls share postOrderState and differ only in the path, so all
			// of them expect an OrderStateResult response.
			String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/cancel";
			postOrderState(url, webOrderNo, tag, callback);
		}
	}

	/**
	 * 通知新订单已接收
	 *
	 * @param webOrderNo 订单号
	 * @param tag        请求标识
	 * @param callback   API回调
	 */
	public static void notifyOrderReceived(String webOrderNo, Integer tag, ApiCallback callback) {
		if (!TextUtils.isEmpty(webOrderNo)) {
			String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/NewOrderReceived";
			postOrderState(url, webOrderNo, tag, callback);
		}
	}

	/**
	 * 确认新订单
	 *
	 * @param webOrderNo 订单号
	 * @param tag        请求标识
	 * @param callback   API回调
	 */
	public static void confirmNewOrder(String webOrderNo, Integer tag, ApiCallback callback) {
		if (!TextUtils.isEmpty(webOrderNo)) {
			String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/neworderconfirm";
			postOrderState(url, webOrderNo, tag, callback);
		}
	}

	/**
	 * 订单发货
	 *
	 * @param webOrderNo 订单号
	 * @param tag        请求标识
	 * @param callback   API回调
	 */
	public static void shipOrder(String webOrderNo, Integer tag, ApiCallback callback) {
		if (!TextUtils.isEmpty(webOrderNo)) {
			String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/ship";
			postOrderState(url, webOrderNo, tag, callback);
		}
	}

	/**
	 * 完成订单
	 *
	 * @param webOrderNo 订单号
	 * @param tag        请求标识
	 * @param callback   API回调
	 */
	public static void completeOrder(String webOrderNo, Integer tag, ApiCallback callback) {
		if (!TextUtils.isEmpty(webOrderNo)) {
			String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/complete";
			postOrderState(url, webOrderNo, tag, callback);
		}
	}

	/**
	 * 提交订单状态变更请求
	 *
	 * @param url        请求地址
	 * @param webOrderNo 订单号
	 * @param tag        请求标识
	 * @param callback   API回调
	 */
	private static void postOrderState(String url, String webOrderNo, Integer tag, ApiCallback callback) {
		// Copies ApiUrlConfig.extras into a new map before adding orderNo, so the shared extras
		// map is not changed between requests. The response is parsed as OrderStateResult and
		// delivered to the callback under the caller's tag.
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("orderNo", webOrderNo);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, OrderStateResult.class, tag, callback);
	}

	/**
	 * 根据会员编号搜索顾客
	 *
	 * @param customerNumber 会员编号
	 * @param tag            请求标识
	 * @param callback       API回调
	 */
	public static void searchCustomerByNumber(String customerNumber, Integer tag, ApiCallback callback) {
		// Sends only the member number. The page result is parsed as SdkCustomerSearch, and
		// picking the exact number match is left to the caller, as appendCustomerInfoToComment
		// does.
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("number", customerNumber);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, SdkCustomerSearch.class, tag, callback);
	}

	/**
	 * 退款请求（立即发起，需要回调处理结果）
	 *
	 * @param cashierUid           当前收银员UID
	 * @param webOrderNo           订单号
	 * @param totalAmount          退款金额
	 * @param paymethodCode        支付方式码
	 * @param tag                  请求标识
	 * @param callback             API回调
	 */
	public static void refundPayment(long cashierUid, String webOrderNo, BigDecimal totalAmount, int paymethodCode, Integer tag, ApiCallback callback) {
		// No result class is passed here, unlike the order state calls, which parse
		// OrderStateResult.
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/payment/refund");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("cashierUid", cashierUid);
		extraDatas.put("webOrderNo", webOrderNo);
		extraDatas.put("totalAmount", totalAmount);
		extraDatas.put("paymethodCode", paymethodCode);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, null, tag, callback);
	}

	/**
	 * 退款请求（加入请求队列，不需要回调）
	 *
	 * @param cashierUid    当前收银员UID
	 * @param webOrderNo    订单号
	 * @param totalAmount   退款金额
	 * @param paymethodCode 支付方式码
	 * @param tag           请求标识
	 */
	public static void queueRefundPayment(long cashierUid, String webOrderNo, BigDecimal totalAmount, int paymethodCode, String tag) {
		// Sends the same refund fields as refundPayment, but adds an ApiRequest to the application
		// request queue instead of calling RequestHelper. No callback sees the outcome, and the
		// tag is a String rather than an Integer.
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/payment/refund");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("cashierUid", cashierUid);
		extraDatas.put("webOrderNo", webOrderNo);
		extraDatas.put("totalAmount", totalAmount);
		extraDatas.put("paymethodCode", paymethodCode);
		ApiRequest request = new ApiRequest<>(url, extraDatas, null, tag);
		PosApplication.getRequestQueue().add(request);
	}

	/**
	 * 触发订单相关的打印任务（厨房单/标签/小票）
	 *
	 * @param teaOrderAndItems 新订单
	 * @param printType        打印类型（0默认，1和6时按撤单方式打印）
	 */
	private static void dispatchPrintJobs(ProductOrderAndItems teaOrderAndItems, int printType) {
		// Builds a fresh Ticket through buildTicket, which fills ticketItems, and routes those
		// items to kitchen outputs. printType 0 also sends label jobs. Values 1 and 6 send KDS
		// orders with state -1 and use receipt mode 1. Any other value uses state 0 and mode 0 and
		// sends no labels.
		List<SdkTicketItem> ticketItems = new ArrayList<>();
		Ticket ticket = buildTicket(teaOrderAndItems, ticketItems);
		if (printType == 0) {
			sendLabelPrintJobs(ticket, teaOrderAndItems);
		}
		PrintService printService = PrintService.getInstance();
		// For example, printType 0 gives KDS state 0 and mode 0, while printType 6 gives state -1
		// and mode 1.
		int kdsOrderState = printType == 1 ? -1 : 0;
		if (printType == 6) {
			kdsOrderState = -1;
		}
		int receiptType = printType == 1 || printType == 6 ? 1 : 0;
		if (ListUtil.isNotEmpty(ticketItems)) {
			// With self checkout enabled, items go to the printers bound to their product
			// categories. Otherwise they go to fixed printer slots 1 to 3, chosen by product
			// attributes, plus slot 0.
			if (AppSettings.enableSelfCheckout) {
                // 按商品分类绑定的打印机分组
                Map<Long, List<SdkTicketItem>> printerMap = new HashMap<Long, List<SdkTicketItem>>();
                // Maps a printer uid to the items it should print. A product can belong to several
                // categories; if two of them name the same printer, the item is added to that
                // printer's list twice.
                CateDao cateDao = CateDao.getInstance();
                for (SdkTicketItem ticketItem : ticketItems) {
                    List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{ticketItem.getSdkProduct().getUid() + ""});
                    if (cates.size() > 0) {
                        for (SyncCate cate : cates) {
                            String printerUids = cate.getPrinterUids();
                            // A category with no printer uids adds nothing. A uid that is not a
                            // number makes Long.parseLong throw NumberFormatException, which ends
                            // the whole dispatch.
                            if (printerUids == null || printerUids.equals("")) {
                                continue;
                            }

                            String[] printerUidArray = printerUids.split(",");
                            for (String printerUid : printerUidArray) {
                                long destUid = Long.parseLong(printerUid);
                                List<SdkTicketItem> printerTicketItems = printerMap.get(destUid);
                                if (printerTicketItems == null) {
                                    printerTicketItems = new ArrayList<>(5);
                                }

                                printerTicketItems.add(ticketItem);
                                printerMap.put(destUid, printerTicketItems);
                            }
                        }
                    }
                }

                // Only uids that match an entry in GlobalState.localUserPrinters are used; the
                // others are skipped without notice. The first matching entry decides the output:
                // device type 0 prints a paper kitchen receipt, and any other type receives a KDS
                // order.
                for (Long printerUid : printerMap.keySet()) {
                    List<SdkTicketItem> printerTicketItems = printerMap.get(printerUid);
                    if (printerTicketItems == null || printerTicketItems.size() == 0) {
                        continue;
                    }

                    for (LocalUserPrinter localUserPrinter : GlobalState.localUserPrinters) {
                        if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                            if (localUserPrinter.getDeviceType() == 0) {
                                KitchenReceiptDispatcher dispatcher = new KitchenReceiptDispatcher(ticket, printerTicketItems, printerUid, true);
                                dispatcher.setMode(receiptType);
                                printService.dispatch(dispatcher, printerUid);
                            } else {
                                sendKitchenOrder(teaOrderAndItems, printerMap.get(printerUid), printerUid, kdsOrderState);
                            }

                            break;
                        }
                    }
                }
			} else {
				// Without self checkout, an item is routed to slots 1, 2 and 3 when attribute2,
				// attribute3 or attribute4 is "y", ignoring case. Any item flagged at least once
				// is also added exactly once to the list for slot 0.
				List<SdkTicketItem> allKitchenTicketItems = new ArrayList<>();
				List<SdkTicketItem> printer1Items = new ArrayList<>();
				List<SdkTicketItem> printer2Items = new ArrayList<>();
				List<SdkTicketItem> printer3Items = new ArrayList<>();
				for (SdkTicketItem ticketItem : ticketItems) {
					// isAllKitchenPrinter records that the item is already in
					// allKitchenTicketItems, so an item flagged on two or three attributes is not
					// duplicated there. For example, attribute2 "y" and attribute4 "Y" put the
					// item in slots 1 and 3 and once in slot 0.
					boolean isAllKitchenPrinter = false;
					String attribute2 = ticketItem.getSdkProduct().getAttribute2();
					if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
						isAllKitchenPrinter = true;
						printer1Items.add(ticketItem);
						allKitchenTicketItems.add(ticketItem);
					}
					String attribute3 = ticketItem.getSdkProduct().getAttribute3();
					if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
						printer2Items.add(ticketItem);
						if (!isAllKitchenPrinter) {
							isAllKitchenPrinter = true;
							allKitchenTicketItems.add(ticketItem);
						}
					}
					String attribute4 = ticketItem.getSdkProduct().getAttribute4();
					if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
						printer3Items.add(ticketItem);
						if (!isAllKitchenPrinter) {
							allKitchenTicketItems.add(ticketItem);
						}
					}
				}
				// The two SupportPrintType objects are reused for every slot by changing their
				// index. They start at index 1 and are moved to 2, then 3, then 0, so the slots
				// must be handled in this order.
				SupportPrintType destPrinterTypeEnum = new SupportPrintType(KitchenReceiptDispatcher.class, 1L);
				SupportPrintType destOrderTypeEnum = new SupportPrintType(KitchenOrder.class, 1L);
				if (printer1Items.size() > 0) {
					// A slot can send both a KDS order and a paper kitchen receipt when
					// PrintService supports both for that index. An empty slot list sends neither.
					if (printService.isSupported(destOrderTypeEnum)) {
						sendKitchenOrder(teaOrderAndItems, printer1Items, 1, kdsOrderState);
					}
					if (printService.isSupported(destPrinterTypeEnum)) {
						KitchenReceiptDispatcher destReceipt = new KitchenReceiptDispatcher(ticket, printer1Items, 1, true);
						destReceipt.setMode(receiptType);
						printService.dispatch(destReceipt, 1);
					}
				}
				if (printer2Items.size() > 0) {
					// The index is set even when slot 1 was skipped, so the support check for slot
					// 2 always looks at index 2.
					destPrinterTypeEnum.setIndex(2);
					destOrderTypeEnum.setIndex(2);
					if (printService.isSupported(destOrderTypeEnum)) {
						sendKitchenOrder(teaOrderAndItems, printer2Items, 2, kdsOrderState);
					}
					if (printService.isSupported(destPrinterTypeEnum)) {
						KitchenReceiptDispatcher destReceipt = new KitchenReceiptDispatcher(ticket, printer2Items, 2, true);
						destReceipt.setMode(receiptType);
						printService.dispatch(destReceipt, 2);
					}
				}
				if (printer3Items.size() > 0) {
					destPrinterTypeEnum.setIndex(3);
					destOrderTypeEnum.setIndex(3);
					if (printService.isSupported(destOrderTypeEnum)) {
						sendKitchenOrder(teaOrderAndItems, printer3Items, 3, kdsOrderState);
					}
					if (printService.isSupported(destPrinterTypeEnum)) {
						KitchenReceiptDispatcher destReceipt = new KitchenReceiptDispatcher(ticket, printer3Items, 3, true);
						destReceipt.setMode(receiptType);
						printService.dispatch(destReceipt, 3);
					}
				}
				if (allKitchenTicketItems.size() > 0) {
					destPrinterTypeEnum.setIndex(0);
					destOrderTypeEnum.setIndex(0);
					if (printService.isSupported(destOrderTypeEnum)) {
						sendKitchenOrder(teaOrderAndItems, allKitchenTicketItems, 0, kdsOrderState);
					}
					if (printService.isSupported(destPrinterTypeEnum)) {
						KitchenReceiptDispatcher destReceipt = new KitchenReceiptDispatcher(ticket, allKitchenTicketItems, 0, true);
						destReceipt.setMode(receiptType);
						printService.dispatch(destReceipt, 0);
					}
				}
			}
		}
	}

	/**
	 * 触发订单的完整打印任务（默认打印类型）
	 *
	 * @param teaOrderAndItems 新订单
	 */
	public static void dispatchPrintJobsDefault(ProductOrderAndItems teaOrderAndItems) {
		// Default variant: KDS state 0, receipt mode 0, with label jobs.
		dispatchPrintJobs(teaOrderAndItems, 0);
	}

	/**
	 * 发送 KDS 厨房订单
	 *
	 * @param teaOrderAndItems 新订单
	 * @param ticketItems      需要出餐的订单项
	 * @param printerIndex     打印机编号
	 * @param state            订单状态
	 */
	private static void sendKitchenOrder(ProductOrderAndItems teaOrderAndItems, List<SdkTicketItem> ticketItems, long printerIndex, int state) {
		// Builds a KitchenOrder for one printer slot or uid and hands it to PrintService. The
		// kitchen order uid is the order number with its first four characters removed, so the
		// number must be longer than four characters and the rest must be digits. For example,
		// "1234567890" gives 567890; any other shape makes parseLong throw.
		Stack<SdkKitchenProductItem> kitchenProductItems = new Stack<>();
		long kitchenOrderUid = Long.parseLong(teaOrderAndItems.getOrderNo().substring(4, teaOrderAndItems.getOrderNo().length()));
		// All items and the order share the one timestamp taken here.
		String nowDateTime = DateUtils.getNowDateTimeString();
		for (SdkTicketItem ticketItem : ticketItems) {
			SdkKitchenProductItem kitchenProductItem = new SdkKitchenProductItem();
			SdkProduct sdkProduct = ticketItem.getSdkProduct();
			// Items without a uid get a fresh one from NumberUtil.nextUid, so each kitchen line
			// still has a distinct uid.
			long itemUid = ticketItem.getUid() == 0 ? NumberUtil.nextUid() : ticketItem.getUid();
			kitchenProductItem.setUid(itemUid);
			kitchenProductItem.setName(sdkProduct.getName());
			kitchenProductItem.setPrice(ticketItem.getTotalAmount());
			kitchenProductItem.setQty(ticketItem.getQuantity());
			kitchenProductItem.setRemarks(ticketItem.getRemarks());
			kitchenProductItem.setSdkProductAttributes(ticketItem.getSdkProductAttributes());
			kitchenProductItem.setOrderUid(kitchenOrderUid);
			kitchenProductItem.setDatetime(nowDateTime);
			kitchenProductItem.setProductUid(sdkProduct.getUid());
			kitchenProductItem.setOrderItemId(ticketItem.getKitchenOrderItemUid());

			// A combo item takes its name from the group in
			// GlobalState.checkoutContext.comboGroups whose promotion rule uid matches the item's.
			// With no match, or no groups loaded, the name stays unset. getSdkPromotionRule must
			// not return null for such items.
			if (ticketItem.getDiscountTypes() != null && ticketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name())
					&& ListUtil.isNotEmpty(GlobalState.checkoutContext.comboGroups)) {
				long promotionRuleUid = ticketItem.getSdkPromotionRule().getUid();
				LogUtil2.printLong("XXXX222 comboUid = " + promotionRuleUid);
				SdkPromotionComboGroup comboGroup = null;
				for (SdkPromotionComboGroup group : GlobalState.checkoutContext.comboGroups) {
					if (group.getSdkPromotionRule().getUid() == promotionRuleUid) {
						comboGroup = group;
						break;
					}
				}

				if (comboGroup != null) {
					kitchenProductItem.setComboName(comboGroup.getComboName());
				}
			}
			kitchenProductItems.add(kitchenProductItem);
		}

		KitchenOrder kitchenOrder = new KitchenOrder();
		kitchenOrder.setProductItems(kitchenProductItems);
		kitchenOrder.setUid(kitchenOrderUid);
		// GlobalState.valririoAccount must be set. The order state is the value dispatchPrintJobs
		// chose from printType.
		kitchenOrder.setAccount(GlobalState.valririoAccount.getAccount());
		kitchenOrder.setMealnotice(0);
		kitchenOrder.setDatetime(nowDateTime);
		kitchenOrder.setOrderState(state);
		// getDeliveryType reports every takeout source as TAKEOUT_ORDER, whatever its delivery
		// type.
		kitchenOrder.setOrderType(getDeliveryType(teaOrderAndItems.getOrderSource(), teaOrderAndItems.getDeliveryType()).getName());
		// The remark joins the source label and the order comment with two spaces; a null comment
		// becomes an empty string.
		kitchenOrder.setRemarks(getTakeoutSourceLabel(teaOrderAndItems.getOrderSource()) + "  " + (teaOrderAndItems.getComment() == null ? "" : teaOrderAndItems.getComment()));
		String customerTel = teaOrderAndItems.getCustomerTel();
		// numberName can be set up to three times, and later rules win. First come the last four
		// characters of the customer phone, so customerTel must not be null. Then comes the day
		// sequence, or "area.table" when both names exist. The address is used only when neither
		// of those exists. For example, daySeq null, area A and table 5 give "A.5" whatever the
		// phone number is.
		kitchenOrder.setNumberName(customerTel.length() >= 4 ? customerTel.substring(customerTel.length() - 4) : customerTel);
		kitchenOrder.setOrderId(teaOrderAndItems.getId());
		// The reservation time is formatted with DateUtils.formatDefault, or left null when the
		// order has none.
		kitchenOrder.setReservationTime(teaOrderAndItems.getReservationTime() != null ? DateUtils.formatDefault(teaOrderAndItems.getReservationTime()) : null);
		String daySeq = teaOrderAndItems.getDaySeq();
		if (teaOrderAndItems.getRestaurantAreaName() != null && teaOrderAndItems.getRestaurantTableName() != null) {
			daySeq = teaOrderAndItems.getRestaurantAreaName() + "." + teaOrderAndItems.getRestaurantTableName();
		}
		if (daySeq != null) {
			kitchenOrder.setNumberName(daySeq);
		} else {
			// The address is used only when it contains a dot. When it contains the literal prefix
			// checked first, that prefix is removed, so the prefix followed by "A.5" becomes
			// "A.5".
			String customerAddress = teaOrderAndItems.getCustomerAddress();
			if (customerAddress != null && customerAddress.contains("手机点餐.")) {
				kitchenOrder.setNumberName(customerAddress.replace("手机点餐.", ""));
			} else if (customerAddress != null && customerAddress.contains("."))
				kitchenOrder.setNumberName(customerAddress);
		}
		LogUtil2.logError("chl", "==== numberName == " + kitchenOrder.getNumberName());
		LogUtil2.logError("chl", "printer index = " + printerIndex);
		kitchenOrder.setWebOrderNo(teaOrderAndItems.getOrderNo());
		// printerIndex is either a slot number from 0 to 3 or a printer uid, depending on which
		// branch of dispatchPrintJobs made the call.
		PrintService.getInstance().dispatch(kitchenOrder, printerIndex);
	}

	/**
	 * 订单来源说明文本（用于备注）
	 *
	 * @param source 来源
	 * @return 显示文本
	 */
	public static String getTakeoutSourceLabel(String source) {
		// Maps a source code to the remark line used on kitchen orders and tickets. The four
		// platforms and the fallback are formatted into takeout_order_from with the platform name.
		// ZIYING_MINIAPP yields an empty label, and ZIYING_WHOLESALE uses its own string. Any
		// unknown or null source gets the ZIYING name.
		Context ctx = PosApplication.getInstance();
		String ziying = ctx.getResources().getString(R.string.order_source_ziying);
		String eleme = ctx.getResources().getString(R.string.order_source_ele);
		String meituan = ctx.getResources().getString(R.string.order_source_meituan);
		String baidu = ctx.getResources().getString(R.string.order_source_baidu);
		String koubei = ctx.getResources().getString(R.string.order_source_koubei);

		if ("BAIDU_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.takeout_order_from, baidu);
		} else if ("MEITUAN_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.takeout_order_from, meituan);
		} else if ("ELEME_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.takeout_order_from, eleme);
		} else if (("ZIYING_MINIAPP").equals(source)) {
			return "";
		} else if (("ZIYING_WHOLESALE").equals(source)) {
			return PosApplication.getInstance().getString(R.string.order_from_whole);
		} else if (("KOUBEI_WAIMAI").equals(source)) {
			return PosApplication.getInstance().getString(R.string.takeout_order_from, koubei);
		} else {
			return PosApplication.getInstance().getString(R.string.takeout_order_from, ziying);
		}

	}

	/**
	 * 订单来源显示名称
	 *
	 * @param source 来源
	 * @return 显示文本
	 */
	public static String getOrderSourceName(String source) {
		// Unlike getTakeoutSourceLabel, every source other than the four platforms shows the
		// ZIYING name, including null, ZIYING_MINIAPP and ZIYING_WHOLESALE.
		if ("BAIDU_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.order_source_baidu);
		} else if ("MEITUAN_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.order_source_meituan);
		} else if ("ELEME_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.order_source_ele);
		} else if ("KOUBEI_WAIMAI".equals(source)) {
			return PosApplication.getInstance().getString(R.string.order_source_koubei);
		} else {
			return PosApplication.getInstance().getString(R.string.order_source_ziying);
		}
	}

	/**
	 * 将 webOrder 中的商品属性转换成 SdkProductAttribute
	 *
	 * @param teaItem 订单项
	 * @return SdkProductAttribute 的集合
	 */
	private static List<SdkProductAttribute> buildProductAttributes(ProductOrderItem teaItem) {
		// Returns a new list holding the structured attributes followed by one extra attribute per
		// comma-separated piece of the item comment. Comment pieces carry only a name, with value
		// and original value set to "0". For example, comment "less ice,no sugar" adds attributes
		// named "less ice" and "no sugar". An item with neither attributes nor a comment gets an
		// empty list, never null.
		List<ItemAttribute> domainAttributes = teaItem.getAttributes();
		List<SdkProductAttribute> productAttributes = new ArrayList<>(); 
		if (ListUtil.isNotEmpty(domainAttributes)) {
			for (ItemAttribute attribute : domainAttributes) {
				SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
				sdkProductAttribute.setUid(attribute.getProductAttributeUid());
				sdkProductAttribute.setAttributeGroup(attribute.getAttributeGroup());
				sdkProductAttribute.setAttributeName(attribute.getAttributeName());
				sdkProductAttribute.setAttributeValue(attribute.getAttributeValue());
				productAttributes.add(sdkProductAttribute);
			}
		}
		String comment = teaItem.getComment();
		if (!TextUtils.isEmpty(comment)) {
			String[] attributeNames = comment.split(",");
			for (int i = 0; i < attributeNames.length; i++) {
				SdkProductAttribute attr = new SdkProductAttribute();
				attr.setAttributeName(attributeNames[i]);
				attr.setAttributeValue("0");
				attr.setOriginalAttributeValue("0");
				productAttributes.add(attr);
			}
		}

		return productAttributes;
	}

    /**
     * 将 webOrder 中的商品信息转换成 Product
     *
     * @param teaOrderAndItems 订单
     * @return Product 的集合
     */
    public static List<Product> buildProducts(ProductOrderAndItems teaOrderAndItems) {
        // Builds cart Product objects, one per order item and in the same order, for the checkout
        // context and the discount calculations. Each item is matched to a local product by
        // barcode. With no match, an unsaved SdkProduct is created with a new uid, an empty
        // barcode, and the item's own prices and flags.
        List<Product> products = new ArrayList<>();
        for (ProductOrderItem item : teaOrderAndItems.getOrderItems()) {
            // Concatenating with "" turns a null barcode into the text "null", which is then used
            // as the lookup value.
            SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{item.getProductBarcode() + ""});
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(NumberUtil.nextUid());
                sdkProduct.setName(item.getProductName());
                sdkProduct.setBarcode("");
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
                sdkProduct.setSellPrice(item.getProductSellPrice());
                sdkProduct.setCustomerPrice(item.getCustomerPrice());
                sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            }

            // For the wholesale industry, the item's buy price replaces the product's even when
            // the product was found locally.
            if (GlobalState.isWholesaleIndustry()) {
                LogUtil2.printLong("buyPrice......批发进货价使用接口返回的=" + item.getProductBuyPrice());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }

            // The e-shop sell price wins when present; otherwise the item's sell price is used.
            // Either way, the product's sell price is replaced on this object.
            if (item.getProductEShopSellPrice() != null) {
                sdkProduct.setSellPrice(item.getProductEShopSellPrice());
            } else {
                sdkProduct.setSellPrice(item.getProductSellPrice());
            }

            Product product = new Product(sdkProduct, item.getProductQuantity());
            product.setAmount(item.getProductTotalAmount());
            // The manual discount is copied only when set; otherwise Product keeps its own
            // default. Tax is fixed at zero.
            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            product.setProductUnitName(item.getUnit());
            product.setOrder(item.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);

            List<SdkProductAttribute> productAttributes = buildProductAttributes(item);
            product.setTags(productAttributes);

            // discountTypes holds a JSON array of SdkDiscountDetail. It is parsed through a Gson
            // TypeToken so the generic list type is kept; a null string leaves the details unset.
            String discountTypeStr = item.getDiscountTypes();
            if (discountTypeStr != null) {
                Type type = new TypeToken<List<SdkDiscountDetail>>() {}.getType();
                List<SdkDiscountDetail> sdkDiscountDetails = JsonUtil.getInstance().fromJson(discountTypeStr, type);
                product.setDiscountDetails(sdkDiscountDetails);
            }

            products.add(product);
        }

        return products;
    }

	/**
	 * 将 订单 中的支付信息转换成 SdkTicketPayment
	 *
	 * @param teaOrderAndItems 订单
	 * @return SdkTicketPayment 的集合
	 */
	public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems teaOrderAndItems) {
		// Produces the payment lines for a ticket. Takeout sources always get exactly one line for
		// the order total. Other sources get one line per OrderPayInfo when that list is
		// non-empty, and otherwise one line whose method is mapped from the order's paymentMethod
		// string.
		List<SdkTicketPayment> payments = new ArrayList<>(1);
		String source = teaOrderAndItems.getOrderSource();

		if (isTakeoutSource(source)) {
			SdkTicketPayment payment = new SdkTicketPayment();
			// payType 1 is cash on delivery, as noted in hangTableOrders. This branch also
			// rewrites the order's paymentMethod to "Cash", so later reads of the order see that
			// value.
			if (teaOrderAndItems.getPayType() == 1) {
				teaOrderAndItems.setPaymentMethod("Cash");
				payment.setPayMethod("货到付款");
				payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_CASH);
			} else {
				// With no payment method, the platform decides the code. Given isTakeoutSource, a
				// source that matches none of the three tests can only be BAIDU_WAIMAI, which
				// takes the last branch.
				if (TextUtils.isEmpty(teaOrderAndItems.getPaymentMethod())) {
					if ("MEITUAN_WAIMAI".equals(source)) {
						payment.setPayMethod("美团外卖");
						payment.setPayMethodCode(SdkCustomerPayMethod.CODE_MEITUAN);
					} else if ("ELEME_WAIMAI".equals(source)) {
						payment.setPayMethod("饿了么外卖");
						payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ELEME);
					} else if ("KOUBEI_WAIMAI".equals(source)) {
						payment.setPayMethod("口碑外卖");
						payment.setPayMethodCode(SdkCustomerPayMethod.CODE_KOUBEI);
					} else {
						payment.setPayMethod("百度外卖");
						payment.setPayMethodCode(SdkCustomerPayMethod.CODE_BAIDU);
					}
				} else {
					// A non-empty method on a takeout order is recorded as CODE_TAKEOUT_ORDER
					// whatever its value.
					payment.setPayMethod("在线支付");
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_TAKEOUT_ORDER);
				}
			}
			payment.setAmount(teaOrderAndItems.getTotalAmount());
			payments.add(payment);
		} else {
			List<OrderPayInfo> orderPayInfoList = teaOrderAndItems.getOrderPayinfos();
			if (ListUtil.isNotEmpty(orderPayInfoList)) {
				// Each pay-info keeps its raw name in name and a display name from
				// getPayMethodName, so the pay method name must not be null.
				for (OrderPayInfo orderPayInfo : orderPayInfoList) {
					SdkTicketPayment payment = new SdkTicketPayment();
					payment.setAmount(orderPayInfo.getPayAmount());
					payment.setName(orderPayInfo.getPayMethodName());
					payment.setPayMethod(getPayMethodName(orderPayInfo.getPayMethodName()));
					payment.setPayMethodCode(orderPayInfo.getPayMethodCode());
					payments.add(payment);
				}
			} else {
				String paymentMethod = teaOrderAndItems.getPaymentMethod();
				SdkTicketPayment payment = new SdkTicketPayment();
				// Matching ignores case. An unrecognised or null method is kept as given, with
				// CODE_NET_ORDER.
				if ("Cash".equalsIgnoreCase(paymentMethod)) {
					payment.setPayMethod("货到付款");
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_CASH);
				} else if ("CustomerBalance".equalsIgnoreCase(paymentMethod)) {
					payment.setPayMethod("网店会员储值");
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_CUSTOMER);
				} else if ("AliPay".equalsIgnoreCase(paymentMethod) || "FastAliPay".equalsIgnoreCase(paymentMethod)) {
					payment.setPayMethod("网店支付宝");
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_ALIPAY);
				} else if ("Wxpay".equalsIgnoreCase(paymentMethod)) {
					payment.setPayMethod("网店微信");
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_WEIXIN);
				} else if ("购物卡".equalsIgnoreCase(paymentMethod)) {
					payment.setPayMethod(PosApplication.getInstance().getString(R.string.pay_type_shopping_card));
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_SHOPPING_CARD);
				} else {
					payment.setPayMethod(paymentMethod);
					payment.setPayMethodCode(SdkCustomerPayMethod.CODE_NET_ORDER);
				}
				payment.setAmount(teaOrderAndItems.getTotalAmount());
				payments.add(payment);
			}
		}

		return payments;
	}

	/**
	 * 支付方式显示名称
	 *
	 * @param paymentMethod 支付方式
	 * @return 显示文本
	 */
	public static String getPayMethodName(String paymentMethod) {
		// paymentMethod must not be null, because the first test calls a method on it. A method
		// with the open-pay prefix tested below shows its middle segment when it splits on dots
		// into exactly three parts; for example, prefix.Name.x shows "Name". Any other shape, like
		// any unmatched method, ends at the online_pay string.
		if (paymentMethod.equalsIgnoreCase("Cash")) {
			return PosApplication.getInstance().getString(R.string.pay_face);
		} else if (paymentMethod.equalsIgnoreCase("CustomerBalance")) {
			return PosApplication.getInstance().getString(R.string.pay_type_estore_customer);
		} else if (paymentMethod.equalsIgnoreCase("AliPay") || paymentMethod.equalsIgnoreCase("FastAliPay")) {
			return PosApplication.getInstance().getString(R.string.pay_type_estore_alipay);
		} else if (paymentMethod.equalsIgnoreCase("Wxpay")) {
			return PosApplication.getInstance().getString(R.string.pay_type_estore_weixin);
		} else if (paymentMethod.startsWith("pospalopenpay")) {
			String[] spls = paymentMethod.split("\\.");
			if (spls.length == 3) {
				return spls[1];
			} else {
				PosApplication.getInstance().getString(R.string.online_pay);
			}
		} else if (paymentMethod.equalsIgnoreCase("购物卡")) {
			return PosApplication.getInstance().getString(R.string.pay_type_shopping_card);
		}

		return PosApplication.getInstance().getString(R.string.online_pay);
	}

    /**
     * 将 webOrder 转换成 Ticket
     */
    public synchronized static Ticket buildTicket(ProductOrderAndItems webOrder, List<SdkTicketItem> ticketItems) {
        // Synchronized on the class, so it cannot run at the same time as processAutoOrders,
        // addHangReceipt or hangSelfServiceOrder. forManualIncoming is false, so the ticket keeps
        // the order's own customer and datetime and gets an empty sn, except for wholesale orders.
        List<SdkTicketPayment> payments = buildPayments(webOrder);
        return assembleTicket(webOrder, payments, ticketItems, false, false);
    }

    /**
     * 将订单内容填入当前收银会话
     *
     * @param teaOrderAndItems 订单
     */
    public static void fillCashierTicketState(ProductOrderAndItems teaOrderAndItems) {
        // Replaces the global checkout context's products and resultPlus with the order's items,
        // so whatever was in the cart is discarded. Both lists receive the same Product objects.
        List<Product> products = buildProducts(teaOrderAndItems);
        GlobalState.checkoutContext.sellingData.products.clear();
        GlobalState.checkoutContext.sellingData.products.addAll(products);
        GlobalState.checkoutContext.sellingData.resultPlus.clear();
        GlobalState.checkoutContext.sellingData.resultPlus.addAll(products);
        // pendingAmount receives the order's total quantity and amount its total amount, copied
        // from the order rather than recalculated.
        GlobalState.checkoutContext.sellingData.pendingAmount = teaOrderAndItems.getTotalQuantity();
        GlobalState.checkoutContext.sellingData.amount = teaOrderAndItems.getTotalAmount();

        // The flag code is the day sequence, or "area.table" when both names are set, the same
        // rule sendKitchenOrder and assembleTicket use.
        String daySeq = teaOrderAndItems.getDaySeq();
        if (teaOrderAndItems.getRestaurantAreaName() != null && teaOrderAndItems.getRestaurantTableName() != null) {
            daySeq = teaOrderAndItems.getRestaurantAreaName() + "." + teaOrderAndItems.getRestaurantTableName();
        }
        GlobalState.checkoutContext.sellingData.flagCode = daySeq;

        // 取订单对应的第一个顾客作为当前会员
        List<TicketCustomer> ticketCustomers = CustomerTable.getInstance().queryCustomers("sn=?", new String[]{teaOrderAndItems.getOrderNo()});
        // Customers are looked up by sn equal to the order number. If none is stored, loginMember
        // keeps its previous value rather than being cleared.
        if (ticketCustomers.size() > 0) {
            GlobalState.checkoutContext.sellingData.loginMember = ticketCustomers.get(0).getSdkCustomer();
        }
    }

    /**
     * 返回新订单的积分情况
     *
     * @param teaOrderAndItems 订单
     * @return 会员积分
     */
    private static BigDecimal calcMemberPoints(ProductOrderAndItems teaOrderAndItems) {
        // Rebuilds the products and runs CartCalculator in mode 3 with the first customer stored
        // for this order, or with null when none is stored. Only the reward points from that
        // calculation are returned.
        List<Product> products = buildProducts(teaOrderAndItems);
        List<TicketCustomer> ticketCustomers = CustomerTable.getInstance().queryCustomers("sn=?", new String[]{teaOrderAndItems.getOrderNo()});
        LogUtil2.logError("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
        SdkCustomer sdkCustomer = null;

        if (ticketCustomers.size() > 0) {
            sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
        }
        DiscountCalculation discountCalculation = CartCalculator.forMode(3).calculateDiscount(products, sdkCustomer, false);
        LogUtil2.logError("chl", "会员积分 == " + NumberUtil.formatNumber(discountCalculation.getCustomerRewardPoint()));

        return discountCalculation.getCustomerRewardPoint();
    }

    /**
     * 打印新订单小票（默认打印类型）
     *
     * @param teaOrderAndItems 新订单
     */
    public static void processNewWebOrder(ProductOrderAndItems teaOrderAndItems) {
        // Prints with printType 0 through the receipt builder only; no kitchen or label jobs are
        // sent from here.
        sendKitchenPrintJob(teaOrderAndItems, 0);

    }

	/**
	 * 打印订单小票
	 *
	 * @param teaOrderAndItems 新订单
	 * @param printType        打印类型
	 */
	public static void sendKitchenPrintJob(ProductOrderAndItems teaOrderAndItems, int printType) {
		// Builds a ticket the same way as buildTicket, but without its lock, and enqueues a
		// TicketReceiptBuilder for it. The ticket is not saved.
		List<SdkTicketPayment> payments = buildPayments(teaOrderAndItems);
		ArrayList<SdkTicketItem> ticketItems = new ArrayList<>();
		Ticket ticket = assembleTicket(teaOrderAndItems, payments, ticketItems, false, false);
		TicketReceiptBuilder receiptBuilder = new TicketReceiptBuilder(ticket, ticketItems, printType);
		PrintService.getInstance().enqueue(receiptBuilder);
	}

    /**
     * 将 webOrder 转换成 Ticket
     */
    public static Ticket buildTicketFromItems(ProductOrderAndItems teaOrderAndItems, List<SdkTicketItem> ticketItems) {
        // Saves the ticket as a normal order, not as a hang receipt.
        return buildAndSaveTicket(teaOrderAndItems, ticketItems, false);
    }

    /**
     * 将订单转换成 Ticket 并保存收银数据
     *
     * @param teaOrderAndItems          订单
     * @param ticketItems               用于接收生成的订单项
     * @param isHangReceiptIncomingSent 是否为挂单
     */
    public static Ticket buildAndSaveTicket(ProductOrderAndItems teaOrderAndItems, List<SdkTicketItem> ticketItems, boolean isHangReceiptIncomingSent) {
        // Builds, reprices and persists the ticket for an order. forManualIncoming is true, so the
        // ticket gets a new sn from the daily cashier sequence and the customer stored locally for
        // this order. A null ticketItems is replaced by a new list the caller cannot see, so
        // callers that need the items must pass a list.
        List<SdkTicketPayment> payments = buildPayments(teaOrderAndItems);
        if (ticketItems == null) {
            ticketItems = new ArrayList<>();
        }
        Ticket ticket = assembleTicket(teaOrderAndItems, payments, ticketItems, true, isHangReceiptIncomingSent);
        BigDecimal orderTotalAmount = teaOrderAndItems.getTotalAmount();
        String source = teaOrderAndItems.getOrderSource();
        // Takeout orders are repriced. The charged total is recomputed and turned into a discount
        // percentage, and that discount is spread over every item so item totals and profits
        // follow the new total.
        if (isTakeoutSource(source)) {
            BigDecimal itemsTotalAmount = BigDecimal.ZERO;
            List<ProductOrderItem> orderItems = teaOrderAndItems.getOrderItems();
            if (ListUtil.isNotEmpty(orderItems)) {
                for (ProductOrderItem teaOrderItem : orderItems) {
                    itemsTotalAmount = itemsTotalAmount.add(teaOrderItem.getProductTotalAmount());
                }
            }
            BigDecimal discount;
            // When AppSettings.customTakeOutAmount is set, it is the discount itself, and the
            // total is the item sum scaled by it over PERCENT_BASE. BigDecimal.divide without a
            // scale throws ArithmeticException when the result has no exact decimal form.
            if (AppSettings.customTakeOutAmount != null) {
                orderTotalAmount = itemsTotalAmount.multiply(AppSettings.customTakeOutAmount).divide(NumberUtil.PERCENT_BASE);
                discount = AppSettings.customTakeOutAmount;
            } else {
                // Otherwise servicePercentText chooses the total. "1" gives the platform receipt
                // plus the absolute service fee, "2" gives the platform receipt alone, and any
                // other value gives the item sum. servicePercentText must not be null.
                if (AppSettings.servicePercentText.equals("1")) {
                    orderTotalAmount = teaOrderAndItems.getPoiReceive().add(teaOrderAndItems.getServiceFee().abs());
                } else if (AppSettings.servicePercentText.equals("2")) {
                    orderTotalAmount = teaOrderAndItems.getPoiReceive();
                } else {
                    orderTotalAmount = itemsTotalAmount;
                }
                // The discount is the total divided by the item sum, rounded half up to three
                // decimals, times PERCENT_BASE. For example, items of 50.00 and a receipt of 40.00
                // under "2" give 0.800 times PERCENT_BASE. An item sum of zero makes this division
                // throw ArithmeticException.
                discount = orderTotalAmount.divide(itemsTotalAmount, 3, BigDecimal.ROUND_HALF_UP).multiply(NumberUtil.PERCENT_BASE);
            }
            // The first payment line is overwritten with the new total; for a takeout order
            // buildPayments always returns exactly one line, so get(0) exists. The order object's
            // own total is changed in place as well.
            payments.get(0).setAmount(orderTotalAmount);
            ticket.setTakeMoney(orderTotalAmount);
            teaOrderAndItems.setTotalAmount(orderTotalAmount);
            BigDecimal totalProfit = BigDecimal.ZERO;
            // Item 折扣和利润分摊
            for (SdkTicketItem ticketItem : ticketItems) {
                // Every item takes the same discount. Its total is scaled by the discount over
                // PERCENT_BASE, and its profit becomes the new total minus buy price times
                // quantity. For example, total 10, buy price 3, quantity 2 and a discount of 80
                // percent of PERCENT_BASE give total 8 and profit 2.
                ticketItem.setDiscount(discount);
                // 进货成本 = 进价 * 数量
                BigDecimal totalPurchaseAmount = ticketItem.getBuyPrice().multiply(ticketItem.getQuantity());
                // 原本的总售价
                BigDecimal totalAmount = ticketItem.getTotalAmount();
                totalAmount = totalAmount.multiply(discount).divide(NumberUtil.PERCENT_BASE);
                ticketItem.setTotalAmount(totalAmount);
                // 重新分摊利润
                ticketItem.setTotalProfit(totalAmount.subtract(totalPurchaseAmount));
                // Despite its name, this accumulator sums the purchase cost of the items, so the
                // ticket profit set below is the new total minus the total cost.
                totalProfit = totalProfit.add(totalPurchaseAmount);
            }
            SdkTicket sdkTicket = ticket.getSdkTicket();
            sdkTicket.setTotalAmount(orderTotalAmount);
            sdkTicket.setDiscount(discount);
            sdkTicket.setTotalProfit(orderTotalAmount.subtract(totalProfit));
            // 外卖单服务费置0
            sdkTicket.setServiceFee(BigDecimal.ZERO);
        }

        // Records the receipt in cashier data with the adjusted total and payments, before points
        // are computed and items are saved.
        GlobalState.cashierData.saveReceiptData(false, false, orderTotalAmount, payments, teaOrderAndItems.getOrderNo(), BigDecimal.ZERO, BigDecimal.ZERO, null);
        // 返回新订单的积分情况
        ticket.setCustomerRewardPoint(calcMemberPoints(teaOrderAndItems));
        // Items are persisted, and stock is adjusted, only after the takeout repricing above has
        // changed their totals.
        TicketSync.saveTicketItems(ticket, ticketItems);
        TicketSync.adjustTicketItemStock(ticketItems, true);

        // When the order names a member, the customer rows stored for this order are deleted after
        // use. A later save of the same order then falls back to customer uid 0. This step must
        // stay after assembleTicket and calcMemberPoints, which read those rows.
        if (!StringUtils.isBlank(teaOrderAndItems.getCustomerNumber())) {
            List<TicketCustomer> ticketCustomers = CustomerTable.getInstance().queryCustomers("sn=?", new String[]{teaOrderAndItems.getOrderNo()});
            if (ticketCustomers.size() > 0) {
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    CustomerTable.getInstance().delete(ticketCustomer);
                }
            }
        }
        return ticket;
    }

    /**
     * 将 webOrder 转换成 Ticket
     *
     * @param teaOrderAndItems    订单
     * @param originalPayments    支付信息
     * @param ticketItems         交易单的子项目
     * @param forManualIncoming   为 true 时生成本地单号并使用本地保存的顾客
     * @param isHangReceiptSaving 是否为挂单
     * @return Ticket 对象，订单为 null 时返回 null
     */
    public static Ticket assembleTicket(ProductOrderAndItems teaOrderAndItems, List<SdkTicketPayment> originalPayments, List<SdkTicketItem> ticketItems, boolean forManualIncoming, boolean isHangReceiptSaving) {
        // A null order returns null and leaves ticketItems untouched. Otherwise every order item
        // is appended to ticketItems, existing entries are kept, and all entries are linked back
        // to the new SdkTicket further down.
        if (teaOrderAndItems != null) {
            // 默认服务员
            SdkGuider guider = new SdkGuider(0L);
            // Every item shares this placeholder guider, with uid 0 and an epoch creation date.
            guider.setCreatedDatetime("1970-01-01 00:00:00");
            List<SdkGuider> guiders = new ArrayList<>(1);
            guiders.add(guider);

            // , take ticket items
            for (ProductOrderItem item : teaOrderAndItems.getOrderItems()) {
                SdkTicketItem ticketItem = buildTicketItem(item, guiders);
                ticketItems.add(ticketItem);
            }

            // , take ticket
            long webOrderUid = getWebOrderTicketUid(teaOrderAndItems.getOrderNo());
            // The ticket uid comes from getWebOrderTicketUid, so one order number always maps to
            // the same uid.
            SdkTicket ticket = new SdkTicket(webOrderUid);
            // , check cashier uid
            if (GlobalState.cashierData.getLoginCashier() != null) {
                // With no logged-in cashier, the ticket is left without a cashier.
                SdkCashier cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
                // , delete cashier authorities
                cashier.setSdkCashierAuths(new ArrayList<>());
                ticket.setSdkCashier(cashier);
            }
            // One formatter in yyyy-MM-dd HH:mm:ss is used for both the ticket datetime and the
            // reservation time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // forManualIncoming chooses the customer and the time. True uses the first customer
            // stored for this order, or a uid-0 placeholder, and the current time. False builds a
            // customer from the order's own fields and keeps the order's datetime, leaving the
            // ticket datetime unset when that is null.
            if (forManualIncoming) {
                SdkCustomer sdkCustomer = null;
                List<TicketCustomer> ticketCustomers = CustomerTable.getInstance().queryCustomers("sn=?", new String[]{teaOrderAndItems.getOrderNo()});
                if (ticketCustomers.size() > 0) {
                    sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                }
                if (sdkCustomer != null) {
                    ticket.setSdkCustomer(sdkCustomer);
                } else {
                    sdkCustomer = new SdkCustomer(0);
                    sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                    ticket.setSdkCustomer(sdkCustomer);
                }

                ticket.setDatetime(DateUtils.getNowDateTimeString());
            } else {
                // , set customer to ticket
                SdkCustomer customer = new SdkCustomer(teaOrderAndItems.getCustomerId());
                customer.setNumber(teaOrderAndItems.getCustomerNumber());
                customer.setName(teaOrderAndItems.getCustomerName());
                customer.setTel(teaOrderAndItems.getCustomerTel());
                customer.setMoney(teaOrderAndItems.getCustomerMoneyAfterPayment());
                ticket.setSdkCustomer(customer);

                if (teaOrderAndItems.getDatetime() != null) {
                    ticket.setDatetime(formatter.format(teaOrderAndItems.getDatetime()));
                }
            }

            ticket.setDiscount(teaOrderAndItems.getDiscount());
            ticket.setLocked(0);
            ticket.setRefund(0);
            ticket.setReversed(0);
            ticket.setWebOrderNo(teaOrderAndItems.getOrderNo());
            ticket.setTotalAmount(teaOrderAndItems.getTotalAmount());
            ticket.setRounding(new BigDecimal(0));
            ticket.setTotalProfit(teaOrderAndItems.getTotalProfit());
            ticket.setSpendOutStore(1);
            // The shipping fee is copied only for non-takeout orders; takeout tickets keep
            // whatever default SdkTicket has.
            if (!isTakeoutSource(teaOrderAndItems.getOrderSource())) {
                ticket.setShippingFee(teaOrderAndItems.getShippingFee());
            }
            // , setup sn
            if (forManualIncoming) {
                // The cashier sequence is shared global state keyed by the day stored in
                // GlobalState.cashierName. The same day increments it; a new day resets it to 1
                // and reloads pendingSyncCount. The sn is the current millis string followed by
                // the sequence padded to four digits, so sequence 7 gives the suffix "0007".
                if ((GlobalState.cashierName != null) && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    GlobalState.cashierSeq++;
                } else {
                    // reset seq
                    GlobalState.cashierSeq = 1;
                    // set today
                    GlobalState.cashierName = DateUtils.getToday();
                    GlobalState.pendingSyncCount = SettingsStore.getPendingSyncCount();
                }

                DecimalFormat formatter1 = new DecimalFormat("0000");
                ticket.setSn(DateUtils.getNowMillisString() + formatter1.format(GlobalState.cashierSeq));
            } else {
                ticket.setSn("");
            }

            // 批发订单使用订单号作为单号
            if ("ZIYING_WHOLESALE".equals(teaOrderAndItems.getOrderSource())) {
                // Wholesale orders replace either sn with the order number.
                ticket.setSn(teaOrderAndItems.getOrderNo());
            }

            ticket.setPayMethod(teaOrderAndItems.getPaymentMethod());
            // , setup ticket items
            for (SdkTicketItem ticketItem : ticketItems) {
                // Links every entry in ticketItems to this ticket, including entries the caller
                // put there earlier.
                ticketItem.setSdkTicket(ticket);
            }

            // , set day sequence
            String daySeq = teaOrderAndItems.getDaySeq();
            // Same day-sequence rule as fillCashierTicketState. Only the mark number uses the
            // combined value; setDaySeq below keeps the raw day sequence.
            if (teaOrderAndItems.getRestaurantAreaName() != null && teaOrderAndItems.getRestaurantTableName() != null) {
                daySeq = teaOrderAndItems.getRestaurantAreaName() + "." + teaOrderAndItems.getRestaurantTableName();
            }
            // , set delivery type to ticket
            String source = teaOrderAndItems.getOrderSource();
            // Takeout sources map to KOUBEI_ORDER or TAKEOUT_ORDER; other sources map by delivery
            // type through getDeliveryTypeEnum.
            if (isTakeoutSource(source)) {
                if ("KOUBEI_WAIMAI".equals(source)) {
                    ticket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
                } else {
                    ticket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
                }

            } else {
                ticket.setSdkTicketDeliveryType(getDeliveryTypeEnum(teaOrderAndItems.getDeliveryType()));
            }
            ticket.setPackageFee(teaOrderAndItems.getPackageFee());
            ticket.setUsedPoint(teaOrderAndItems.getUsedPoint());
            ticket.setPointToMoney(teaOrderAndItems.getPointToMoney());
            ticket.setPoiReceive(teaOrderAndItems.getPoiReceive());
            ticket.setDeliveryTime(teaOrderAndItems.getDeliveryTime());
            // , take ticket and ticket items
            Ticket resultTicket = new Ticket(ticket, ticket.getTotalAmount(), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), 1, -999);
            // The order's contact fields are copied only when forManualIncoming is false; manual
            // incoming tickets leave them unset.
            if (!forManualIncoming) {
                resultTicket.setOrderName(teaOrderAndItems.getCustomerName());
                resultTicket.setOrderTel(teaOrderAndItems.getCustomerTel());
                resultTicket.setOrderAddress(teaOrderAndItems.getCustomerAddress());
                resultTicket.setOrderComment(getTakeoutSourceLabel(teaOrderAndItems.getOrderSource()) + "  " + (teaOrderAndItems.getComment() == null ? "" : teaOrderAndItems.getComment()));
            }
            resultTicket.setMarkNO(daySeq);
            resultTicket.setPaymentMethod(teaOrderAndItems.getPaymentMethod());
            resultTicket.setSdkTicketpayments(originalPayments);
            // Reward points start at zero here; buildAndSaveTicket later replaces them with the
            // result of calcMemberPoints.
            resultTicket.setCustomerRewardPoint(BigDecimal.ZERO);
            // , add a remark on the webOrder
            resultTicket.setRemark(getTakeoutSourceLabel(teaOrderAndItems.getOrderSource()) + "  " + (teaOrderAndItems.getComment() == null ? "" : teaOrderAndItems.getComment()));
            resultTicket.setDaySeq(teaOrderAndItems.getDaySeq());
            // The reservation time falls back to the delivery time, so the ticket has a value when
            // either one is set.
            if (teaOrderAndItems.getReservationTime() != null) {
                resultTicket.setReservationTime(formatter.format(teaOrderAndItems.getReservationTime()));
            } else if (teaOrderAndItems.getDeliveryTime() != null) {
                resultTicket.setReservationTime(formatter.format(teaOrderAndItems.getDeliveryTime()));
            }
            resultTicket.setOrderSource(getOrderSourceName(teaOrderAndItems.getOrderSource()));
            resultTicket.setOrderSourceSn(teaOrderAndItems.getOrderSourceSn());
            // Stock flow type and warehouse user name are copied only for wholesale orders; a null
            // warehouse name becomes an empty string.
            if ("ZIYING_WHOLESALE".equals(teaOrderAndItems.getOrderSource())) {
                resultTicket.setStockFlowType(teaOrderAndItems.getStockFlowType());
                resultTicket.setWarehouseUserName(teaOrderAndItems.getWarehouseUserName() == null ? "" : teaOrderAndItems.getWarehouseUserName());
            }
            resultTicket.setIsHangReceipt(isHangReceiptSaving ? 1 : 0);
            resultTicket.setAlreadyCalculatePointToMoney(1);
            resultTicket.setInvoiceTitle(teaOrderAndItems.getInvoiceTitle());
            resultTicket.setTaxpayerId(teaOrderAndItems.getTaxpayerId());
            return resultTicket;
        }
        return null;
    }

    /**
     * Converts one order item into a ticket item with a new uid. The local product is the first
     * one whose barcode matches. With no barcode or no match, an unsaved product is created with a
     * new uid and a generated barcode, unlike buildProducts, which leaves the barcode empty.
     */
    private static SdkTicketItem buildTicketItem(ProductOrderItem teaItem, List<SdkGuider> guiders) {
        ProductDao productDao = ProductDao.getInstance();
        SdkProduct sdkProduct = null;
        if (!TextUtils.isEmpty(teaItem.getProductBarcode())) {
            List<SdkProduct> sdkProducts = productDao.queryProducts("barcode=?", new String[]{teaItem.getProductBarcode()});
            if (ListUtil.isNotEmpty(sdkProducts)) {
                sdkProduct = sdkProducts.get(0);
            }
        }

        // , set ticketItem
        SdkTicketItem ticketItem = new SdkTicketItem(NumberUtil.nextUid());
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(NumberUtil.nextUid());
            sdkProduct.setName(teaItem.getProductName());
            sdkProduct.setBarcode(String.valueOf(NumberUtil.nextBarcodeNumber()));
            sdkProduct.setBuyPrice(teaItem.getProductBuyPrice());
            sdkProduct.setSellPrice(teaItem.getProductSellPrice());
            sdkProduct.setCustomerPrice(teaItem.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(teaItem.getIsCustomerDiscount() ? 1 : 0);
            sdkProduct.setIsPoint(teaItem.getCustomerPoint() ? 1 : 0);
        } else {
            // A product found locally has its sell price replaced by the item's on this object
            // before it is attached.
            sdkProduct.setSellPrice(teaItem.getProductSellPrice());
        }
        ticketItem.setKitchenOrderItemUid(teaItem.getId());
        // The buy price comes from the product, so for a product found locally it is the local buy
        // price, not the item's.
        ticketItem.setBuyPrice(sdkProduct.getBuyPrice());
        ticketItem.setName(sdkProduct.getName());
        ticketItem.setCustomerDiscount(teaItem.getCustomerDiscount());
        ticketItem.setCustomerPrice(teaItem.getCustomerPrice());
        // The discount defaults to 100 when the item has none, and a manual discount set further
        // down overrides either value.
        ticketItem.setDiscount(teaItem.getProductDiscount() == null ? new BigDecimal(100) : teaItem.getProductDiscount());
        ticketItem.setIsCustomerDiscount(teaItem.getIsCustomerDiscount() ? 1 : 0);
        ticketItem.setIsCustomerPoint(teaItem.getCustomerPoint() ? 1 : 0);
        ticketItem.setQuantity(teaItem.getProductQuantity());
        ticketItem.setSdkProduct(sdkProduct);
        if (teaItem.getProductEShopSellPrice() != null) {
            ticketItem.setSellPrice(teaItem.getProductEShopSellPrice());
        } else {
            ticketItem.setSellPrice(teaItem.getProductSellPrice());
        }
        ticketItem.setTotalAmount(teaItem.getProductTotalAmount());
        ticketItem.setTotalProfit(teaItem.getProductTotalProfit());
        ticketItem.setSdkGuiders(guiders);
        // Only attribute1 and attribute2 are copied onto the item. The kitchen routing in
        // dispatchPrintJobs reads attributes 2 to 4 from the attached product instead.
        ticketItem.setProductAttribute1(sdkProduct.getAttribute1());
        ticketItem.setProductAttribute2(sdkProduct.getAttribute2());

        List<SdkProductAttribute> sdkProductAttributes = buildProductAttributes(teaItem);
        ticketItem.setSdkProductAttributes(sdkProductAttributes);
        ticketItem.setTaxFee(BigDecimal.ZERO);
        ticketItem.setServiceFee(BigDecimal.ZERO);
        if (teaItem.getManualDiscount() != null) {
            ticketItem.setDiscount(teaItem.getManualDiscount());
        }

        String discountTypeStr = teaItem.getDiscountTypes();
        if (discountTypeStr != null) {
            Type type = new TypeToken<List<SdkDiscountDetail>>() {}.getType();
            List<SdkDiscountDetail> sdkDiscountDetails = JsonUtil.getInstance().fromJson(discountTypeStr, type);
            ticketItem.setDiscountDetails(sdkDiscountDetails);
        }

        ticketItem.setProductionDate(sdkProduct.getProductionDate());
        ticketItem.setShelfLife(sdkProduct.getShelfLife());

        return ticketItem;
    }

	/**
	 * 将接收的 socketOrders 转换成 ProductOrderAndItems
	 *
	 * @param sdkSocketOrders 订单
	 * @return ProductOrderAndItems 的集合，输入为空时返回 null
	 */
	public static List<ProductOrderAndItems> convertSocketOrders(List<SdkSocketOrder> sdkSocketOrders) {
		// Converts socket orders into order objects; an empty or null list returns null rather
		// than an empty list. One formatter is created and reused for every order in the loop.
		List<ProductOrderAndItems> teaOrderList;
		if (ListUtil.isNotEmpty(sdkSocketOrders)) {
			teaOrderList = new ArrayList<>(sdkSocketOrders.size());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (SdkSocketOrder sdkSocketOrder : sdkSocketOrders) {
				ProductOrderAndItems teaOrder = new ProductOrderAndItems();
				teaOrder.setId((int) sdkSocketOrder.getId());
				// The datetime and reservation time are parsed in the same try block. A bad
				// datetime therefore also skips the reservation time, both stay null, and the
				// order is still converted.
				try {
					if (!TextUtils.isEmpty(sdkSocketOrder.getDatetime())) {
						teaOrder.setDatetime(formatter.parse(sdkSocketOrder.getDatetime()));
					}
					if (!TextUtils.isEmpty(sdkSocketOrder.getReservationTime())) {
						teaOrder.setReservationTime(formatter.parse(sdkSocketOrder.getReservationTime()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				teaOrder.setCustomerName(sdkSocketOrder.getCustomerName());
				teaOrder.setCustomerNumber(sdkSocketOrder.getCustomerNumber());
				// The customer uid is narrowed with intValue, so values beyond the int range wrap;
				// a null uid becomes 0.
				teaOrder.setCustomerId(sdkSocketOrder.getCustomerUid() != null ? sdkSocketOrder.getCustomerUid().intValue() : 0);
				teaOrder.setCustomerTel(sdkSocketOrder.getCustomerTel());
				teaOrder.setCustomerAddress(sdkSocketOrder.getCustomerAddress());
				teaOrder.setDiscount(NumberUtil.toDecimal(sdkSocketOrder.getDiscount()));
				teaOrder.setTotalAmount(NumberUtil.toDecimal(sdkSocketOrder.getTotalAmount()));
				teaOrder.setTotalProfit(NumberUtil.toDecimal(sdkSocketOrder.getTotalProfit()));
				teaOrder.setTotalQuantity(NumberUtil.toDecimal(sdkSocketOrder.getTotalQuantity()));
				teaOrder.setOrderNo(sdkSocketOrder.getOrderNo());
				teaOrder.setPaymentMethod(sdkSocketOrder.getPaymentMethod());
				teaOrder.setComment(sdkSocketOrder.getComment());
				teaOrder.setDeliveryType(sdkSocketOrder.getDeliveryType());
				// Every converted order starts in state 1, and an empty source becomes
				// ZIYING_WAIMAI.
				teaOrder.setState(1);
				LogUtil2.logError("chl", "OrderSource === " + sdkSocketOrder.getOrderSource());
				if (!TextUtils.isEmpty(sdkSocketOrder.getOrderSource())) {
					teaOrder.setOrderSource(sdkSocketOrder.getOrderSource());
				} else {
					teaOrder.setOrderSource("ZIYING_WAIMAI");
				}
				teaOrder.setTaxFee(sdkSocketOrder.getTaxFee());
				teaOrder.setServiceFee(sdkSocketOrder.getServiceFee());
				teaOrder.setShippingFee(sdkSocketOrder.getShippingFee());
				teaOrder.setRestaurantAreaName(sdkSocketOrder.getRestaurantAreaName());
				teaOrder.setRestaurantTableName(sdkSocketOrder.getRestaurantTableName());
				teaOrder.setStockFlowType(sdkSocketOrder.getStockFlowType());
				teaOrder.setWarehouseUserName(sdkSocketOrder.getWarehouseUserName() == null ? "" : sdkSocketOrder.getWarehouseUserName());
				teaOrder.setWarehouseUserId(sdkSocketOrder.getWarehouseUserId());
				teaOrder.setGuiderUid(sdkSocketOrder.getGuiderUid());
				teaOrder.setDeliveryTime(sdkSocketOrder.getDeliveryTime());
				teaOrder.setUsedPoint(sdkSocketOrder.getUsedPoint());
				teaOrder.setPointToMoney(sdkSocketOrder.getPointToMoney());
				// payType is 1 only for the exact, case-sensitive method "Cash"; every other
				// method, including null, gives 2.
				if ("Cash".equals(sdkSocketOrder.getPaymentMethod())) {
					teaOrder.setPayType(1);
				} else {
					teaOrder.setPayType(2);
				}
				teaOrder.setDaySeq(sdkSocketOrder.getDaySeq());
				teaOrder.setWebOrderNo(sdkSocketOrder.getWebOrderNo());
				teaOrder.setOrderPayinfos(sdkSocketOrder.getOrderPayinfos());

				// 将内部的 sdkSocketOrderItems 转换成相应的 webOrderItems
				List<SdkSocketOrderItem> socketOrderItems = sdkSocketOrder.getSdkSocketOrderItems();
				if (ListUtil.isNotEmpty(socketOrderItems)) {
					List<ProductOrderItem> teaItems = new ArrayList<>();
					for (SdkSocketOrderItem socketOrderItem : socketOrderItems) {
						ProductOrderItem item = new ProductOrderItem();
						item.setId(socketOrderItem.getId());
						item.setProductName(socketOrderItem.getProductName());
						item.setProductBarcode(socketOrderItem.getProductBarcode());
						item.setProductUid(socketOrderItem.getProductUid());
						// The single product price fills both price and sell price, and the
						// product discount fills both discount and manual discount.
						// buildTicketItem and buildProducts therefore read the same value through
						// their manual-discount paths.
						item.setProductPrice(NumberUtil.toDecimal(socketOrderItem.getProductPrice()));
						item.setProductSellPrice(NumberUtil.toDecimal(socketOrderItem.getProductPrice()));
						item.setProductQuantity(NumberUtil.toDecimal(socketOrderItem.getProductQuantity()));
						item.setProductDiscount(NumberUtil.toDecimal(socketOrderItem.getProductDiscount()));
						item.setManualDiscount(NumberUtil.toDecimal(socketOrderItem.getProductDiscount()));
						item.setProductTotalAmount(NumberUtil.toDecimal(socketOrderItem.getProductTotalAmount()));
						item.setProductTotalProfit(NumberUtil.toDecimal(socketOrderItem.getProductTotalProfit()));
						item.setIsCustomerDiscount(socketOrderItem.getIsCustomerDiscount());
						item.setCustomerDiscount(socketOrderItem.getCustomerDiscount());
						item.setCustomerPrice(socketOrderItem.getCustomerPrice());
						item.setPromotionRuleUid(socketOrderItem.getPromotionRuleUid());
						item.setCustomerPoint(socketOrderItem.getIsCustomerPoint());
						item.setProductBuyPrice(socketOrderItem.getProductBuyPrice());
						item.setDiscountTypes(socketOrderItem.getDiscountTypes());
						item.setEshopSellPrice(socketOrderItem.getEshopsellprice());
						item.setProductEShopSellPrice(socketOrderItem.getProductEShopSellPrice());

						// 添加各个属性项
						if (ListUtil.isNotEmpty(socketOrderItem.getSdkProductAttributes())) {
							List<ItemAttribute> attributes = new ArrayList<>();
							for (SdkProductAttribute sdkProductAttribute : socketOrderItem.getSdkProductAttributes()) {
								ItemAttribute attribute = new ItemAttribute();
								attribute.setProductAttributeUid(sdkProductAttribute.getUid());
								attribute.setAttributeGroup(sdkProductAttribute.getAttributeGroup());
								attribute.setAttributeName(sdkProductAttribute.getAttributeName());
								attribute.setAttributeValue(sdkProductAttribute.getAttributeValue());
								attribute.setProductOrderItemId(item.getId());
								attributes.add(attribute);
							}
							item.setAttributes(attributes);
						}

						teaItems.add(item);
					}
					// Orders without socket items leave orderItems unset.
					teaOrder.setOrderItems(teaItems);
				}
				teaOrderList.add(teaOrder);
			}
		} else {
			teaOrderList = null;
		}
		return teaOrderList;
	}

	/**
	 * 拼接属性名称字符串
	 *
	 * @param attributes 属性列表
	 * @param comment    追加在末尾的备注
	 * @return 以逗号分隔的字符串
	 */
	public static String joinAttributeNames(List<ItemAttribute> attributes, String comment) {
		// Joins non-empty attribute names with commas and appends the comment after one more
		// comma. For example, names "a", "" and "b" with comment "c" give "a,b,c". No attributes
		// with comment "c" give "c", and neither gives an empty string.
		StringBuilder builder = new StringBuilder();
		if (ListUtil.isNotEmpty(attributes)) {
			for (int i = 0; i < attributes.size(); i++) {
				String attributeName = attributes.get(i).getAttributeName();
				if (!TextUtils.isEmpty(attributeName)) {
					if (i != attributes.size() - 1) {
						builder.append(attributeName);
						builder.append(",");
					} else {
						builder.append(attributeName);
					}
				}
			}
			if (!TextUtils.isEmpty(comment)) {
				builder.append(",");
				builder.append(comment);
			}
		} else if (!TextUtils.isEmpty(comment)) {
			builder.append(comment);
		}
		return builder.toString();
	}


	/**
	 * 打印订单标签：先打印整单标签，再按商品分类绑定的标签打印机分别打印
	 *
	 * @param ticket   小票
	 * @param teaOrder 订单
	 */
	private static void sendLabelPrintJobs(Ticket ticket, ProductOrderAndItems teaOrder) {
		// First enqueues one whole-order label template with uid 0. It then groups items by the
		// label printer uids of their categories and dispatches one template to each configured
		// label printer.
		PrintService printService = PrintService.getInstance();
		String deliveryTime = "";
		if (teaOrder.getDeliveryTime() != null) {
			deliveryTime = DateUtils.formatDefault(teaOrder.getDeliveryTime());
		}
		String orderDateTime = teaOrder.getDatetime() != null ? DateUtils.formatDefault(teaOrder.getDatetime()) : "";
		String reservationTime = teaOrder.getReservationTime() != null ? DateUtils.formatDefault(teaOrder.getReservationTime()) : "";
		printService.enqueue(new TemplateTicketPrintStrings(ticket, teaOrder.getOrderItems(), orderDateTime, teaOrder.getDaySeq(), getOrderSourceName(teaOrder.getOrderSource()),
				deliveryTime, reservationTime, teaOrder.getComment(), 0));

		Map<Long, List<ProductOrderItem>> printerMap = new HashMap<Long, List<ProductOrderItem>>();
		CateDao cateDao = CateDao.getInstance();
		for (ProductOrderItem teaItem : teaOrder.getOrderItems()) {
			// Categories are looked up by product uid. A category with no label printer uids is
			// skipped, and a uid that is not a number makes parseLong throw. An item in several
			// categories that share a printer is listed twice for it.
			List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{teaItem.getProductUid() + ""});
			if (cates.size() > 0) {
				for (SyncCate cate : cates) {
					String labelPrinterUids = cate.getLabelPrinterUids();
					if (TextUtils.isEmpty(labelPrinterUids)) {
						continue;
					}
					String[] labelPrinterUidArray = labelPrinterUids.split(",");
					for (String labelPrinterUid : labelPrinterUidArray) {
						long destUid = Long.parseLong(labelPrinterUid);
						List<ProductOrderItem> printerTicketItems = printerMap.get(destUid);
						if (printerTicketItems == null) {
							printerTicketItems = new ArrayList<>(5);
						}

						printerTicketItems.add(teaItem);
						printerMap.put(destUid, printerTicketItems);
					}
				}
			}
		}

		for (Long printerUid : printerMap.keySet()) {
			List<ProductOrderItem> printerTicketItems = printerMap.get(printerUid);
			if (printerTicketItems == null || printerTicketItems.size() == 0) {
				continue;
			}

			// Uids not found in GlobalState.labelPrinters are skipped. The first match receives
			// the template, and its uid is passed into the template as well.
			for (SdkUserLabelPrinter sdkUserLabelPrinter : GlobalState.labelPrinters) {
				long uid = sdkUserLabelPrinter.getUid();
				if (uid == printerUid) {
					printService.dispatch(new TemplateTicketPrintStrings(ticket, printerTicketItems, orderDateTime, teaOrder.getDaySeq(), getOrderSourceName(teaOrder.getOrderSource()), deliveryTime, reservationTime, teaOrder.getComment(), uid), uid);
					break;
				}
			}

		}
	}

	/**
	 * Null and 0 map to WEB_ORDER, 1 to SELF_ORDER, 2 to INSTORE_ORDER and 3 to SUBSCRIBE_ORDER;
	 * any other value also falls back to WEB_ORDER.
	 */
	private static SdkTicketDeliveryType getDeliveryTypeEnum(Integer teaDeliveryType) {
		if (teaDeliveryType == null || teaDeliveryType == 0) {
			return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
		} else if (teaDeliveryType == 1) {
			return SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
		} else if (teaDeliveryType == 2) {
			return SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
		} else if (teaDeliveryType == 3) {
			return SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
		}
		return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
	}

	/**
	 * 获取订单类型
	 *
	 * @param teaOrderSource 订单来源
	 * @param teaDeliveryType 配送方式
	 * @return 订单类型
	 */
	public static SdkTicketDeliveryType getDeliveryType(String teaOrderSource, Integer teaDeliveryType) {
		// Unlike assembleTicket, KOUBEI_WAIMAI orders map to TAKEOUT_ORDER here too, since only
		// the takeout test is applied.
		if (isTakeoutSource(teaOrderSource)) {
			return SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
		} else {
			return getDeliveryTypeEnum(teaDeliveryType);
		}
	}

	/**
	 * 扫码点餐挂单
	 *
	 * @param teaOrderList 订单
	 */
	public static void hangTableOrders(List<ProductOrderAndItems> teaOrderList) {
		// Runs only when managerCommFunction is 0. Orders in state 3 or 4 are skipped. When all
		// four SettingsStore flags are on, orders with payType 2 are skipped as well. Of the rest,
		// only delivery type 1 is hung, on the table found by area and table name, and only when
		// that table shows nothing or a web order.
		if (AppSettings.managerCommFunction == 0) {
			boolean onTableReceive = SettingsStore.isHangEnabled() && SettingsStore.isKitchenEnabled() && SettingsStore.isPayEnabled() && SettingsStore.isReceiveEnabled();
			if (ListUtil.isNotEmpty(teaOrderList)) {
				for (ProductOrderAndItems teaOrder : teaOrderList) {
					if (teaOrder.getState() == 3 || teaOrder.getState() == 4) { // 3: 订单已取消 4: 订单已完成
						continue;
					}
					// 支付方式  1:货到付款   2:在线支付
					if (!onTableReceive || teaOrder.getPayType() != 2) {
						List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>(teaOrderList.size());
						boolean hasTable = true;
						if (teaOrder.getDeliveryType() == 1) {
							// , set tables for hang receipt
							sdkRestaurantTables.clear();
							// Area names can repeat, so every area with the name is searched and
							// the first table whose name matches wins.
							List<SdkRestaurantArea> sdkRestaurantAreas = getAreasByName(teaOrder.getRestaurantAreaName());
							SdkRestaurantTable table = findTableByName(teaOrder.getRestaurantTableName(), sdkRestaurantAreas);
							if (table != null) {
								// A table in SHOW_STATE_NONE or SHOW_STATE_WEB_ORDER accepts the
								// order; a table in any other state, or no table, means nothing is
								// stored.
								int showState = table.getShowState();
								if (showState == SdkRestaurantTable.SHOW_STATE_NONE || showState == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
									sdkRestaurantTables.add(table);
								} else {
									hasTable = false;
								}
							} else {
								hasTable = false;
							}

							if (hasTable) {
								// Each product gets a fresh hang item uid before the receipt is
								// built.
								List<Product> products = buildProducts(teaOrder);
								for (Product product : products) {
									product.setHangItemUid(NumberUtil.nextUid());
								}

								HangReceipt hangReceipt = buildHangReceipt(teaOrder, sdkRestaurantTables, products);

								// save hang receipt to local database
								boolean isTableOpen = addHangReceipt(hangReceipt);

								// Printing needs both a stored receipt and payType 2. A duplicate
								// order number or a missing area makes addHangReceipt return
								// false, and nothing is printed.
								int customerPayType = teaOrder.getPayType(); // 1：货到付款; 2:在线支付
								if (isTableOpen && customerPayType == 2) {
									LogUtil2.logError("chl", " >>>>>>>>>>>>>>>>>>>> printHangReceipt ");
									// 挂单成功且为在线支付时打印挂单
									ManagerHangReceipt.printReceipt(hangReceipt, false, false);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a hang receipt with a fresh uid and sameId, the order total as its amount, flag 0,
	 * the current guider from the checkout context, and the login cashier's uid when present. The
	 * customer is rebuilt from the order's fields, the order datetime is formatted with
	 * DateUtils.formatDefault, and the delivery type is copied as it is.
	 */
	private static HangReceipt buildHangReceipt(ProductOrderAndItems teaOrder, List<SdkRestaurantTable> tables, List<Product> products) {
		String dateTimeStr = DateUtils.getNowDateTimeString();
		HangReceipt hangReceipt = new HangReceipt(
				NumberUtil.nextUid(),
				dateTimeStr,
				"",
				products,
				null,
				tables);
		// , setup hang amount
		hangReceipt.setAmount(teaOrder.getTotalAmount());
		hangReceipt.setSameId(NumberUtil.nextUid());
		hangReceipt.setSdkRestaurantTables(tables);
		hangReceipt.setSdkGuider(GlobalState.checkoutContext.sellingData.guider);
		hangReceipt.setFlag(0);
		if ((GlobalState.cashierData != null) && (GlobalState.cashierData.getLoginCashier() != null)) {
			hangReceipt.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
		}
		hangReceipt.setRemark(teaOrder.getComment());
		hangReceipt.setWebOrderNo(teaOrder.getOrderNo());

		SdkCustomer sdkCustomer = new SdkCustomer(teaOrder.getCustomerId());
		sdkCustomer.setName(teaOrder.getCustomerName());
		sdkCustomer.setAddress(teaOrder.getCustomerAddress());
		sdkCustomer.setNumber(teaOrder.getCustomerNumber());
		sdkCustomer.setTel(teaOrder.getCustomerTel());
		hangReceipt.setSdkCustomer(sdkCustomer);

		hangReceipt.setDatetime(DateUtils.formatDefault(teaOrder.getDatetime()));
		hangReceipt.setDeliverType(teaOrder.getDeliveryType());

		return hangReceipt;
	}

	/**
	 * 配送方式为 3 的订单挂单到指定桌台
	 *
	 * @param teaOrder 订单
	 * @param tables   桌台
	 */
	public static void hangOrderOnTable(ProductOrderAndItems teaOrder, List<SdkRestaurantTable> tables) {
		// Runs only when managerCommFunction is 0 and the order is not in state 3. Only delivery
		// type 3 with a non-empty table list is hung, and only the first table's state is checked;
		// tables must not be null.
		if (AppSettings.managerCommFunction == 0) {
			if (teaOrder.getState() == 3) { // 3: 订单已取消
				return;
			}
			// 支付方式  1:货到付款   2:在线支付
			if (teaOrder.getDeliveryType() == 3 && tables.size() > 0) {
				int showState = tables.get(0).getShowState();
				boolean canHang = showState == SdkRestaurantTable.SHOW_STATE_NONE || showState == SdkRestaurantTable.SHOW_STATE_WEB_ORDER;
				if (canHang) { // , save hang receipt to local database
					List<Product> products = buildProducts(teaOrder);
					for (Product product : products) {
						product.setHangItemUid(NumberUtil.nextUid());
					}

					HangReceipt hangReceipt = buildHangReceipt(teaOrder, tables, products);
					boolean isTableOpen = addHangReceipt(hangReceipt);

					// Same print rule as in hangTableOrders: the receipt must be stored and
					// payType must be 2.
					int customerPayType = teaOrder.getPayType(); // 1：货到付款; 2:在线支付
					if (isTableOpen && customerPayType == 2) {
						LogUtil2.logError("chl", " >>>>>>>>>>>>>>>>>>>> printHangReceipt ");
						// 挂单成功且为在线支付时打印挂单
						ManagerHangReceipt.printReceipt(hangReceipt, false, false);
					}
				}
			}
		}
	}

	/**
	 * Returns every cached area whose name equals the given one, in cache order. An empty name, or
	 * no cached areas, gives an empty list, never null.
	 */
	public static List<SdkRestaurantArea> getAreasByName(String teaDeliveryRestaurantAreaName) {
		List<SdkRestaurantArea> sdkRestaurantAreas = new ArrayList<>(1);
		if (!TextUtils.isEmpty(teaDeliveryRestaurantAreaName) && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
			for (SdkRestaurantArea restaurantArea : GlobalState.sdkRestaurantAreas) {
				if (teaDeliveryRestaurantAreaName.equals(restaurantArea.getName())) {
					sdkRestaurantAreas.add(restaurantArea);
				}
			}
		}
		return sdkRestaurantAreas;
	}

	/**
	 * Searches the areas in order and returns the first table whose name matches exactly. Returns
	 * null when the name is empty, no areas are given, or nothing matches.
	 */
	public static SdkRestaurantTable findTableByName(String tableName, List<SdkRestaurantArea> sdkRestaurantAreas) {
		if (!TextUtils.isEmpty(tableName) && ListUtil.isNotEmpty(sdkRestaurantAreas)) {
			for (SdkRestaurantArea restaurantArea : sdkRestaurantAreas) {
				List<SdkRestaurantTable> tables = restaurantArea.getSdkRestaurantTables();
				if (ListUtil.isNotEmpty(tables)) {
					for (SdkRestaurantTable table : tables) {
						if (tableName.equals(table.getName())) {
							return table;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 保存挂单并更新桌台状态；已有相同订单号的挂单或找不到桌台所在区域时返回 false
	 */
	private synchronized static boolean addHangReceipt(HangReceipt hangReceipt) {
		// A receipt whose web order number is already listed returns false without being stored
		// or added, so callers skip printing. The receipt's web order number must not be null.
		for (HangReceipt hr : GlobalState.hangReceipts) {
			// The duplicate check and the final add both act on GlobalState.hangReceipts under the
			// class lock, so two calls to this method for the same order cannot both pass.
			if (hangReceipt.getWebOrderNo().equals(hr.getWebOrderNo())) {
				return false;
			}
		}
		// , save hang receipt to database
		HangReceiptDao.getInstance().insert(hangReceipt);
		// , update main screen table
		List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
		// The database insert above runs even when this method later returns false for a
		// missing area. The sameId and table maps are also updated before the area check.
		int cnt = hangReceipt.getCnt();
		String datetime = hangReceipt.getDatetime();
		long sameId = hangReceipt.getSameId();
		// Table bookkeeping runs only when areas are cached. Without them the receipt is just
		// inserted and listed, and true is returned.
		if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
			// , add this hang receipt to sameIdMap
			List<HangReceipt> hangReceipts = new ArrayList<>();
			// sameIdMap gets a new one-entry list for this receipt's sameId, replacing any earlier
			// list under that key.
			hangReceipts.add(hangReceipt);
			GlobalState.sameIdMap.put(sameId, hangReceipts);
			// , add this hang receipt to tableUidMap
			if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
				// The first table is the main one. If it has no tableUidMap entry, one new list
				// holding sameId is shared by every table of the receipt. Otherwise sameId is
				// appended to the main table's existing list only, and the other tables get no
				// entry.
				SdkRestaurantTable mainTable = sdkRestaurantTables.get(0);
				List<Long> tableUidList = GlobalState.tableUidMap.get(mainTable.getUid());
				if (tableUidList == null) {
					tableUidList = new ArrayList<>();
					tableUidList.add(sameId);
					for (SdkRestaurantTable table : sdkRestaurantTables) {
						GlobalState.tableUidMap.put(table.getUid(), tableUidList);
					}
				} else {
					tableUidList.add(sameId);
				}
				// , update restaurant and table view
				// find action restaurant
				SdkRestaurantArea sdkRestaurantActionArea = null;
				for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
					if (sdkRestaurantArea.getUid() == mainTable.getRestaurantAreaUid()) {
						sdkRestaurantActionArea = sdkRestaurantArea;
						break;
					}
				}

				if (sdkRestaurantActionArea == null) {
					// can't find action restaurant
					return false;
				}

				List<SdkRestaurantTable> tables = sdkRestaurantActionArea.getSdkRestaurantTables();
				// Table display state is updated only for single-table receipts; receipts with
				// several tables leave the area's tables as they were.
				if (sdkRestaurantTables.size() == 1) {
					// , update main table state
					for (SdkRestaurantTable table : tables) {
						if (table.getUid() == mainTable.getUid()) {
							// A free table switches to the web-order state with this receipt's
							// count, amount and time, while a table already in that state
							// accumulates. For example, a table showing 2 people and 30.00 that
							// receives a receipt with 3 and 20.00 ends with 5 and 50.00. Both
							// cases take a new sameId. The service state becomes in-progress
							// whatever the show state was.
							if (table.getShowState() == SdkRestaurantTable.SHOW_STATE_NONE) {
								table.setShowState(SdkRestaurantTable.SHOW_STATE_WEB_ORDER);
								// 就餐人数
								table.setCnt(cnt);
								// 就餐金额
								table.setAmount(hangReceipt.getAmount());
								table.setDatetime(datetime);
								table.setSameId(NumberUtil.nextUid());
							} else if (table.getShowState() == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
								// 累加人数和金额
								table.setShowState(SdkRestaurantTable.SHOW_STATE_WEB_ORDER);
								table.setCnt(cnt + table.getCnt());
								table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
								table.setDatetime(datetime);
								table.setSameId(NumberUtil.nextUid());
							}
							table.setServiceState(SdkRestaurantTable.SERVICE_STATE_ING);
							break;
						}
					}
				}
			}
		}
		// , update check cashier activity's normal hang receipt
		GlobalState.hangReceipts.add(hangReceipt);
		return true;
	}

	/**
	 * 订单取消或完成时删除对应的挂单
	 *
	 * @param orderFlow  为 1 时才处理
	 * @param orderState 订单状态
	 * @param orderNo    订单号
	 */
	public static void deleteWebHangReceipt(int orderFlow, int orderState, String orderNo) {
		// Only orderFlow 1 with state 3 or 4 triggers deletion. The first listed hang receipt with
		// this order number is removed locally when managerCommFunction is 0, or through the hang
		// socket when it is 1; other values do nothing.
		if ((orderFlow == 1) && (orderState == 3 || orderState == 4)) {
			LogUtil2.logError("chl", "deleteHangeWebReceipt == " + orderNo);
			if (!TextUtils.isEmpty(orderNo)) {
				HangReceipt deleteHangReceipt = null;
				for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
					if (orderNo.equals(hangReceipt.getWebOrderNo())) {
						deleteHangReceipt = hangReceipt;
						break;
					}
				}
				if (deleteHangReceipt != null) {
					if (AppSettings.managerCommFunction == 0) {
						deleteHangReceiptLocal(deleteHangReceipt);
					} else if (AppSettings.managerCommFunction == 1) {
						deleteHangReceiptRemote(deleteHangReceipt);
					}
				}
			}
		}
	}

	/**
	 * Without cached areas, the receipt is removed through removeHangReceipts with the flag true;
	 * with areas, it goes through deleteHangReceipts. In both cases the stored rows with the same
	 * sameId are deleted afterwards.
	 */
	public static void deleteHangReceiptLocal(HangReceipt hangReceipt) {
		List<HangReceipt> hangReceipts = new ArrayList<>();
		hangReceipts.add(hangReceipt);
		if (GlobalState.sdkRestaurantAreas == null || GlobalState.sdkRestaurantAreas.size() <= 0) {
			ManagerHangReceipt.removeHangReceipts(hangReceipts, true);
		} else {
			// , delete on table
			ManagerHangReceipt.deleteHangReceipts(hangReceipts);
		}
		HangReceiptDao.getInstance().deleteBySameId(hangReceipt);
	}

	/**
	 * Sends a deletion request for this receipt's sameId over the hang socket, with kitchen
	 * printing not suppressed. Local lists and the database are not changed here.
	 */
	public static void deleteHangReceiptRemote(HangReceipt hangReceipt) {
		HangOrderDel hangOrderDel = new HangOrderDel();
		hangOrderDel.setIsNotKitchenPrint(false);
		List<Long> deleteReceiptUids = new ArrayList<>(1);
		deleteReceiptUids.add(hangReceipt.getSameId());
		hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);

		HangSocketClient.enqueue(hangOrderDel);
	}

	/**
	 * Exactly four platform sources count as takeout; null and every ZIYING_ source return false.
	 */
	public static boolean isTakeoutSource(String source) {
		return "BAIDU_WAIMAI".equals(source)
				|| "ELEME_WAIMAI".equals(source)
				|| "MEITUAN_WAIMAI".equals(source)
				|| "KOUBEI_WAIMAI".equals(source);
	}

    /**
     * 同意退款请求
     *
     * @param orderno  订单号
     * @param callback API回调
     */
    public static void agreeRefund(String orderno, ApiCallback callback) {
        // Uses the fixed request tag 11 instead of a tag from the caller; rejectRefund uses 12.
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/refundAgree");
        Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
        extraDatas.put("orderNo", orderno);
        RequestHelper.send(url, PosApplication.getInstance(), extraDatas, OrderCurrentState.class, 11, callback);
    }

	/**
	 * 拒绝退款请求
	 *
	 * @param orderno  订单号
	 * @param callback API回调
	 */
	public static void rejectRefund(String orderno, ApiCallback callback) {
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/refundReject");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("orderNo", orderno);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, OrderCurrentState.class, 12, callback);
	}

	/**
	 * 根据 webOrderNo 取消相应的销售订单
	 *
	 * @param teaOrder 订单
	 */
	public static void cancelWebTicket(ProductOrderAndItems teaOrder) {
		// Acts only on takeout orders in state 3, and only on the first stored ticket for the
		// order that is not reversed; with none, nothing is reversed or printed. The ticket is
		// reversed through the checkout context, a reversal ticket is printed with mode 6, and
		// dispatchPrintJobs with printType 6 sends the kitchen side without labels.
		if (OrderProcessHelper.isTakeoutSource(teaOrder.getOrderSource()) && teaOrder.getState().equals(3)) { // 3: 订单已取消
			List<Ticket> teaOrderTickets = TicketDao.getInstance().queryTickets("reversed=? AND webOrderNo=?", new String[]{"0", teaOrder.getOrderNo()});
			if (teaOrderTickets.size() > 0) {
				Ticket ticket = teaOrderTickets.get(0);
				List<SdkTicketItem> ticketItems = TicketItemDao.getInstance().queryItems("ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
				ticket.setReverRemark(PosApplication.getInstance().getString(R.string.customer_cancel_web_order));
				GlobalState.checkoutContext.reverseTicket(ticket, ticketItems);
				PrintService.getInstance().enqueue(new TicketPrintFormatter(ticket, ticketItems, 6, null));
				dispatchPrintJobs(teaOrder, 6);
			}
		}
	}

    /**
     * 保存订单并处理新保存的订单
     *
     * @param teaOrderAndItems   订单
     * @param teaOrderCancelList 用于接收已取消的外卖订单，可为 null
     * @return 新保存的订单列表
     */
    public synchronized static List<ProductOrderAndItems> processAutoOrders(List<ProductOrderAndItems> teaOrderAndItems, List<ProductOrderAndItems> teaOrderCancelList) {
        // Saves each order. Result 1 means newly stored, result 0 means it already existed, and
        // any other result is ignored. Existing orders go to cancelWebTicket, and existing takeout
        // orders in state 3 are added to teaOrderCancelList when one is given. Only new orders go
        // on: to WebOrderExecutor when socket orders are enabled, otherwise to receiveOrders. The
        // class lock keeps two batches from saving interleaved.
        List<ProductOrderAndItems> savedOrderList = new ArrayList<>();
        for (ProductOrderAndItems teaOrder : teaOrderAndItems) {
            int result = TakeoutOrderDao.getInstance().save(teaOrder);
            if (result == 1) { // , if successfully saved
                savedOrderList.add(teaOrder);
                // The customer lookup starts only for newly saved orders and finishes
                // asynchronously.
                appendCustomerInfoToComment(teaOrder);
            } else if (result == 0) { // , order exist
                cancelWebTicket(teaOrder); // , cancel web order
                if (OrderProcessHelper.isTakeoutSource(teaOrder.getOrderSource()) && teaOrder.getState().equals(3)) { // 3: 订单已取消
                    if (teaOrderCancelList != null) {
                        teaOrderCancelList.add(teaOrder);
                    }
                }
            }
        }
        LogUtil2.logError("chl", "OrderAutoProcessHelper autoOrderList size >>>>>>>>>> " + savedOrderList.size());
        if (SettingsStore.isSocketOrderEnabled()) {
            WebOrderExecutor.getInstance().addOrders(savedOrderList);
        } else {
            receiveOrders(savedOrderList);
        }
        return savedOrderList;
    }

    public static void appendCustomerInfoToComment(ProductOrderAndItems teaOrder) {
        // Runs only when industryIndex is 3. The lookup is asynchronous, so the comment
        // changes after this method returns.
        if (AppSettings.industryIndex != 3) {
            return;
        }
        final String customerNumber = teaOrder.getCustomerNumber();
        if (!TextUtils.isEmpty(customerNumber)) { // , search customer by number
            searchCustomerByNumber(customerNumber, 7, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    // Only the first customer whose number equals the order's is used. When that
                    // customer's name differs from the order's, the comment gets the customer name
                    // and phone, plus the delivery time when set, and the new comment is written
                    // to the stored order. Equal names leave the comment unchanged. Customer
                    // number and name must not be null for these comparisons.
                    SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                    List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                    for (SdkCustomer sdkCustomer : sdkCustomers) {
                        if (sdkCustomer.getNumber().equals(teaOrder.getCustomerNumber())) {
                            TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, teaOrder.getOrderNo());
                            if (!ticketCustomer.getSdkCustomer().getName().equals(teaOrder.getCustomerName())) {
                                String customerTel = ticketCustomer.getSdkCustomer().getTel();
                                String comment = teaOrder.getComment();
                                comment = (comment == null ? "" : comment) + " " + PosApplication.getInstance().getString(R.string.web_order_customer) + ticketCustomer.getSdkCustomer().getName() + " " + customerTel;
                                if (teaOrder.getDeliveryTime() != null) {
                                    comment += " " + PosApplication.getInstance().getString(R.string.web_order_delivery_time) + DateUtils.formatDefault(teaOrder.getDeliveryTime());
                                }
                                teaOrder.setComment(comment);
                                TakeoutOrderDao.getInstance().updateComment(teaOrder.getId(), comment);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    // A failure shows only the first server message as a short toast, and no retry
                    // is made.
                    String[] messages = apiRespondData.getMessages();
                    if (messages != null && messages.length > 0) {
                        PosApplication.getInstance().showToastShort(messages[0]);
                    }
                }
            });
        }
    }

	protected static void receiveOrders(List<ProductOrderAndItems> orderListSaved) {
		for (ProductOrderAndItems teaOrder : orderListSaved) {
			// Only orders in state 0 are confirmed. The state returned by the server is written
			// back by order number; a null result leaves the stored state unchanged, and errors
			// are only logged.
			if (teaOrder.getState() == 0) { // 0: pending receive
				// , call api to notify order received
				final String orderNo = teaOrder.getOrderNo();
				notifyOrderReceived(orderNo, null, new ApiCallback() {
					@Override
					public void success(ApiRespondData apiRespondData) {
						OrderStateResult orderState = (OrderStateResult) apiRespondData.getResult();
						if (orderState != null) {
							int state = orderState.getState();
							LogUtil2.logError("chl", "signOrderReceived state = " + state);
							// , update order in the local database
							TakeoutOrderDao.getInstance().updateStateByOrderNo(orderNo, state);
						}
					}

					@Override
					public void error(ApiRespondData apiRespondData) {
						LogUtil2.logError("chl", "received error");
					}
				});
			}
		}
	}

	/**
	 * Deletes each item's attributes before the item, then deletes the order itself; a null order
	 * does nothing.
	 */
	public static void deleteSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
		if (syncSelfServiceOrder != null) {
			String where = "orderNo=?";
			String[] whereArgs = new String[]{syncSelfServiceOrder.getOrderNo()};
			List<SyncSelfServiceOrderItem> syncSelfServiceOrderItems = SelfServiceOrderItemDao.getInstance().query(where, whereArgs);
			for (SyncSelfServiceOrderItem syncSelfServiceOrderItem : syncSelfServiceOrderItems) {
				SelfServiceOrderItemAttributeDao.getInstance().deleteByOrderItemId(syncSelfServiceOrderItem.getId());
				SelfServiceOrderItemDao.getInstance().delete(syncSelfServiceOrderItem);
			}
			SelfServiceOrderDao.getInstance().delete(syncSelfServiceOrder);
		}
	}

	/**
	 * An order with a member number fetches the customer first and is hung inside the success
	 * callback, possibly after this loop ends and in any order. An order without one is hung at
	 * once with no customer. On a request error nothing is hung, and the order stays stored.
	 */
	public static void fillSelfServiceCustomers(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
		if (ListUtil.isNotEmpty(syncSelfServiceOrders)) {
			for (final SyncSelfServiceOrder syncSelfServiceOrder : syncSelfServiceOrders) {
				if (!TextUtils.isEmpty(syncSelfServiceOrder.getCustomerNumber())) { // 会员编号
					String url = ApiUrlConfig.buildApiUrl("auth/customer/get/");
					Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
					extraDatas.put("number", syncSelfServiceOrder.getCustomerNumber());
					RequestHelper.send(url, PosApplication.getInstance(), extraDatas, null, null, new ApiCallback() {
						@Override
						public void success(ApiRespondData apiRespondData) {
							// The raw response is parsed as SdkCustomerGet; an empty body skips
							// hanging.
							String result = apiRespondData.getRaw();
							if (!TextUtils.isEmpty(result)) {
								SdkCustomerGet sdkCustomerGet = JsonUtil.getInstance().fromJson(result, SdkCustomerGet.class);
								hangSelfServiceOrder(syncSelfServiceOrder, sdkCustomerGet.getSdkCustomer());
							}
						}
						@Override
						public void error(ApiRespondData apiRespondData) {
							
						}
					});
				} else {
					hangSelfServiceOrder(syncSelfServiceOrder, null);
				}
			}
		}
	}

	/**
	 * Holds the class lock shared with buildTicket, processAutoOrders and addHangReceipt. Builds
	 * products from the stored self-service items and attributes, prices them with CartCalculator
	 * in mode 1 and ManagerHangReceipt.calcPromotionResult, then hangs them according to the
	 * table's show state. The self-service order is deleted only after it was hung or appended.
	 * When the table is not found or no branch matches its state, the order stays stored.
	 */
	private synchronized static void hangSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder, SdkCustomer sdkCustomer) {
		List<SdkRestaurantArea> sdkRestaurantAreas = getAreasByName(syncSelfServiceOrder.getRestaurantAreaName());
		SdkRestaurantTable table = findTableByName(syncSelfServiceOrder.getRestaurantTableName(), sdkRestaurantAreas);
		if (table != null) {
			List<SdkRestaurantTable> tables = new ArrayList<>();
			tables.add(table);
			String where = "orderNo=?";
			String[] whereArgs = new String[]{syncSelfServiceOrder.getOrderNo()};
			List<SyncSelfServiceOrderItem> syncSelfServiceOrderItems = SelfServiceOrderItemDao.getInstance().query(where, whereArgs);
			List<Product> products = new ArrayList<>(syncSelfServiceOrderItems.size());
			for (SyncSelfServiceOrderItem syncSelfServiceOrderItem : syncSelfServiceOrderItems) {
				// Each product's tags take both value and original value from the stored attribute
				// value.
				SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(syncSelfServiceOrderItem.getProductUid());
				Product product = new Product(sdkProduct, syncSelfServiceOrderItem.getProductQuantity());
				where = "productOrderItemId=?";
				whereArgs = new String[]{String.valueOf(syncSelfServiceOrderItem.getId())};
				List<SyncSelfServiceOrderItemAttribute> syncSelfServiceOrderItemAttributes = SelfServiceOrderItemAttributeDao.getInstance().query(where, whereArgs);
				List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>(syncSelfServiceOrderItemAttributes.size());
				for (SyncSelfServiceOrderItemAttribute syncSelfServiceOrderItemAttribute : syncSelfServiceOrderItemAttributes) {
					SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
					sdkProductAttribute.setUid(syncSelfServiceOrderItemAttribute.getProductAttributeUid());
					sdkProductAttribute.setAttributeGroup(syncSelfServiceOrderItemAttribute.getAttributeGroup());
					sdkProductAttribute.setAttributeName(syncSelfServiceOrderItemAttribute.getAttributeName());
					sdkProductAttribute.setOriginalAttributeValue(syncSelfServiceOrderItemAttribute.getAttributeValue());
					sdkProductAttribute.setAttributeValue(syncSelfServiceOrderItemAttribute.getAttributeValue());
					sdkProductAttributes.add(sdkProductAttribute);
				}
				product.setTags(sdkProductAttributes);
				products.add(product);
			}
			DiscountCalculation discountResult = CartCalculator.forMode(1).calculateDiscount(products, sdkCustomer, false);
			ManagerHangReceipt.PromotionResult promotionResult = ManagerHangReceipt.calcPromotionResult(discountResult, products);
			SalesSession salesSession = new SalesSession();
			salesSession.discountResult = discountResult;
			salesSession.resultPlus = promotionResult.getProducts();
			salesSession.amount = promotionResult.getTotalAmount();
			salesSession.loginMember = sdkCustomer;
			salesSession.remark = syncSelfServiceOrder.getComment();
			salesSession.sdkRestaurantTables = tables;
			int showState = table.getShowState();
			int people = syncSelfServiceOrder.getPeopleNum();
			// A free table or a split table always gets a new hang with the people count. A
			// single-state table gets an append to its first hang receipt when table mode is on;
			// if the table has no receipt, the order stays stored. With table mode off, a
			// single-state table also gets a new hang.
			if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
				ManagerHangReceipt.hangWithTables("0", salesSession, people, tables);
				deleteSelfServiceOrder(syncSelfServiceOrder);
			} else if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE) {
				if (SettingsStore.isTableModeEnabled()) {
					List<HangReceipt> tableHangReceipts = SelfHangOrderSync.getTableHangReceipts(table);
					if (ListUtil.isNotEmpty(tableHangReceipts)) {
						ManagerHangReceipt.appendToReceipt(tableHangReceipts.get(0), salesSession, true);
						deleteSelfServiceOrder(syncSelfServiceOrder);
					}
				} else {
					ManagerHangReceipt.hangWithTables("0", salesSession, people, tables);
					deleteSelfServiceOrder(syncSelfServiceOrder);
				}
			} else if (showState == SdkRestaurantTable.SHOW_STATE_SPLIT) {
				ManagerHangReceipt.hangWithTables("0", salesSession, people, tables);
				deleteSelfServiceOrder(syncSelfServiceOrder);
			}
		}
	}

	/**
	 * 由订单号（去掉末3位）得到小票 uid，订单号为空时生成新的 uid
	 */
	public static long getWebOrderTicketUid(String orderNo) {
		// The fallback uid is drawn first and kept only for an empty order number. Otherwise the
		// last three characters are dropped and the rest is parsed, so "123456789" gives 123456.
		// An order number of three characters or fewer, or one whose remaining part is not all
		// digits, throws.
		long orderId = NumberUtil.nextUid();
		LogUtil2.logError("chl", "getWebOrderTicketUid orderNo === " + orderNo);
		if (!TextUtils.isEmpty(orderNo)) {
			String tempStr = orderNo.substring(0, (orderNo.length() - 3));
			orderId = Long.parseLong(tempStr);
			LogUtil2.logError("chl", "getWebOrderTicketUid uid === " + orderId);
		}
		return orderId;
	}
	

	/**
	 * An empty order number sends nothing. cargoType is optional; when it is given, cargo number
	 * and weight are sent as the text "0.0".
	 */
	public static void addLogisticsByOrder(String webOrderNo, long syncOrderUid, Integer cargoType, Integer destTag, ApiCallback callback) {
		if (!TextUtils.isEmpty(webOrderNo)) {
			String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/addByProductOrder");
			Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
			extraDatas.put("webOrderNo", webOrderNo);
			extraDatas.put("logisticsOrderUid", syncOrderUid);
			if (cargoType != null) {
				// 物品类型
				extraDatas.put("cargoType", cargoType);
				extraDatas.put("cargoNum", "0.0");
				extraDatas.put("cargoWeight", "0.0");
			}

			RequestHelper.send(url, PosApplication.getInstance(), extraDatas, TakeoutDeliverOrder.class, destTag, callback);
		}
	}

	/**
	 * Ids 1 to 4 each select their own string resource; any other id, including 0, gives
	 * deliver_self.
	 */
	public static String getDeliverCompanyName(int deliverCompanyId) {
		String deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_self);
		switch (deliverCompanyId) {
			case 1:
				deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_dada);
				break;
			case 2:
				deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_fengniao);
				break;
			case 3:
				deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_kfw);
				break;
			case 4:
				deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_sf);
				break;
		}
		return deliverCompanyName;
	}

	/**
	 * Matches by substring, case-sensitive, testing the codes in order so the first match wins. A
	 * null code throws, and no match gives deliver_self.
	 */
	public static String getDeliverCompanyNameByCode(String deliverCompanyCode) {
		String deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_self);
		if (deliverCompanyCode.contains("DADA")) {
			deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_dada);
		} else if (deliverCompanyCode.contains("FengNiao")) {
			deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_fengniao);
		} else if (deliverCompanyCode.contains("KFW")) {
			deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_kfw);
		} else if (deliverCompanyCode.contains("ShunFeng")) {
			deliverCompanyName = PosApplication.getInstance().getString(R.string.deliver_sf);
		}
		return deliverCompanyName;
	}

	/**
	 * A task uid of 0 sends nothing and never calls back.
	 */
	public static void queryLogisticsDetail(long taskUid, Integer tag, ApiCallback callback) {
		if (taskUid != 0) {
			String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/queryOrderDetail");
			Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
			extraDatas.put("logisticsOrderUid", taskUid);
			RequestHelper.send(url, PosApplication.getInstance(), extraDatas, TakeoutDeliverOrderDetail.class, tag, callback);
		}
	}

	/**
	 * The response is parsed as an array of DeliverOrderCancelReason.
	 */
	public static void queryCancelReasons(Integer tag, String deliverType, ApiCallback callback) {
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/queryCancelReasons");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("platForm", deliverType);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, DeliverOrderCancelReason[].class, tag, callback);
	}

	/**
	 * Sends both the reason id and its text; no result class is given.
	 */
	public static void cancelLogisticsOrder(long taskUid, int cancelReasonId, String cancelReason, Integer tag, ApiCallback callback) {
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/cancelLogisticsOrder");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("logisticsOrderUid", taskUid);
		extraDatas.put("cancelReasonId", cancelReasonId);
		extraDatas.put("cancelReason", cancelReason);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, null, tag, callback);
	}

	public static void queryPlatformConstants(String platForm, Integer tag, ApiCallback callback) {
		String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/queryPlatformConstants");
		Map<String, Object> extraDatas = new HashMap<>(ApiUrlConfig.extras);
		extraDatas.put("platForm", platForm);
		RequestHelper.send(url, PosApplication.getInstance(), extraDatas, DeliverGoodsType.class, tag, callback);
	}

    /**
     * Decides whether an order should be split by delivery. A single entry in
     * GlobalState.deliverBeans always returns false, and only delivery types 0 and 4 can return
     * true. Without labelNames, empty, ZIYING_, MEITUAN_WAIMAI and ELEME_WAIMAI sources qualify.
     * With labelNames, each of those qualifies only when its label "0", "1" or "2" is present. Any
     * other source returns false.
     */
    public static boolean shouldSplitByDelivery(ProductOrderAndItems checkingTeaOrder) {
        if (GlobalState.deliverBeans.size() == 1) {
            //说明只有一个配送商,不需要区分
            return false;
        }

        // deliverBeans must not be null, because its size is read first.
        boolean needSplit = false;
        int deliveryType = checkingTeaOrder.getDeliveryType();
        if (deliveryType == 0 || deliveryType == 4) {
            needSplit = true;
        }
        if (!needSplit) {
            return false;
        }

        String orderSource = checkingTeaOrder.getOrderSource();
        String[] labelNames = GlobalState.labelNames;
        if (labelNames == null) {
            // A source containing ZIYING_ anywhere, not only as a prefix, counts as ZIYING, and so
            // does an empty source.
            if (TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_")
                    || "MEITUAN_WAIMAI".equals(orderSource)
                    || "ELEME_WAIMAI".equals(orderSource)) {
                needSplit = true;
            } else {
                needSplit = false;
            }
        } else {
            if (TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_")) {
                //自营
                boolean haveZiying = false;
                // Only label "0" enables ZIYING; order within labelNames does not matter, and the
                // loop stops at the first match.
                for (String labelName : labelNames) {
                    if ("0".equals(labelName)) {
                        haveZiying = true;
                        break;
                    }
                }
                needSplit = haveZiying;
            } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
                //美团
                boolean haveMeituan = false;
                for (String labelName : labelNames) {
                    if ("1".equals(labelName)) {
                        haveMeituan = true;
                        break;
                    }
                }
                needSplit = haveMeituan;
            } else if ("ELEME_WAIMAI".equals(orderSource)) {
                //饿了么
                boolean haveEleme = false;
                for (String labelName : labelNames) {
                    if ("2".equals(labelName)) {
                        haveEleme = true;
                        break;
                    }
                }
                needSplit = haveEleme;
            } else {
                needSplit = false;
            }
        }
        return needSplit;
    }
}
