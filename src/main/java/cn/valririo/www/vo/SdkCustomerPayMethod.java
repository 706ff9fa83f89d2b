/*
 * Describes one customer payment method as a serializable value: a numeric code, a name and
 * settings such as enable state, surcharge, sort order and client-display flag. A large table of
 * constants lists the known code values, the enable states and fixed names. The is* predicates
 * classify an instance by testing its code for exact equality against small groups of those
 * constants, while isGeneralOpenPay and needSwipingCard look at the name instead. isOnlinePay
 * combines both, checking a code list first and then falling back to the name prefix. Equality and
 * hashing use only uid and code, and deepCopy builds a new instance through the setters.
 */
package cn.valririo.www.vo;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 消费者支付方式。
 */
public class SdkCustomerPayMethod implements Serializable {
    /**
     * Fixed so that instances serialized by one build can still be read by another; changing it
     * makes previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5061645778121981750L;

    /**
     * Matched with String.startsWith, so the match is case-sensitive and the text must sit at the
     * very start of name; the same text appearing later in a name does not count.
     */
    public static final String PREFIX_VALRIRIO_OPENPAY = "pospalopenpay";

    /**
     * The *_POS_SCAN_CLIENT name constants below end with a dot followed by this text.
     */
    public static final String SUFFIX_VALRIRIO_POS_SCAN_CLIENT = "posscanclient";

    public static final String SUFFIX_VALRIRIO_CLIENT_SCAN_POS = "clientscanpos";

    /**
     * Values for the enable field. A new instance has enable 0, which is ENABLE_DIS, until
     * setEnable is called. The values are plain ints, so nothing in this class stops a value
     * outside 0 to 5 from being stored.
     */
    public static final int ENABLE_DIS = 0;

    public static final int ENABLE_EN = 1;

    public static final int ENABLE_DEL = 2;

    public static final int ENABLE_HIDE = 3;

    public static final int ENABLE_NOT_PAY = 4;

    public static final int ENABLE_CONFIG_HIDE = 5;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_CASH = 1;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_CUSTOMER = 2;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_UNION = 3;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_PASS_PRODUCT = 4;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_ESHOP_CASH = 6;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_ESHOP_CUSTOMER = 7;

    /**
     * 消费者支付方式iD
     */
    public static final int CODE_ESHOP_ALIPAY = 8;

    /**
     * 消费者支付方式id,积分兑换商品
     */
    public static final int CODE_POINT_EX_PRODUCT = 9;

    /**
     * 消费者支付方式id,积分兑换金额
     */
    public static final int CODE_POINT_EX_MONEY = 10;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_ALIPAY = 11;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_JDPAY = 12;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_WXPAY = 13;

    /**
     * 消费者支付方式id,微信扫码支付
     */
    public static final int CODE_WXPAY_SCAN = 14;

    /**
     * 消费者支付方式id,支付宝扫码支付
     */
    public static final int CODE_ALIPAY_SCAN = 15;

    /**
     * 消费者支付方式id,京东扫码支付
     */
    public static final int CODE_JDPAY_SCAN = 16;

    /**
     * 消费者支付方式id,微信
     */
    public static final int CODE_ESHOP_WEIXIN = 17;


    /**
     * 消费者支付方式id
     */
    public static final int CODE_SHOPPING_CARD = 19;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_KOOLPOS = 20;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_ALLINPAY = 23;

    /**
     * 消费者支付方式id
     */
    public static final int CODE_UMP_YL_SCAN = 59;

    /**
     * 微信支付
     */
    public static final int CODE_ALLINPAY_WX = 51;

    /**
     * 微信支付
     */
    public static final int CODE_UMP_WX = 55;

    /**
     * 微信支付
     */
    public static final int CODE_SXF_WX = 60;


    /**
     * 扫码支付
     */
    public static final int CODE_UMP_SCAN = -10001;

    /**
     * 支付宝支付
     */
    public static final int CODE_ALLINPAY_ALI = 50;

    /**
     * 支付宝支付
     */
    public static final int CODE_UMP_ALI = 56;

    /**
     * 支付宝支付
     */
    public static final int CODE_SXF_ALI = 61;


    /**
     * 银行卡支付
     */
    public static final int CODE_ALLINPAY_BANK = 49;

    /**
     * 银行卡支付
     */
    public static final int CODE_UMP_BANK = 57;

    /**
     * One of the four codes that isAllinPayScan accepts, together with CODE_ALLINPAY_WX,
     * CODE_ALLINPAY_ALI and CODE_ALLINPAY_ALP.
     */
    public static final int CODE_ALLINPAY_BD = 52;

    public static final int CODE_ALLINPAY_ALP = 53;

    /**
     * 预付款
     */
    public static final int CODE_PREPAY = 54;

    /**
     * 预付卡支付
     */
    public static final int CODE_PREPAID_CARD = 48;

    /**
     * 微信支付宝的组合支付
     */
    public static final int CODE_INNER_COMBINE_ALIPAY_WXPAY = -999999999;

    /**
     * 站位
     */
    public static final int CODE_INNER_NULL = -999999998;

    /**
     * 扫码支付
     */
    public static final int CODE_ALLINPAY_SCAN = -10007;

    public static final int CODE_XMSMK = -327;

    /**
     * 支付宝刷脸支付
     */
    public static final int CODE_ALIPAY_BRUSH_FACE = -10000;

    /**
     * 支付宝刷脸支付
     */
    public static final int CODE_MSF_ALIPAY_BRUSH_FACE = -325;

    /**
     * 支付宝刷脸支付
     */
    public static final int CODE_KX_ALIPAY_BRUSH_FACE = -326;

    /**
     * 支付宝刷脸支付
     */
    public static final int CODE_HZF_ALIPAY_BRUSH_FACE = -305;

    /**
     * 网络订单
     */
    public static final int CODE_NET_ORDER = -20000;

    /**
     * 外卖订单
     */
    public static final int CODE_TAKEOUT_ORDER = -20001;

    /**
     * 银联卡支付
     */
    public static final int CODE_UNION_CARD = -240;

    /**
     * 银联条码支付
     */
    public static final int CODE_UNION_BARCODE = -239;

    /**
     * 银联条码支付（本地）
     */
    public static final int CODE_UNION_BARCODE_LOCAL = -30003;

    /**
     * 银联微信支付
     */
    public static final int CODE_UNION_WX = -238;


    /**
     * 银联支付宝支付
     */
    public static final int CODE_UNION_ALI = -237;

    /**
     * 世界付支付
     */
    public static final int CODE_WORLD_PAY = -256;

    /**
     * 百度支付
     */
    public static final int CODE_BAIDU = 41;

    /**
     * 美团支付
     */
    public static final int CODE_MEITUAN = 39;

    /**
     * 饿了么支付
     */
    public static final int CODE_ELEME = 40;

    /**
     * 旺POS银行卡支付
     */
    public static final int CODE_WANGPOS_BANK = 42;

    /**
     * 旺POS微信支付
     */
    public static final int CODE_WANGPOS_WX = 44;

    /**
     * 民生-支付宝
     */
    public static final int CODE_MINSHENG_ALIPAY = 46;

    /**
     * 民生-微信支付
     */
    public static final int CODE_MINSHENG_WX = 47;

    /**
     * 民生-银行卡
     */
    public static final int CODE_MINSHENG_BANK = 45;

    /**
     * 旺POS支付宝支付
     */
    public static final int CODE_WANGPOS_ALIPAY = 43;

    /**
     * 微信扫码支付
     */
    public static final int CODE_LKL_WX = -106;

    /**
     * 支付宝扫码支付
     */
    public static final int CODE_LKL_ALI = -105;

    /**
     * 银联扫码支付
     */
    public static final int CODE_LKL_UNION = -107;

    /**
     * 扫码支付
     */
    public static final int CODE_LKL_SCAN = -110;

    /**
     * 刷卡支付
     */
    public static final int CODE_LKL_CARD = -111;

    /**
     * 刷卡消费
     */
    public static final int CODE_VELLEREL_CONSUME = -114;

    /**
     * 扫码消费
     */
    public static final int CODE_VELLEREL_SCAN_CONSUME = -115;

    /**
     * 扫码消费，微信
     */
    public static final int CODE_VELLEREL_SCAN_CSB_CONSUME_WECHAT = -116;

    /**
     * 扫码消费，支付宝
     */
    public static final int CODE_VELLEREL_SCAN_CSB_CONSUME_ALIPAY = -117;

    /**
     * 扫码消费，银联
     */
    public static final int CODE_VELLEREL_SCAN_CSB_CONSUME_UNIONPAY = -118;

    /**
     * 扫码收款
     */
    public static final int CODE_LKL_CSB_PAY = -166;

    /**
     * 扫码收款
     */
    public static final int CODE_LKL_BSC_PAY = -167;

    /**
     * 扫码支付
     */
    public static final int CODE_LKL_BSC = -10003;

    /**
     * 银行卡支付
     */
    public static final int CODE_LKL_BANK = -104;

    public static final int CODE_TYRO = -205;

    /**
     * 银行卡支付
     */
    public static final int CODE_HUIFU_BANK = -190;

    /**
     * 本地支付方式
     */
    public static final int CODE_HUIFU_LOCAL = -30001;

    /**
     * 扫码支付 支付宝
     */
    public static final int CODE_HUIFU_SCAN_ALIPAY = -192;

    /**
     * 扫码支付 微信
     */
    public static final int CODE_HUIFU_SCAN_WXPAY = -191;

    /**
     * 扫码支付 银联
     */
    public static final int CODE_HUIFU_SCAN_UNION = -189;

    /**
     * 随行付扫码支付
     */
    public static final int CODE_SXF_SCAN = -10002;

    /**
     * 随行付银行卡支付
     */
    public static final int CODE_SXF_BANK = 62;

    /**
     * 随行付扫码支付
     */
    public static final int CODE_SXF_BANK_SCAN = 63;

    /**
     * OCBC扫码支付
     */
    public static final int CODE_OCBC_SCAN = -10006;

    /**
     * OCBC刷卡支付
     */
    public static final int CODE_OCBC_SALE = -10005;


    /**
     * OCBC刷卡支付之Visa
     */
    public static final int CODE_OCBC_VISA = -147;

    /**
     * OCBC刷卡支付之MasterCard
     */
    public static final int CODE_OCBC_MASTERCARD = -148;

    /**
     * OCBC刷卡支付之American Express
     */
    public static final int CODE_OCBC_AMERICAN_EXPERSS = -149;

    /**
     * OCBC刷卡支付之JCB
     */
    public static final int CODE_OCBC_JCB = -150;

    /**
     * OCBC刷卡支付之Diners
     */
    public static final int CODE_OCBC_DINERS = -151;

    /**
     * OCBC刷卡支付之银联
     */
    public static final int CODE_OCBC_UNIONPAY = -152;

    /**
     * OCBC刷卡支付之EZ-Link
     */
    public static final int CODE_OCBC_EZ_LINK = -153;

    /**
     * OCBC刷卡支付之NETS FlashPay
     */
    public static final int CODE_OCBC_NETS_FLASHPAY = 58;


    /**
     * 富友银行卡支付
     */
    public static final int CODE_FUIOU_BANK = -80;

    /**
     * 富友本地支付方式
     */
    public static final int CODE_FUIOU_LOCAL = -30002;

    /**
     * 富友银联扫码支付
     */
    public static final int CODE_FUIOU_UNION = -204;

    /**
     * 富友支付宝扫码支付
     */
    public static final int CODE_FUIOU_ALI = -202;

    /**
     * 富友微信扫码支付
     */
    public static final int CODE_FUIOU_WX = -203;

    /**
     * 富友BestPay扫码支付
     */
    public static final int CODE_FUIOU_BESTPAY = -219;

    /**
     * iBox微信支付
     */
    public static final int CODE_IBOX_WX = -50;

    /**
     * iBox支付宝支付
     */
    public static final int CODE_IBOX_ALI = -51;

    /**
     * 口碑支付
     */
    public static final int CODE_KOUBEI = -193;

    /**
     * 虚拟挂单支付方式标识
     */
    public static final int CODE_HANGING = -600;

    /**
     * ICBC条码枪
     */
    public static final int CODE_ICBC_BARCODE = -312;
    /**
     * ICBC刷卡枪
     */
    public static final int CODE_ICBC_CARD = -313;
    /**
     * 商米刷卡支付
     */
    public static final int CODE_SUNMI_CARD = -178;

    /**
     * 商米扫码支付
     */
    public static final int CODE_SUNMI_SCAN = -177;

    /**
     * 商米刷脸支付
     */
    public static final int CODE_SUNMI_FACE = -309;

    /**
     * 微信支付宝
     */
    public static final int CODE_WX_ALIPAY = -10004;

    public static final int CODE_POS_CAN_CLIENT_WEIXIN = 78;

    public static final int CODE_POS_CAN_CLIENT_ALIPAY = 79;

    public static final int CODE_CLIENT_CAN_POS_WEIXIN = 80;

    public static final int CODE_CLIENT_CAN_POS_ALIPAY = 81;

    public static final int CODE_CLIENT_CAN_POS_YINGLIANG = 84;

    /**
     * 默认排序号
     */
    public static final int DEFAULT_ORDER_NUMBER = 100;

    /**
     * 支付宝
     */
    public static final String NAME_ALIPAY_CN = "支付宝";

    /**
     * 微信
     */
    public static final String NAME_WXPAY_CN = "微信";

    /**
     * 京东钱包
     */
    public static final String NAME_JDPAY_CN = "京东钱包";


    /**
     * 支付宝
     */
    public static final String NAME_ALIPAY = "alipayInStore";

    /**
     * 微信
     */
    public static final String NAME_WXPAY = "wxpayInStore";

    /**
     * 京东钱包
     */
    public static final String NAME_JDPAY = "jdpayInStore";

    /**
     * 支付宝
     */
    public static final String NAME_ALIPAY_SCAN = "clientScanAliPay";

    /**
     * POS扫码支付，京东钱包
     */
    public static final String NAME_POS_SCAN_JD = "posScanJdPay";

    /**
     * 微信
     */
    public static final String NAME_WXPAY_SCAN = "clientScanWxPay";

    /**
     * 京东钱包
     */
    public static final String NAME_JDPAY_SCAN = "clientScanJdPay";

    /**
     * POS扫码，支付宝
     */
    public static final String ALIPAY_POS_SCAN_CLIENT = "支付宝.posscanclient";


    /**
     * Has the same shape as ALIPAY_POS_SCAN_CLIENT: a Chinese name, a dot, then the posscanclient
     * suffix.
     */
    public static final String WXPAY_POS_SCAN_CLIENT = "微信.posscanclient";

    public static final String UNION_POS_SCAN_CLIENT = "银联支付.posscanclient";

    public static final String UNION_SCAN_POS_SCAN_CLIENT = "银联扫码.posscanclient";


    public static final String NAME_XMSMK = "厦门市民卡";

    public static final String NAME_ALIPAY_BRUSH_FACE = "支付宝刷脸";

    public static final String NAME_WEIXIN_BRUSH_FACE = "微信刷脸";

    /**
     * These open-pay names all start with PREFIX_VALRIRIO_OPENPAY. So isGeneralOpenPay and
     * isOnlinePay return true for them, whatever their code.
     */
    public static final String NAME_HONGZHIFU = "pospalopenpay_hongzhifu.智付支付宝刷脸.facepay";

    public static final String NAME_MASHANGFU = "pospalopenpay_mashang.当面付刷脸.facepay";

    public static final String NAME_KUXIANGFU = "pospalopenpay_lfwin.刷脸付.facepay";

    public static final String NAME_LIANTUONEW = "pospalopenpay_liantuonew.小精灵微信.posscanclient";


    public static final String NAME_AFTER_PAY = "AfterPay";

    public static final String CUSTOMER_BALANCE_PAY = "储值卡";

    /**
     * 主键
     */
    private long uid;

    /**
     * 支付方式id
     */
    private Integer code;

    /**
     * 支付方式名称
     */
    private String name;

    /**
     * 启用状态，取值见 ENABLE_* 常量
     */
    private int enable;

    private String datetime;

    /**
     * 显示名称的资源 id
     */
    private int displayNameId;

    /**
     * 接口名称
     */
    private String apiName;

    /**
     * Boxed, so it is null when no value was set; a caller that unboxes it must check for null
     * first.
     */
    private Integer useForRecharge;

    /**
     * 附加费
     */
    private BigDecimal surcharge;

    /**
     * 是否在客显展示，默认为1
     */
    private int showInClient = 1;

    /**
     * New instances sort with DEFAULT_ORDER_NUMBER, which is 100, until setOrderNum gives them
     * another place.
     */
    private int orderNum = DEFAULT_ORDER_NUMBER;

    private int isOem = 0;

    private boolean subScreenCls;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(int displayNameId) {
        this.displayNameId = displayNameId;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public Integer getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(Integer useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getIsOem() {
        return isOem;
    }

    public void setIsOem(int isOem) {
        this.isOem = isOem;
    }

    public boolean isSubScreenCls() {
        return subScreenCls;
    }

    public void setSubScreenCls(boolean subScreenCls) {
        this.subScreenCls = subScreenCls;
    }

    /**
     * Looks only at name. It returns true when name starts with PREFIX_VALRIRIO_OPENPAY and false
     * for a null name. Code plays no part, so this check never throws on a null code.
     */
    public boolean isGeneralOpenPay() {
        if (name != null) {
            return name.startsWith(PREFIX_VALRIRIO_OPENPAY);
        }

        return false;
    }

    /**
     * Tests code for exact equality with four constants: 51, 50, 52 and 53. Code is an Integer and
     * each comparison unboxes it. So code must be set before this or any of the other code checks
     * below is called, or a NullPointerException is thrown.
     */
    public boolean isAllinPayScan() {
        return code == CODE_ALLINPAY_WX || code == CODE_ALLINPAY_ALI || code == CODE_ALLINPAY_BD || code == CODE_ALLINPAY_ALP;
    }

    /**
     * True only for codes 55, 56 and 59.
     */
    public boolean isUmpPayScan() {
        return code == CODE_UMP_WX || code == CODE_UMP_ALI || code == CODE_UMP_YL_SCAN;
    }

    /**
     * True only for codes 60, 61 and 63.
     */
    public boolean isSxfPayScan() {
        return code == CODE_SXF_WX || code == CODE_SXF_ALI || code == CODE_SXF_BANK_SCAN;
    }

    /**
     * True only for codes -106, -105 and -107.
     */
    public boolean isLklPayScan() {
        return code == CODE_LKL_WX || code == CODE_LKL_ALI || code == CODE_LKL_UNION;
    }

    /**
     * True for the six card-brand codes -147 through -152, and for 58 (NETS FlashPay).
     */
    public boolean isOCBCSale() {
        return code == CODE_OCBC_VISA || code == CODE_OCBC_MASTERCARD || code == CODE_OCBC_AMERICAN_EXPERSS
                || code == CODE_OCBC_JCB || code == CODE_OCBC_DINERS || code == CODE_OCBC_UNIONPAY
                || code == CODE_OCBC_NETS_FLASHPAY;
    }

    /**
     * Tests the general CODE_ALIPAY (11) and CODE_WXPAY (13) values. An instance with either code
     * is therefore reported as an OCBC scan and is also counted by isOnlinePay.
     */
    public boolean isOCBCScan() {
        return code == CODE_ALIPAY || code == CODE_WXPAY;
    }

    /**
     * True only for codes -191, -192 and -189.
     */
    public boolean isHuiFuPayScan() {
        return code == CODE_HUIFU_SCAN_WXPAY || code == CODE_HUIFU_SCAN_ALIPAY || code == CODE_HUIFU_SCAN_UNION;
    }

    /**
     * True only for codes -203, -202, -204 and -219.
     */
    public boolean isFuiouScan() {
        return code == CODE_FUIOU_WX
                || code == CODE_FUIOU_ALI
                || code == CODE_FUIOU_UNION
                || code == CODE_FUIOU_BESTPAY;
    }

    /**
     * Only CODE_UNION_BARCODE (-239) matches.
     */
    public boolean isUnionScan() {
        return code == CODE_UNION_BARCODE;
    }

    /**
     * The answer comes entirely from NumberUtil.hasValue applied to surcharge; both branches just
     * pass that result on.
     */
    public boolean hasSurcharge() {
        if (NumberUtil.hasValue(surcharge)) {
            return true;
        }
        return false;
    }

    /**
     * Decided by name alone. It returns true when name contains the text 银联预付卡 anywhere, and false
     * when name is null. Each call also passes the current name to LogUtil2.logError before the
     * check.
     */
    public boolean needSwipingCard() {
        LogUtil2.logError("chl", "name >>>>>>>>>> " + name);

        if (name != null) {
            return name.contains("银联预付卡");
        }

        return false;
    }

    /**
     * Two instances are equal when they are of exactly the same class and share both uid and code;
     * two null codes count as equal. Name, enable and every other field are ignored. A subclass
     * instance is never equal to a base instance, because getClass is compared rather than using
     * instanceof.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkCustomerPayMethod that = (SdkCustomerPayMethod) o;

        if (uid != that.uid) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;

        return true;
    }

    /**
     * Uses the same two fields as equals, so equal objects always hash alike. The long uid is
     * folded into an int by XORing its high and low halves, then combined with the code's hash.
     * For uid 1 and code 11: (int)(1 ^ 0) = 1, then 31 * 1 + 11 = 42. A null code contributes 0.
     */
    @Override
    public int hashCode() {
        int result = (int) (uid ^ (uid >>> 32));
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    /**
     * The code list is checked first and unboxes code, so a null code throws before the name-based
     * isGeneralOpenPay fallback is reached. With code set, the result is true for any of the nine
     * listed codes. Failing those, it is true for any name starting with the open-pay prefix. For
     * example, code 11 returns true at the first test.
     */
    public boolean isOnlinePay() {
        return code == CODE_ALIPAY
                || code == CODE_WXPAY
                || code == CODE_ALIPAY_SCAN
                || code == CODE_ALIPAY_BRUSH_FACE
                || code == CODE_WXPAY_SCAN
                || code == CODE_JDPAY
                || code == CODE_JDPAY_SCAN
                || code == CODE_WX_ALIPAY
                || code == CODE_INNER_COMBINE_ALIPAY_WXPAY
                || isGeneralOpenPay();
    }

    /**
     * Returns name unchanged, so the text shown for an instance is its name, which may be null.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Builds a new instance and fills it through the setters from this one's fields. The String,
     * Integer and BigDecimal fields are immutable, so sharing those references means a later
     * setter call on one object never changes the other. Because uid and code are copied, the copy
     * equals the source and has the same hash code.
     */
    public SdkCustomerPayMethod deepCopy() {
        SdkCustomerPayMethod option = new SdkCustomerPayMethod();
        option.setCode(code);
        option.setApiName(apiName);
        option.setDisplayNameId(displayNameId);
        option.setEnable(enable);
        option.setName(name);
        option.setDatetime(datetime);
        option.setUid(uid);
        option.setUseForRecharge(useForRecharge);
        option.setSurcharge(surcharge);
        option.setShowInClient(showInClient);
        option.setOrderNum(orderNum);
        option.setSubScreenCls(subScreenCls);

        return option;
    }
}
