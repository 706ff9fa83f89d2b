/*
 * Carries a kitchen order as a print job. It holds the account and pos id, number name, order sn
 * and type, payments, meal notice mode, time, order state, kitchen item lines, cashier and
 * customer text, edition, mark number, remarks, reservation time and web order number. Rather than
 * laying out lines for a printer, toPrintStrings serializes the whole object to one JSON string
 * through JsonUtil, so every field the JSON mapper includes becomes the printed payload. The full
 * constructor fills the core fields and the inherited uid. orderId, markNo, remarks,
 * reservationTime and webOrderNo keep their defaults until their setters are called.
 */
package cn.valririo.www.mo;

import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KitchenOrder extends PrintJob implements Serializable {
    private static final long serialVersionUID = -1325430642536918249L;

    /**
     * orderState takes these codes or the item-level negative codes below. The plain states are
     * small values from -1 to 4, and the item-level ones lie from -164131 to -164135, so the two
     * sets cannot collide.
     */
    public static final int ORDER_STATE_NORMAL = 0;
    public static final int ORDER_STATE_MDF = 1;
    public static final int ORDER_STATE_DEL = -1;
    public static final int ORDER_STATE_QUICK = 2;
    public static final int ORDER_STATE_CHANGE_TABLE = 4;

    //条目菜品删除
    public static final int ORDER_STATE_DEL_BY_ITEM = -164131;
    //条目菜品退单
    public static final int ORDER_STATE_DEL_ITEM = -164132;
    //条目退单
    public static final int ORDER_STATE_RETURN_ITEM = -164133;
    //反结账
    public static final int ORDER_STATE_REVERSE = -164134;
    //外卖订单取消
    public static final int ORDER_STATE_REVERSE_WEB = -164135;

    /**
     * These are candidate values for edition. The constructor and setter accept any string, so
     * nothing limits edition to these two.
     */
    public static final String EDITION_ANDROID = "android_phone";
    public static final String EDITION_IOS = "iphone_pos_enterprise";

    /**
     * 认证账号
     */
    private String account;

    /**
     * 认证密码  临时密码
     */
    private transient String password;

    /**
     * pos id
     */
    private String CID;

    /**
     * 桌号。登记的顾客姓名，取餐号
     */
    private String numberName;

    /**
     * Not set by either constructor, so it is 0 until setOrderId is called.
     */
    private int orderId;

    private String orderSn;

    /**
     * 订单类型
     */
    private String orderType;

    /**
     * 支付方式
     */
    private List<SdkTicketPayment> payMethods;

    /**
     * 叫菜方式
     */
    private int mealnotice;

    /**
     * 日期时间字符串
     */
    private String datetime;

    /**
     * 订单状态
     */
    private int orderState;

    /**
     * 条目集合
     */
    private List<SdkKitchenProductItem> productItems;

    /**
     * 营业员姓名
     */
    private String cashierName;

    /**
     * 会员信息
     */
    private String customerInfo;

    private String edition;

    /**
     * 单号
     */
    private long markNo;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 预计就餐时间
     */
    private String reservationTime;

    /**
     * Left null by both constructors; only setWebOrderNo fills it.
     */
    private String webOrderNo;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * password is transient, so after Java deserialization this returns null until it is set
     * again.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public List<SdkTicketPayment> getPayMethods() {
        return payMethods;
    }

    public void setPayMethods(List<SdkTicketPayment> payMethods) {
        this.payMethods = payMethods;
    }

    public int getMealnotice() {
        return mealnotice;
    }

    public void setMealnotice(int mealnotice) {
        this.mealnotice = mealnotice;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public List<SdkKitchenProductItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    public long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * 初始化用
     *
     * @param account
     * @param orderSn
     * @param uid
     * @param numberName
     * @param payMethods
     * @param orderType
     * @param mealnotice
     * @param datetime
     * @param orderState
     * @param productItems
     * @param cashierName
     * @param customerInfo
     * @param edition
     * @param CID
     */
    public KitchenOrder(String account, String orderSn, long uid, String numberName, List<SdkTicketPayment> payMethods, String orderType, int mealnotice, String datetime, int orderState, List<SdkKitchenProductItem> productItems, String cashierName, String customerInfo, String edition, String CID) {
        // uid is not declared in this class; it is the inherited field from PrintJob, set here
        // along with the order fields.
        this.account = account;
        this.orderSn = orderSn;
        this.uid = uid;
        this.numberName = numberName;
        this.payMethods = payMethods;
        this.orderType = orderType;
        this.mealnotice = mealnotice;
        this.datetime = datetime;
        this.orderState = orderState;
        this.productItems = productItems;
        this.cashierName = cashierName;
        this.customerInfo = customerInfo;
        this.edition = edition;
        this.CID = CID;
    }

    public KitchenOrder() {
    }

    /**
     * The printer driver is not used, so the output is the same for any printer: a one-element
     * list holding this object's JSON, presized to 1.
     */
    @Override
    public List<String> toPrintStrings(PrinterDriver driver) {
        List<String> list = new ArrayList<>(1);
        list.add(JsonUtil.getInstance().toJson(this));
        return list;
    }
}
