/*
 * Builds the lines of a coupon slip: the coupon name and a title each centered in a frame, then a
 * filled-in text template carrying merchant name, validity date, address, the coupon code twice
 * and fixed usage rules, closed by a solid line.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.ArrayList;
import java.util.List;

public class PromotionCouponReceipt extends PrintFormatter {

    private AlliancePromotionCode promotionCode;

    private AlliancePromotionCoupon promotionCoupon;

    private String validDate;


    public PromotionCouponReceipt(AlliancePromotionCode promotionCode, AlliancePromotionCoupon promotionCoupon, String validDate) {
        this.promotionCode = promotionCode;
        this.promotionCoupon = promotionCoupon;
        this.validDate = validDate;
    }

    private ReceiptFormatter printHelper;

    @Override
    public synchronized List<String> toPrintStrings(PrinterDriver printer) {

        this.printer = printer;
        printHelper = new ReceiptFormatter(this.printer);

        List<String> resultList = new ArrayList<>();


        resultList.addAll(printHelper.centerTextInFrame(promotionCoupon.getName() + printer.newlineStr));
        resultList.addAll(printHelper.centerTextInFrame("优惠券" + printer.newlineStr));

        resultList.add(printHelper.solidLine());

        String companyNameStr = "商家名称：#{商家名称}\r\n" +
                "有效日期：#{有效日期}\r\n" +
                "商家地址：#{商家地址}\r\n" +
                "#{优惠券条码}\r\n" +
                "优惠券码：#{优惠券码}\r\n" +
                "如有任何问题请联系门店服务台\r\n" +
                "优惠券使用规则：\r\n" +
                "该券只能在有效期内购买商品时使用\r\n" +
                "该券不可分次使用";

        String company = promotionCoupon.getCompany();

        String validDateStr = validDate;

        String address = promotionCoupon.getAddress();


        // String.replace throws NullPointerException on a null replacement, so company, validDate
        // and address must all be non-null.
        companyNameStr = companyNameStr.replace("#{商家名称}", company)
                .replace("#{有效日期}", validDateStr).replace("#{商家地址}", address);

        // Dropping carriage returns leaves plain newlines, so the split below yields one piece per
        // template line.
        companyNameStr = companyNameStr.replace("\r", "");
        // A marker is appended after the last template line; the loop turns the piece holding it
        // into the final list entry, which the remove call below takes off again.
        companyNameStr += printer.newlineStr + "GSKDL";

        // the coupon code wrapped for barcode printing
        String codeStr = "####ABCD" + promotionCode.getPromotionCouponCodeList().get(0) + "DCBA####";
        // The first code in the list is used, so an empty list throws; it fills the barcode
        // placeholder wrapped in markers and the code placeholder as plain text.
        String codeStr2 = promotionCode.getPromotionCouponCodeList().get(0);
        companyNameStr = companyNameStr.replace("#{优惠券条码}", codeStr);
        companyNameStr = companyNameStr.replace("#{优惠券码}", codeStr2);

        String[] strs = companyNameStr.split("\n");
        for (String str : strs) {
            resultList.add(str + printer.newlineStr);
        }

        // Removes the entry holding the appended marker before the closing solid line.
        resultList.remove(resultList.size() - 1);
        resultList.add(printHelper.solidLine());

        return resultList;
    }


}
