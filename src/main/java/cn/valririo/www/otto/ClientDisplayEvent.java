/*
 * Mutable holder for one client-display update: an int type code from the TYPE_ constants, plus
 * optional payloads for grouped products, payment data, customer, QR-code data and a total amount.
 * Each setter stores the given reference unchanged and each getter returns it, so fields stay null
 * until set and any list passed in is shared with the caller. Nothing ties the type to which
 * payloads are filled, or checks that it is one of the listed codes.
 */
package cn.valririo.www.otto;

import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.otto.data.CDQrCodeData;

import java.math.BigDecimal;
import java.util.List;

/**
 * 客显事件
 */
public class ClientDisplayEvent {
    /**
     * Result codes are a separate value set from the TYPE_ codes, and no field in this class holds
     * them.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_SYSTEM_VERSION_LOW = -1;

    public static final int TYPE_SALE = 0;
    public static final int TYPE_CUSTOMER = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_CLEAR = 4;
    /**
     * 二维码支付成功
     */
    public static final int TYPE_QRCODE_PAY_SUCCESS = 5;
    /**
     * 二维码支付失败
     */
    public static final int TYPE_QRCODE_PAY_FAIL = 6;
    /**
     * 列表商品图片
     */
    public static final int TYPE_PRODUCT_IMG = 7;
    /**
     * 显示支付二维码
     */
    public static final int TYPE_QRCODE_SHOW = 8;
    /**
     * 结算数据
     */
    public static final int TYPE_CHECKOUT = 9;
    /**
     * 清除二维码
     */
    public static final int TYPE_QRCODE_CLEAR = 10;
    /**
     * 显示优惠券
     */
    public static final int TYPE_COUPON_VIEW_SHOW = 11;
    /**
     * 显示彩票
     */
    public static final int TYPE_COUPON_LOTTERY = 12;
    /**
     * Type codes run from 0 to 14 with no gaps; a new code that reused a value could not be told
     * apart in the int type field.
     */
    public static final int TYPE_WX_CUSTOMER_QRCODE_SHOW = 13;
    public static final int TYPE_WX_CUSTOMER_QRCODE_CLEAR = 14;

    private int type;
    private List<CDGroupProduct> cdGroupProducts;
    private CDPaymentData payData;
    private CDCustomer CDCustomer;
    private CDQrCodeData CDQrCodeData;
    private BigDecimal totalAmount;

    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    /**
     * Leaves type at 0, which equals TYPE_SALE, until setType is called.
     */
    public ClientDisplayEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CDGroupProduct> getCdGroupProducts() {
        return cdGroupProducts;
    }

    public void setCdGroupProducts(List<CDGroupProduct> cdGroupProducts) {
        this.cdGroupProducts = cdGroupProducts;
    }

    /**
     * Reads the payData field, the same one that setPayData writes.
     */
    public CDPaymentData getPaymentData() {
        return payData;
    }

    public void setPayData(CDPaymentData payData) {
        this.payData = payData;
    }

    public CDCustomer getCDCustomer() {
        return CDCustomer;
    }

    public void setCDCustomer(CDCustomer CDCustomer) {
        this.CDCustomer = CDCustomer;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public CDQrCodeData getCDQrCodeData() {
        return CDQrCodeData;
    }

    public void setCDQrCodeData(CDQrCodeData CDQrCodeData) {
        this.CDQrCodeData = CDQrCodeData;
    }
}
