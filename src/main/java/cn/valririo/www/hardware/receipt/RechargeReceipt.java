package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.config2.ResourceIds.StringIds;
import cn.valririo.www.database.PromotionCouponTable;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkShoppingCard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 储值单排版
 */

public class RechargeReceipt extends PrintFormatter {

    /**
     * Only assigned in buildLines, so calling the public buildRechargeHeader before buildLines
     * throws a NullPointerException here and on printer.
     */
    private ReceiptFormatter printHelper;

    private ChargeRule chargeRule;// 充值规则
    private String payType;
    private List<SdkGuider> sdkGuiders;
    private List<SdkShoppingCard> sdkShoppingCards;
    /**
     * Values other than 0 and 1 print no title and no amount line, and get the refund labels for
     * the balance after.
     */
    private int rechargeType = 0;//0充值，1退款
    /*相关信息*/
    private CashierData cashierData;
    private SdkCustomer customer;
    private BigDecimal beforeMoney;
    private BigDecimal rechargeMoney;
    private BigDecimal giftMoney;
    private SdkCashier sdkCashier;

    /**
     * Each call rebuilds every line, so the number and time change on every print.
     */
    @Override
    public List toPrintStrings(PrinterDriver driver) {
        return buildLines(driver);
    }

    /**
     * The cashier is read from the current login when the receipt is built, not when it is
     * printed; getLoginCashier() must not be null.
     */
    public RechargeReceipt(CashierData cashierData, SdkCustomer customer,
                           BigDecimal beforeMoney, BigDecimal rechargeMoney, BigDecimal giftMoney) {
        this.cashierData = cashierData;
        this.customer = customer;
        this.beforeMoney = beforeMoney;
        this.rechargeMoney = rechargeMoney;
        this.giftMoney = giftMoney;
        this.sdkCashier = cashierData.getLoginCashier().deepCopy();
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public ArrayList<String> buildRechargeHeader() {
        ArrayList<String> list = new ArrayList<>();
        // A negative amount takes precedence over rechargeType and always prints the
        // balance-return title.
        if (rechargeMoney.compareTo(BigDecimal.ZERO) < 0) {//余额退回
            list.addAll(printHelper.centerTextDashed(getResourceString(StringIds.customer_balance_return)));
        } else if (rechargeType == 0) {
            list.addAll(printHelper.centerTextDashed(getResourceString(StringIds.customer_recharge)));
        } else if (rechargeType == 1) {
            list.addAll(printHelper.centerTextDashed(getResourceString(StringIds.customer_refund_str)));
        }

        String jobNumber = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        list.add(getResourceString(StringIds.cashier_str) + jobNumber + printer.lineSeparator);
        StringBuilder sb = new StringBuilder(32);
        if (ListUtil.isNullOrEmpty(sdkGuiders)) {
            // An empty or null guider list prints the null placeholder on both sides of the slash.
            sb.append(getResourceString(StringIds.null_str) + "/" + getResourceString(StringIds.null_str));
        } else {
            for (SdkGuider sdkGuider : sdkGuiders) {
                sb.append(sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
                sb.append(", ");
            }
            // Drops the trailing ", " after the last guider, e.g. "A/1, B/2, " becomes "A/1, B/2".
            sb.delete(sb.length() - 2, sb.length());
        }
        list.add(getResourceString(StringIds.guider) + ": " + sb + printer.lineSeparator);
        // The receipt number is the current millisecond string, so two prints of the same receipt
        // get different numbers.
        list.add(getResourceString(StringIds.num_str) + DateUtils.getNowMillisString() + printer.lineSeparator);
        list.add(getResourceString(StringIds.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.lineSeparator);
        list.add(printHelper.solidLine());
        return list;
    }

    private ArrayList<String> buildRechargeBody() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResourceString(StringIds.car_num_str) + customer.getNumber() + printer.lineSeparator);
        if (rechargeType == 1) {
            list.add(getResourceString(StringIds.before_refund_money_str)
                    + beforeMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);
        } else {
            list.add(getResourceString(StringIds.before_money_str)
                    + beforeMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);
        }
        // A negative amount prints only this line, with its sign; the gift, balance-after and
        // shopping card lines are skipped.
        if (rechargeMoney.compareTo(BigDecimal.ZERO) < 0) {//余额退回
            list.add(getResourceString(StringIds.customer_balance_return_amount)
                    + rechargeMoney.setScale(2, RoundingMode.HALF_UP) + "(" + payType + ")" + printer.lineSeparator);
        } else {
            if (rechargeType == 0) {
                list.add(getResourceString(StringIds.recharge_money_str)
                        + rechargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);
            } else if (rechargeType == 1) {
                list.add(getResourceString(StringIds.refund_money_str)
                        + rechargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);
            }
            // The gift amount is hidden only for gift type 4; with no rule it is always shown.
            if (chargeRule == null || chargeRule.getGiftType().intValue() != 4) {
                list.add(getResourceString(StringIds.gift_money_str)
                        + giftMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);
            }
            LogUtil2.printLong("chargeRule = " + chargeRule);
            LogUtil2.printLong("sdkShoppingCards = " + sdkShoppingCards);
            // Balance after = customer money + recharge (charge type 0) + gift (gift type 0 or 4).
            // With no rule both are added. Example: money 100, recharge 50, gift 10, charge type
            // 0, gift type 1 prints 150.
            BigDecimal afterChargeMoney = customer.getMoney();
            if (chargeRule != null) {
                // Charge type 0 goes to the general balance; any other type names the shopping
                // card rule, and the amount is not added to the balance.
                if (chargeRule.getChargeType() == 0) {
                    afterChargeMoney = afterChargeMoney.add(rechargeMoney);
                    list.add(getResourceString(StringIds.recharge_money_to) + "[" + getResourceString(StringIds.recharge_gen) + "]" + printer.lineSeparator);
                } else {
                    list.add(getResourceString(StringIds.recharge_money_to) + "[" + chargeRule.getChargeShoppingCardRuleName() + "]" + printer.lineSeparator);
                }
                if (chargeRule.getGiftType() == 0) {
                    afterChargeMoney = afterChargeMoney.add(giftMoney);
                    list.add(getResourceString(StringIds.gift_money_to) + "[" + getResourceString(StringIds.recharge_gen) + "]" + printer.lineSeparator);
                } else if (chargeRule.getGiftType() == 1) {
                    list.add(getResourceString(StringIds.gift_money_to) + "[" + chargeRule.getGiftShoppingCardRuleName() + "]" + printer.lineSeparator);
                } else if (chargeRule.getGiftType() == 2) {
                    list.add(getResourceString(StringIds.customer_rewrad) + NumberUtil.formatNumber(chargeRule.getGiftPoint()) + getResourceString(StringIds.customer_point) + printer.lineSeparator);
                } else if (chargeRule.getGiftType() == 3) {
                    StringBuilder cons = new StringBuilder(32);
                    cons.append("uid=?");
                    String[] args = new String[]{chargeRule.getGiftCouponUid() + ""};

                    // Looks up the coupon by uid; if none is found the line prints without a
                    // coupon name.
                    List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCoupons(cons.toString(), args);
                    if (coupons != null && coupons.size() > 0) {
                        list.add(getResourceString(StringIds.customer_rewrad) + getResourceString(StringIds.customer_coupons) + "[" + coupons.get(0).getName() + "]" + printer.lineSeparator);
                    } else {
                        list.add(getResourceString(StringIds.customer_rewrad) + getResourceString(StringIds.customer_coupons) + printer.lineSeparator);
                    }
                } else if (chargeRule.getGiftType() == 4) {
                    afterChargeMoney = afterChargeMoney.add(giftMoney);
                    list.add(getResourceString(StringIds.customer_rewrad) + getResourceString(StringIds.customer_packs) + printer.lineSeparator);
                }
            } else {
                afterChargeMoney = afterChargeMoney.add(rechargeMoney).add(giftMoney);
            }

            // Any type other than 0 uses the refund labels here.
            if (rechargeType == 0) {
                list.add(getResourceString(StringIds.after_money_str)
                        + afterChargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);//充值后余额
                list.add(getResourceString(StringIds.recharge_type_str) + payType + printer.lineSeparator);//充值方式
            } else {
                list.add(getResourceString(StringIds.after_refund_money_str)
                        + afterChargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.lineSeparator);
                list.add(getResourceString(StringIds.refund_type_str) + payType + printer.lineSeparator);
            }
            list.add(printHelper.solidLine());

            // Only reached on the non-negative path. The heading and closing line print even if
            // every card is skipped below.
            if (sdkShoppingCards != null && sdkShoppingCards.size() > 0) {
                list.add(getResourceString(StringIds.have_shopping_cards) + printer.lineSeparator);//拥有的储值卡
                for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
                    String expDate = sdkShoppingCard.getExpireDateTime();
                    final String nowDate = DateUtils.getNowDateTimeString();
                    // Disabled, empty or expired cards are skipped. Expiry is compared as text
                    // with the current time string, so both must share a format whose text order
                    // matches time order.
                    if (sdkShoppingCard.getEnable() != 1
                            || sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0
                            || (!StringUtils.isBlank(expDate) && expDate.compareTo(nowDate) < 0)) {
                        continue;
                    }
                    // A card with no enabled rule for its uid is skipped; the first match supplies
                    // the name.
                    List<SyncShoppingCardRule> rules = ShoppingCardRuleDao.getInstance().query(
                            "uid=? AND enable=1", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    if (rules.size() <= 0) {
                        continue;
                    }
                    // Falls back to the purchase time, then keeps the first 10 characters, the
                    // date part.
                    String startDate = sdkShoppingCard.getStartUseDateTime();
                    if (StringUtils.isBlank(startDate)) {
                        startDate = sdkShoppingCard.getPurchaseDateTime();
                    }
                    if (!StringUtils.isBlank(startDate) && startDate.length() > 10) {
                        startDate = startDate.substring(0, 10);
                    }
                    // A blank expiry prints as unlimited.
                    if (StringUtils.isBlank(expDate)) {
                        expDate = getResourceString(StringIds.exp_unlimited);
                    } else {
                        if (expDate.length() > 10) {
                            expDate = expDate.substring(0, 10);
                        }
                    }
                    // The balance prints unscaled, unlike the two-decimal amounts above.
                    list.add(rules.get(0).getName() + "  " + getResourceString(StringIds.balance_str) + sdkShoppingCard.getBalance() + printer.lineSeparator);
                    list.add(getResourceString(StringIds.validity_date) + startDate + " -- " + expDate + printer.lineSeparator);
                }
                list.add(printHelper.solidLine());
            }
        }
        return list;
    }

    /**
     * 构造最终拼接好的done列表，用于使打印机打印
     */
    public synchronized ArrayList<String> buildLines(PrinterDriver printer) {
        this.printer = printer;
        this.printHelper = new ReceiptFormatter(printer);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printHelper.buildCompanyHeader());
        list.addAll(buildRechargeHeader());
        list.addAll(buildRechargeBody());
        if (KeyboardUtil.isSimpleMode()) {
            list.addAll(printHelper.buildFooter(false));
        } else {
            list.addAll(printHelper.buildFooter(true));
        }
        return list;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setChargeRule(ChargeRule chargeRule) {
        this.chargeRule = chargeRule;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

}
