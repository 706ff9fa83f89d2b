/*
 * Turns a coupon into printer lines by filling a text template: the coupon's own template, or a
 * built-in default when it has none. A solid rule and a framed title come first, then each
 * template line with its placeholders replaced. A null coupon yields an empty list.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券打印
 */
public class CouponPrint extends PrintFormatter {
    private ReceiptFormatter lineBuilder;

    private Coupon coupon;

    public CouponPrint(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printerDriver) {
        printer = printerDriver;
        lineBuilder = new ReceiptFormatter(printer);

        ArrayList<String> result = new ArrayList<>();
        if (coupon != null) {
            String template = coupon.getPromotionCoupon().getCouponTemplate();
            if (template == null) {
                template = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            result.add(lineBuilder.solidLine());
            result.addAll(lineBuilder.centerTextInFrame(getResourceString(R.string.coupon)));

            String couponCode = coupon.getCode();
            // Carriage returns are dropped so the split on \n yields one entry per template line.
            template = template.replace("\r", "");
            template += printer.newlineStr + "GSKDL";
            // The barcode placeholder becomes the code wrapped in the ####ABCD and DCBA####
            // markers; the plain placeholder becomes the bare code.
            String[] lines = template.replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####").replace("#{优惠券码}", couponCode).split("\n");
            int len = lines.length;
            for (int i = 0; i < len; i++) {
                result.add(lines[i] + printer.newlineStr);
            }
            // The last entry added by the loop is removed again.
            result.remove(result.size() - 1);
        }
        return result;
    }
}
