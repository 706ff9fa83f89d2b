/*
 * Represents a held order with its products, table list, customer, amounts, fees, promotions and
 * order-source details, and is Serializable. Instances sort by markNO and then by datetime. They
 * compare equal by table set when tables are present and by uid otherwise. They can be copied with
 * or without their products. deepClone builds on deepCloneWithoutProducts and only adds
 * per-product copies through Product.deepCopy, so a field added here must be copied in
 * deepCloneWithoutProducts for both copies to carry it.
 */
package cn.valririo.www.mo;

import cn.valririo.www.cart.PromotionGroup;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HangReceipt implements Serializable, Comparable<HangReceipt> {

    private static final long serialVersionUID = 6959360102096654111L;

    /**
     * getFlag turns a null flag into 0, so a receipt whose flag was never set never reads as this
     * value.
     */
    public static final int FLAG_PAY_COMPLETED = 10;
    /**
     * 暂存单uid
     */
    private long uid;

    /**
     * 开单时的时间
     */
    private String datetime;

    /**
     * 桌号（identifier，该终端的具体的取号时候的编号）
     */
    private String markNO = "0";

    /**
     * 商品条目
     */
    private List<Product> products;

    /**
     * 条目统计
     */
    private int cnt = 0;

    /**
     * 暂存单总金额（最后一次更新时候的）
     */
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * 上次合并之前的id
     */
    private long sameId;

    /**
     * 条目选中状态
     */
    private int status;

    /**
     * 订单状态
     * 10：已付款
     */
    private Integer flag = 0;

    /**
     * 餐台信息
     */
    private List<SdkRestaurantTable> sdkRestaurantTables;

    /**
     * 餐台uids
     */
    private String tableUids;

    /**
     * SdkCustomer
     */
    private SdkCustomer sdkCustomer;

    /**
     * 服务时间
     */
    private String servingTime;

    /**
     * 收银员uid
     */
    private long cashierUid;

    /**
     * 备注
     */
    private String remark;

    /**
     * 商户id
     */
    private String CID;

    /**
     * 来源标识
     */
    private String edition;

    /**
     * 期待的促销活动信息
     */
    private List<PromotionGroup> expectPromotions = new ArrayList<>(8);

    private SdkGuider sdkGuider;

    /**
     * No default, unlike amount, so it is null until set; copies carry the same value.
     */
    private BigDecimal taxFee;

    /**
     * Also null until set, and handled the same way as taxFee in copies.
     */
    private BigDecimal serviceFee;

    /**
     * Null until set; there is no zero default as amount has.
     */
    private BigDecimal customerRewardPoint;

    //配送方式
    private int deliverType;

    //外卖单号
    private String webOrderNo;

    //展单备注
    private String showName;

    //支付标识
    private int payFlag;

    //外卖平台摘单时的支付信息
    private String paymentInfo;

    //数据来自预定单数据uid
    private long appointmentUid;

    //扫码点餐订单号
    private String selfOrderNo;

    //扫码点餐数据 原始订单条目uid集合
    private List<Long> selfOrderUids;

    //营销折扣信息
    private CustomerPromotionInfo customerPromotionInfo;

    //折扣力度
    private BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;

    /**
     * @param uid           uid
     * @param datetime      时间
     * @param markNO        标识
     * @param products      商品条目
     * @param sdkCustomer   顾客信息
     * @param restaurantTable 餐台
     */
    public HangReceipt(long uid, String datetime, String markNO, List<Product> products, SdkCustomer sdkCustomer, List<SdkRestaurantTable> restaurantTable) {
        // cnt, amount, flag, discount and expectPromotions keep their field defaults here. The
        // products list and table list are stored by reference, not copied.
        this.uid = uid;
        this.datetime = datetime;
        this.markNO = markNO;
        this.products = products;
        this.sdkCustomer = sdkCustomer;
        setSdkRestaurantTables(restaurantTable);
    }

    /**
     * Leaves products, datetime and the table list null, so datetime must be set before compareTo
     * and products before deepClone.
     */
    public HangReceipt() {

    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getMarkNO() {
        return markNO;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public String getTableUids() {
        return tableUids;
    }

    public void setTableUids(String tableUids) {
        this.tableUids = tableUids;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    @Override
    public int compareTo(HangReceipt hangReceipt) {
        // Compares as strings, not numbers: markNO "10" sorts before "9". Only when the marks are
        // equal does datetime decide. Both receipts need non-null markNO and datetime.
        int index = this.markNO.compareTo(hangReceipt.markNO);
        return index == 0 ? this.datetime.compareTo(hangReceipt.datetime) : index;
    }

    /**
     * Copies header fields only, and products stay null on the copy. Promotions, guider, fees and
     * discount are shared with the source. sdkCustomer, tableUids, customerRewardPoint,
     * selfOrderNo, selfOrderUids and customerPromotionInfo are shared with the source too.
     */
    public HangReceipt deepCloneWithoutProducts() {
        HangReceipt newHangReceipt = new HangReceipt();
        newHangReceipt.setUid(uid);
        newHangReceipt.setDatetime(datetime);
        newHangReceipt.setMarkNO(markNO);
        // Each table is cloned separately. A table that throws CloneNotSupportedException is
        // logged and left out, so the copy can hold fewer tables than the source. When the source
        // list is null, the copy keeps null rather than an empty list.
        List<SdkRestaurantTable> newSdkRestaurantTables = new ArrayList<>();
        if (sdkRestaurantTables != null) {
            for (SdkRestaurantTable table : sdkRestaurantTables) {
                try {
                    newSdkRestaurantTables.add((SdkRestaurantTable) table.clone());
                } catch (CloneNotSupportedException e) {
                    LogUtil2.logException(e);
                }
            }
            newHangReceipt.setSdkRestaurantTables(newSdkRestaurantTables);
        }
        newHangReceipt.setCnt(cnt);
        // Adding zero gives a BigDecimal equal to amount. amount must be non-null here, which
        // holds unless setAmount(null) was called.
        newHangReceipt.setAmount(amount.add(BigDecimal.ZERO));
        newHangReceipt.setSameId(sameId);
        newHangReceipt.setStatus(status);
        // Copies the raw field, so a null flag stays null on the copy and still reads as 0 through
        // getFlag.
        newHangReceipt.setFlag(flag);
        newHangReceipt.setServingTime(servingTime);
        newHangReceipt.setCashierUid(cashierUid);
        newHangReceipt.setRemark(remark);
        newHangReceipt.setCID(CID);
        newHangReceipt.setEdition(edition);
        newHangReceipt.setExpectPromotions(expectPromotions);
        newHangReceipt.setSdkGuider(sdkGuider);
        newHangReceipt.setTaxFee(taxFee);
        newHangReceipt.setServiceFee(serviceFee);
        newHangReceipt.setWebOrderNo(webOrderNo);
        newHangReceipt.setShowName(showName);
        newHangReceipt.setPayFlag(payFlag);
        newHangReceipt.setPaymentInfo(paymentInfo);
        newHangReceipt.setAppointmentUid(appointmentUid);
        newHangReceipt.setDeliverType(deliverType);
        newHangReceipt.setDiscount(discount);
        newHangReceipt.setSdkCustomer(sdkCustomer);
        newHangReceipt.setTableUids(tableUids);
        newHangReceipt.setCustomerRewardPoint(customerRewardPoint);
        newHangReceipt.setSelfOrderNo(selfOrderNo);
        newHangReceipt.setSelfOrderUids(selfOrderUids);
        newHangReceipt.setCustomerPromotionInfo(customerPromotionInfo);
        return newHangReceipt;
    }

    /**
     * products must be non-null. Each item is copied through Product.deepCopy in list order into a
     * new list, so adding or removing items on the copy leaves the source list as it was.
     */
    public HangReceipt deepClone() {
        HangReceipt newHangReceipt = deepCloneWithoutProducts();
        List<Product> newProducts = new ArrayList<>(products.size());
        for (Product product : products) {
            newProducts.add(product.deepCopy());
        }
        newHangReceipt.setProducts(newProducts);
        return newHangReceipt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getFlag() {
        // A null flag, which setFlag or deserialization can produce, reads as 0, the same as the
        // field default.
        if (flag == null) {
            return 0;
        }
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public List<PromotionGroup> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<PromotionGroup> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public String getSelfOrderNo() {
        return selfOrderNo;
    }

    public void setSelfOrderNo(String selfOrderNo) {
        this.selfOrderNo = selfOrderNo;
    }

    public List<Long> getSelfOrderUids() {
        return selfOrderUids;
    }

    public void setSelfOrderUids(List<Long> selfOrderUids) {
        this.selfOrderUids = selfOrderUids;
    }

    public CustomerPromotionInfo getCustomerPromotionInfo() {
        return customerPromotionInfo;
    }

    public void setCustomerPromotionInfo(CustomerPromotionInfo customerPromotionInfo) {
        this.customerPromotionInfo = customerPromotionInfo;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Two receipts that both have tables are equal when each table list contains all of the
     * other's, whatever their uids. Order and repeats are ignored, so [t1, t2] equals [t2, t1,
     * t1]. Only when neither side has tables does uid decide.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HangReceipt that = (HangReceipt) o;
        // XOR is true when exactly one side has a non-empty table list, and such a pair is never
        // equal.
        if (ListUtil.isNotEmpty(sdkRestaurantTables) ^ ListUtil.isNotEmpty(that.sdkRestaurantTables)) {
            return false;
        }
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
            // Membership is tested in both directions with the tables' own equals, so the two
            // lists must cover the same set of tables.
            return sdkRestaurantTables.containsAll(that.sdkRestaurantTables) && that.sdkRestaurantTables.containsAll(sdkRestaurantTables);
        }
        return uid == that.uid;
    }
}
