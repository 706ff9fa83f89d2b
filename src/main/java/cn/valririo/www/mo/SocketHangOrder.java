/*
 * Describes a held order: its totals, payment, member and table details, the held line items and
 * the promotions expected to apply. Gson @SerializedName maps field names to JSON keys, so several
 * Java names differ from their keys. The long constructor fills the core fields, and the rest are
 * filled through setters. Apart from the discount getter, every accessor stores or returns the
 * value unchanged. The class also implements Serializable, so every object type it references must
 * be serializable too.
 */
package cn.valririo.www.mo;

import cn.valririo.www.cart.PromotionGroup;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SocketHangOrder implements HangeJobImp, Serializable {
    private static final long serialVersionUID = 4781948308667217311L;
    /**
     * Values for flag; the default 0 matches FLAG_UNSERVING, and no setter limits flag to these
     * four values.
     */
    public static final int FLAG_UNSERVING = 0;
    public static final int FLAG_SERVING = 1;
    public static final int FLAG_WAIT = 5;
    public static final int FLAG_WAKE_UP = 6;

    //For HangJob
    private Integer flag = 0; //0：待服务   1：服务中  5: 待起单  6: 唤醒

    //收银员标识
    private long cashierUid;
    //挂单时间
    private String datetime;
    //优惠金额
    private BigDecimal discount;
    private String foodType;
    //挂单明细
    private List<SocketHangOrderItem> items;
    //是否上锁
    private int locked;
    //会员使用金额
    private BigDecimal memberAmount;
    //会员所获积分
    private BigDecimal memberPoint;
    //挂单金额
    private BigDecimal netAmount;
    //挂单毛利
    private BigDecimal netProfit;
    private long number;
    private String payment;
    //是否含有退款
    private int refund;
    //是否已经冲销
    private int reversed;
    //是否已经划菜
    private int sent;
    //tabletNO
    @SerializedName("tabletNO")
    private String markNO;
    //挂单标识
    private long uid;
    //会员信息
    @SerializedName("member")
    private SdkCustomer sdkCustomer;
    //桌台信息
    @SerializedName("tableList")
    private List<SdkRestaurantTable> sdkRestaurantTables;
    //用餐数量
    @SerializedName("peoples")
    private int count;
    /**
     * Has no annotation, so Gson uses the field name CID as its key.
     */
    private String CID;
    @SerializedName("markNO")
    private long sameId;
    @SerializedName("area")
    private SdkRestaurantArea sdkRestaurantArea;
    /**
     * Starts as an empty list, and the constructor does not replace it, so objects made with new
     * have a non-null list until setExpectPromotions is given null. Gson has no no-argument
     * constructor to call here, so it creates instances without running field initializers. A
     * deserialized object missing this key therefore holds null here, and flag is null when its
     * key is absent.
     */
    private List<PromotionGroup> expectPromotions = new ArrayList<>(8);
    //服务时间
    private String servingTime;
    //版本信息
    private String edition;
    //所有支付方式信息
    private String paymentInfo;
    //备注
    private String remark;
    //引导员uid
    private Long guiderUid;
    //税费总计
    private BigDecimal taxFee;
    //服务费
    private BigDecimal serviceFee;
    //在线订单号
    private String webOrderNo;
    //显示名称
    private String showName;
    private int payFlag;

    /**
     * Copies every argument straight into its field, without checks and without copying the lists;
     * sdkRestaurantTableList becomes sdkRestaurantTables. The area, CID, promotions, edition,
     * payment info, remark, guider, tax, service fee, web order number, show name and payFlag are
     * not parameters, so they keep their defaults until their setters run.
     */
    public SocketHangOrder(long cashierUid, String datetime, BigDecimal discount, String foodType, List<SocketHangOrderItem> items, int locked, BigDecimal memberAmount, BigDecimal memberPoint,
                           BigDecimal netAmount, BigDecimal netProfit, long number, String payment, int refund, int reversed, int sent, String markNO, long uid,
                           SdkCustomer sdkCustomer, List<SdkRestaurantTable> sdkRestaurantTableList, int count, long sameId, Integer flag, String servingTime) {
        this.cashierUid = cashierUid;
        this.datetime = datetime;
        this.discount = discount;
        this.foodType = foodType;
        this.items = items;
        this.locked = locked;
        this.memberAmount = memberAmount;
        this.memberPoint = memberPoint;
        this.netAmount = netAmount;
        this.netProfit = netProfit;
        this.number = number;
        this.payment = payment;
        this.refund = refund;
        this.reversed = reversed;
        this.sent = sent;
        this.markNO = markNO;
        this.uid = uid;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTableList;
        this.count = count;
        this.sameId = sameId;
        // Overwrites the default 0 from the declaration, so passing null leaves flag null.
        this.flag = flag;
        this.servingTime = servingTime;

    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * The only getter that substitutes a value: a null discount reads as
     * NumberUtil.DEFAULT_DISCOUNT. The field itself stays null, so field-based serialization still
     * writes null.
     */
    public BigDecimal getDiscount() {
        if (discount == null) {
            return NumberUtil.DEFAULT_DISCOUNT;
        }
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getFoodType() {
        return foodType;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this order's items.
     */
    public List<SocketHangOrderItem> getItems() {
        return items;
    }

    public void setItems(List<SocketHangOrderItem> items) {
        this.items = items;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public BigDecimal getMemberAmount() {
        return memberAmount;
    }

    public void setMemberAmount(BigDecimal memberAmount) {
        this.memberAmount = memberAmount;
    }

    public BigDecimal getMemberPoint() {
        return memberPoint;
    }

    public void setMemberPoint(BigDecimal memberPoint) {
        this.memberPoint = memberPoint;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public BigDecimal getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(BigDecimal netProfit) {
        this.netProfit = netProfit;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public SdkRestaurantArea getSdkRestaurantArea() {
        return sdkRestaurantArea;
    }

    public void setSdkRestaurantArea(SdkRestaurantArea sdkRestaurantArea) {
        this.sdkRestaurantArea = sdkRestaurantArea;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    /**
     * May return null; see the flag field.
     */
    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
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

    /**
     * Returns the live list, so adding to it changes this order's expected promotions.
     */
    public List<PromotionGroup> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<PromotionGroup> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    /**
     * Tax and service fee have no null fallback, unlike getDiscount, so they read null until set.
     */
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

    /**
     * A plain int with no named constants here; it is 0 until set.
     */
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
}
