/*
 * Holds named long permission ids and models one grant row that ties a cashier to a permission,
 * with an enable flag and timestamps. SdkCashier.hasAuth scans a cashier's grants, compares each
 * grant's SdkAuth uid with a requested long id, and counts enable 1 as granted. AUTHID_DISCARD and
 * AUTHID_ACCOUNT_EXCHANGE hold the same value, so a check for either asks about the same grant.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Each grant belongs to one cashier and one permission. Whether it counts is decided by enable,
 * not by its presence in the list.
 */
public class SdkCashierAuth implements Serializable {
    /**
     * Fixed serialization version id; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = -3367716821390403931L;

    /**
     * 收银员功能使用权限码
     **/
    public static final transient long AUTHID_NONE = -1L;
    // 系统设置权限
    public static final transient long AUTHID_SYSTEM_SETTING = 222220L;

    // 业务权限
    // 打开钱箱
    public static final transient long AUTHID_OPEN_DRAWN = 1356752315528154852L;
    // 批发模式
    public static final transient long AUTHID_MODE_WHOLESALE = 1356752375023624497L;
    // 弃单
    public static final transient long AUTHID_DISCARD = 1369619075620445801L;
    // 禁止无码售卖
    public static final transient long AUTHID_FORBID_NO_CODE = 1369635735297559806L;
    // 商品售卖价格修改
    public static final transient long AUTHID_MODIFY_PRODUCT_PRICE = 1356752322002306705L;
    // 单据售卖价格修改
    public static final transient long AUTHID_MODIFY_RECEIPT_PRICE = 1356752337446494220L;
    // 最低折扣
    public static final transient long AUTHID_LOWEST_DISCOUNT = 222222L;
    // 最低价格
    public static final transient long AUTHID_LOWEST_PRICE = 222223L;
    // 商品折扣修改
    public static final transient long AUTHID_MODIFY_PRODUCT_DST = 1356752328991462543L;
    // 单据折扣修改
    public static final transient long AUTHID_MODIFY_RECEIPT_DST = 1356752344715408820L;
    // 结账
    public static final transient long AUTHID_CHECKOUT = 222221L;
    // 查看历史
    public static final transient long AUTHID_CHECK_HISTORY = 1369619075620456481L;
    // 查看交班记录
    public static final transient long AUTHID_HANDOVER_DEATIL = 1369619075620681065L;
    // 查看未提交
    public static final transient long AUTHID_CHECK_NOT_COMMIT = 1473430314500210940L;
    // 查看连锁库存
    public static final transient long AUTHID_CHECK_CHAIN_STOCK = 1369619075620859455L;
    // 无卡查询
    public static final transient long AUTHID_NO_CARD_SEARCH = 1369619075620577562L;
    // 修改客户信息
    public static final transient long AUTHID_CUSTOMER_EDIT = 1369619075620716937L;
    // 客户充值
    public static final transient long AUTHID_CUSTOMER_RECHARGE = 1376285462371437378L;
    // 禁止新增客户
    public static final transient long AUTHID_FORBID_CUSTOMER_ADD = 1369619075620716938L;
    // 退货
    public static final transient long AUTHID_PRODUCT_RETURN = 1382324675028800625L;
    // 退货直接通过
    public static final transient long AUTHID_REFUND_PASS_PRODUCT = 1369619075620298463L;
    // 交换账户
    public static final transient long AUTHID_ACCOUNT_EXCHANGE = 1369619075620445801L;
    // 审核
    public static final transient long AUTHID_AUDIT = 1369619075620180713L;
    // 进入云端
    public static final transient long AUTHID_ENTER_YUN = 1369619075620833381L;
    // 修改商品库存
    public static final transient long AUTHID_EDIT_PRODUCT_STOCK = 1369619075620503731L;
    // 重打小票
    public static final transient long AUTHID_REPRINT_RECEIPT = 1369619075620792870L;
    // 显示商品进价
    public static final transient long AUTHID_SHOW_PRODUCT_BUYPRICE = 1376879633495704861L;
    // 库存盘点
    public static final transient long AUTHID_STOCK_CHECK = 1393235705915497972L;
    // 本地更新商品
    public static final transient long AUTHID_UDPDATE_PRODUCT = 1393235727077015344L;
    // 盲交班
    public static final transient long AUTHID_BLIND_HANDOVER = 1382324675028873891L;
    // 调货申请
    public static final transient long AUTHID_FLOW_REQUEST = 1393235742745002815L;
    // 调货收货
    public static final transient long AUTHID_FLOW_IN_COMMIT = 1393235742745002816L;
    // 锁屏
    public static final transient long AUTHID_LOCK_SCREEN = 1356752382464682543L;
    // 禁止日结
    public static final transient long AUTHID_FORBID_DAILY_STATEMENT = 1356752338915953766L;
    // 禁止作废
    public static final transient long AUTHID_FORBID_DISCARD = 1401955886445701772L;
    // 删除小票
    public static final transient long AUTHID_DEL_RECEIPT = 1377242648924369935L;
    // 删除挂单
    public static final transient long AUTHID_DEL_HANGE_RECEIPT = 1383290484018525230L;
    // 禁止商品赠送
    public static final transient long AUTHID_FORBID_PRODUCT_GIFT = 1473430314500210927L;
    // 编辑流水价格
    public static final transient long AUTHID_EDIT_FLOW_PRICE = 1350603183915852799L;
    
    // 调入
    public static final transient long AUTHID_FLOW_IN = 1356752396878970742L;
    // 调出
    public static final transient long AUTHID_FLOW_OUT = 1369620170904171735L;

    // 卡转储值
    public static final transient long AUTHID_CARD2CA_RECHARGE = 1546936744130384099L;
    /**
     * Static fields such as this one and every AUTHID_ constant belong to the class, so they are
     * never part of a serialized grant, whether or not they are marked transient.
     */
    public static final transient long AUTHID_NEGATIVE_REVERSE = 1546936769524765052L;


    private long uid;
    /**
     * Points back to the owning cashier, whose grant list may point here in turn. Java
     * serialization keeps such cycles intact by writing each object once.
     */
    private SdkCashier sdkCashier;
    /**
     * Must be non-null for any grant placed in a cashier's list, since SdkCashier.hasAuth reads
     * its uid without a null check.
     */
    private SdkAuth sdkAuth;
    /**
     * Only 1 counts as granted in SdkCashier.hasAuth. A value of 0, or any other value, denies the
     * permission even though the row exists.
     */
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;

    /**
     * Sets only uid, leaving cashier and permission null and enable 0, which hasAuth treats as not
     * granted. Set sdkAuth before adding such a grant to a cashier's list.
     */
    public SdkCashierAuth(long uid) {
        this.uid = uid;
    }

    /**
     * Stores the given cashier and permission references as passed, without adding this grant to
     * the cashier's list.
     */
    public SdkCashierAuth(long uid, SdkCashier sdkCashier, SdkAuth sdkAuth, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkAuth = sdkAuth;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public SdkAuth getSdkAuth() {
        return sdkAuth;
    }

    public void setSdkAuth(SdkAuth sdkAuth) {
        this.sdkAuth = sdkAuth;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
