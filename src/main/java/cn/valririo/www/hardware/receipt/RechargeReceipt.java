/*
 * Builds the printable lines of a stored-value receipt for a customer top-up, a refund
 * (rechargeType 1) or a balance return (negative rechargeMoney). The constructor fixes the
 * amounts, customer and cashier, and setters supply the charge rule, pay type, guiders and
 * shopping cards, all before printing. toPrintStrings hands off to buildLines, which binds the
 * printer and a fresh ReceiptFormatter. It then joins the company header, the recharge header, the
 * body and the footer in that order. The body reads chargeRule to decide where the recharge and
 * gift went and which of them count toward the balance shown afterwards.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.config2.R;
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
     * Recreated by every buildLines call; the header and body builders read it, so they work only
     * after buildLines has set it.
     */
    private ReceiptFormatter printHelper;

    private ChargeRule chargeRule;// 充值规则
    private String payType;
    private List<SdkGuider> sdkGuiders;
    private List<SdkShoppingCard> sdkShoppingCards;
    /**
     * Picks the wording only: 0 prints recharge labels and 1 prints refund labels. A negative
     * rechargeMoney overrides both in the header title and in the body.
     */
    private int rechargeType = 0;//0充值，1退款
    /*相关信息*/
    private CashierData cashierData;
    private SdkCustomer customer;
    /**
     * beforeMoney is only printed. The after-balance is derived from customer.getMoney() instead.
     */
    private BigDecimal beforeMoney;
    private BigDecimal rechargeMoney;
    private BigDecimal giftMoney;
    private SdkCashier sdkCashier;

    /**
     * Returns the same lines as buildLines, typed as a raw List.
     */
    @Override
    public List toPrintStrings(PrinterDriver driver) {
        return buildLines(driver);
    }

    public RechargeReceipt(CashierData cashierData, SdkCustomer customer,
                           BigDecimal beforeMoney, BigDecimal rechargeMoney, BigDecimal giftMoney) {
        this.cashierData = cashierData;
        this.customer = customer;
        this.beforeMoney = beforeMoney;
        this.rechargeMoney = rechargeMoney;
        this.giftMoney = giftMoney;
        // The cashier is fixed here, when the receipt is built, so the header names whoever was
        // logged in then.
        this.sdkCashier = cashierData.getLoginCashier().deepCopy();
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    /**
     * Requires buildLines to have set printer and printHelper first. Otherwise printHelper is
     * still null here.
     */
    public ArrayList<String> buildRechargeHeader() {
        ArrayList<String> list = new ArrayList<>();
        // A negative amount is tested before rechargeType, so a balance return gets its own title
        // whatever the type. A rechargeType other than 0 or 1 gets no title at all.
        if (rechargeMoney.compareTo(BigDecimal.ZERO) < 0) {//余额退回
            list.addAll(printHelper.centerTextDashed(getResourceString(R.string.customer_balance_return)));
        } else if (rechargeType == 0) {
            list.addAll(printHelper.centerTextDashed(getResourceString(R.string.customer_recharge)));
        } else if (rechargeType == 1) {
            list.addAll(printHelper.centerTextDashed(getResourceString(R.string.customer_refund_str)));
        }

        String jobNumber = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        list.add(getResourceString(R.string.cashier_str) + jobNumber + printer.newlineStr);
        StringBuilder sb = new StringBuilder(32);
        // A null or empty guider list prints the null text on both sides of the slash. Otherwise
        // each guider prints as name/jobNumber, joined with ", ".
        if (ListUtil.isNullOrEmpty(sdkGuiders)) {
            sb.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            for (SdkGuider sdkGuider : sdkGuiders) {
                sb.append(sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
                sb.append(", ");
            }
            // Drops the trailing ", " left after the last guider, so A/01 and B/02 print as "A/01,
            // B/02".
            sb.delete(sb.length() - 2, sb.length());
        }
        list.add(getResourceString(R.string.guider) + ": " + sb + printer.newlineStr);
        // The receipt number and the time are both taken from the current clock at build time, not
        // stored on the object.
        list.add(getResourceString(R.string.num_str) + DateUtils.getNowMillisString() + printer.newlineStr);
        list.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        list.add(printHelper.solidLine());
        return list;
    }

    private ArrayList<String> buildRechargeBody() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResourceString(R.string.car_num_str) + customer.getNumber() + printer.newlineStr);
        if (rechargeType == 1) {
            list.add(getResourceString(R.string.before_refund_money_str)
                    + beforeMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
        } else {
            list.add(getResourceString(R.string.before_money_str)
                    + beforeMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
        }
        // A balance return prints only the card number, the before-amount and the returned amount
        // with the pay type in parentheses. The gift, destination, after-balance and card sections
        // are all skipped.
        if (rechargeMoney.compareTo(BigDecimal.ZERO) < 0) {//余额退回
            list.add(getResourceString(R.string.customer_balance_return_amount)
                    + rechargeMoney.setScale(2, RoundingMode.HALF_UP) + "(" + payType + ")" + printer.newlineStr);
        } else {
            if (rechargeType == 0) {
                list.add(getResourceString(R.string.recharge_money_str)
                        + rechargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
            } else if (rechargeType == 1) {
                list.add(getResourceString(R.string.refund_money_str)
                        + rechargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
            }
            // The gift amount line is hidden only when a rule exists and its gift type is 4. In
            // that case a packs line appears further down instead.
            if (chargeRule == null || chargeRule.getGiftType().intValue() != 4) {
                list.add(getResourceString(R.string.gift_money_str)
                        + giftMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
            }
            LogUtil2.printLong("chargeRule = " + chargeRule);
            LogUtil2.printLong("sdkShoppingCards = " + sdkShoppingCards);
            // The after-balance starts from the customer's current money and adds only the sums
            // credited to the general balance. For example, with money 100, recharge 50, gift 10,
            // chargeType 0 and giftType 1 it prints 150, because the gift goes to a card. With no
            // rule it prints 160.
            BigDecimal afterChargeMoney = customer.getMoney();
            if (chargeRule != null) {
                // chargeType 0 credits the recharge to the general balance. Any other value names
                // the shopping card rule that received it, and that sum is left out of the
                // after-balance.
                if (chargeRule.getChargeType() == 0) {
                    afterChargeMoney = afterChargeMoney.add(rechargeMoney);
                    list.add(getResourceString(R.string.recharge_money_to) + "[" + getResourceString(R.string.recharge_gen) + "]" + printer.newlineStr);
                } else {
                    list.add(getResourceString(R.string.recharge_money_to) + "[" + chargeRule.getChargeShoppingCardRuleName() + "]" + printer.newlineStr);
                }
                if (chargeRule.getGiftType() == 0) {
                    afterChargeMoney = afterChargeMoney.add(giftMoney);
                    list.add(getResourceString(R.string.gift_money_to) + "[" + getResourceString(R.string.recharge_gen) + "]" + printer.newlineStr);
                } else if (chargeRule.getGiftType() == 1) {
                    list.add(getResourceString(R.string.gift_money_to) + "[" + chargeRule.getGiftShoppingCardRuleName() + "]" + printer.newlineStr);
                } else if (chargeRule.getGiftType() == 2) {
                    // Points gifts are printed as a count and never change the money balance.
                    list.add(getResourceString(R.string.customer_rewrad) + NumberUtil.formatNumber(chargeRule.getGiftPoint()) + getResourceString(R.string.customer_point) + printer.newlineStr);
                } else if (chargeRule.getGiftType() == 3) {
                    // Looks up the gift coupon by uid and prints the first match's name. With no
                    // match, the line is printed without a name.
                    StringBuilder cons = new StringBuilder(32);
                    cons.append("uid=?");
                    String[] args = new String[]{chargeRule.getGiftCouponUid() + ""};

                    List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCoupons(cons.toString(), args);
                    if (coupons != null && coupons.size() > 0) {
                        list.add(getResourceString(R.string.customer_rewrad) + getResourceString(R.string.customer_coupons) + "[" + coupons.get(0).getName() + "]" + printer.newlineStr);
                    } else {
                        list.add(getResourceString(R.string.customer_rewrad) + getResourceString(R.string.customer_coupons) + printer.newlineStr);
                    }
                } else if (chargeRule.getGiftType() == 4) {
                    afterChargeMoney = afterChargeMoney.add(giftMoney);
                    list.add(getResourceString(R.string.customer_rewrad) + getResourceString(R.string.customer_packs) + printer.newlineStr);
                }
            } else {
                afterChargeMoney = afterChargeMoney.add(rechargeMoney).add(giftMoney);
            }

            // Any rechargeType other than 0 takes the refund labels here.
            if (rechargeType == 0) {
                list.add(getResourceString(R.string.after_money_str)
                        + afterChargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);//充值后余额
                list.add(getResourceString(R.string.recharge_type_str) + payType + printer.newlineStr);//充值方式
            } else {
                list.add(getResourceString(R.string.after_refund_money_str)
                        + afterChargeMoney.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
                list.add(getResourceString(R.string.refund_type_str) + payType + printer.newlineStr);
            }
            list.add(printHelper.solidLine());

            // The card section header and its closing line are printed whenever the list is
            // non-empty, even if every card is then skipped.
            if (sdkShoppingCards != null && sdkShoppingCards.size() > 0) {
                list.add(getResourceString(R.string.have_shopping_cards) + printer.newlineStr);//拥有的储值卡
                for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
                    String expDate = sdkShoppingCard.getExpireDateTime();
                    final String nowDate = DateUtils.getNowDateTimeString();
                    // A card is skipped if it is not enabled, has a balance of zero or less, or
                    // has an expiry earlier than now. The expiry check is a plain string
                    // comparison, so it only orders correctly when both strings share the same
                    // date-time format.
                    if (sdkShoppingCard.getEnable() != 1
                            || sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0
                            || (!StringUtils.isBlank(expDate) && expDate.compareTo(nowDate) < 0)) {
                        continue;
                    }
                    // A card whose rule uid has no enabled rule is left out. The first rule found
                    // supplies the card's display name.
                    List<SyncShoppingCardRule> rules = ShoppingCardRuleDao.getInstance().query(
                            "uid=? AND enable=1", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    if (rules.size() <= 0) {
                        continue;
                    }
                    // Falls back to the purchase time when no start-of-use time is set. Both dates
                    // are cut to their first 10 characters, the date part.
                    String startDate = sdkShoppingCard.getStartUseDateTime();
                    if (StringUtils.isBlank(startDate)) {
                        startDate = sdkShoppingCard.getPurchaseDateTime();
                    }
                    if (!StringUtils.isBlank(startDate) && startDate.length() > 10) {
                        startDate = startDate.substring(0, 10);
                    }
                    if (StringUtils.isBlank(expDate)) {
                        expDate = getResourceString(R.string.exp_unlimited);
                    } else {
                        if (expDate.length() > 10) {
                            expDate = expDate.substring(0, 10);
                        }
                    }
                    // The card balance prints with its own scale, not rounded to 2 places like the
                    // other amounts.
                    list.add(rules.get(0).getName() + "  " + getResourceString(R.string.balance_str) + sdkShoppingCard.getBalance() + printer.newlineStr);
                    list.add(getResourceString(R.string.validity_date) + startDate + " -- " + expDate + printer.newlineStr);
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
        // Synchronized because it rewrites the shared printer and printHelper fields that the
        // header and body builders read while composing.
        this.printer = printer;
        this.printHelper = new ReceiptFormatter(printer);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printHelper.buildCompanyHeader());
        list.addAll(buildRechargeHeader());
        list.addAll(buildRechargeBody());
        // Simple mode passes false to buildFooter; every other mode passes true.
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
