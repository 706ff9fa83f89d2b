/*
 * Routes LED and customer-display output to GlobalState.hardwareDevice, and does nothing when no
 * device is set. showSellingData runs on a new background thread for each call. It first sends the
 * light and number commands. Then, for a fixed set of AppSettings.company values and only when a
 * current product exists, it totals the quantity and amount of every sold line that matches that
 * product and sends the result as one semicolon-separated "lcd_sell" string.
 */
package cn.valririo.www.hardware.led;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;

import java.math.BigDecimal;

public class LedHelper {
    /**
     * Logs every call, even when no device is set, so display traffic can be traced without the
     * hardware.
     */
    public static void send(String argsType, String argsNum, String light) {
        LogUtil2.printLong("offerLedData argsType = " + argsType + ", argsNum = " + argsNum + ", light = " + light);

        if (GlobalState.hardwareDevice != null) {
            GlobalState.hardwareDevice.show(argsType, argsNum, light);
        }
    }

    public static void clear() {
        if (GlobalState.hardwareDevice != null) {
            GlobalState.hardwareDevice.release();
        }
    }

    public static void showSellingData(String light, String argsNum) {

        // Each call starts its own thread, so two quick calls can interleave their sends in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LedHelper.send("light", null, light);
                LedHelper.send("num", argsNum, null);

                if (GlobalState.hardwareDevice != null) {
                    // 显示商品金额和数量
                    if ((AppSettings.company.equals("posin")
                            || AppSettings.company.equals("royalchicken")
                            || AppSettings.company.equals("epos")
                            || AppSettings.company.equals("jiabo")
                            || AppSettings.company.equals("sunmiT1mini"))
                            && GlobalState.checkoutContext.currentProduct != null) {
                        // Builds "name;qty;lineAmount;saleTotal". For example, matching lines of
                        // quantity 1 and 2 with amounts 3 and 6 give the name, then format(3),
                        // format(9) and the sale's total amount, each formatted with
                        // NumberUtil.format.
                        StringBuilder sb = new StringBuilder(32);
                        sb.append(GlobalState.checkoutContext.currentProduct.getSdkProduct().getName());
                        sb.append(";");

                        // Both sums start at zero, so if no line matches, the else branch below is
                        // taken.
                        BigDecimal qty = BigDecimal.ZERO;
                        BigDecimal amount = BigDecimal.ZERO;
                        // Any exception while summing ends the run early: no lcd_sell string is
                        // sent and the final log line is skipped.
                        try {
                            for (Product resultPlu : GlobalState.checkoutContext.sellingData.resultPlus) {
                                if (resultPlu.isSameProduct(GlobalState.checkoutContext.currentProduct)) {
                                    qty = qty.add(resultPlu.getQty());
                                    amount = amount.add(resultPlu.getAmount());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Only a positive quantity counts as present. Zero or a negative sum sends
                        // the delete label and "0" in place of quantity and line amount, but still
                        // sends the sale total.
                        boolean hasQty = qty.compareTo(BigDecimal.ZERO) > 0;
                        if (hasQty) {
                            sb.append(NumberUtil.format(qty));
                            sb.append(";");
                            sb.append(NumberUtil.format(amount));
                            sb.append(";");
                            sb.append(NumberUtil.format(GlobalState.checkoutContext.sellingData.amount));
                        } else {
                            sb.append(PosApplication.getInstance().getString(R.string.delete));
                            sb.append(";");
                            sb.append("0");
                            sb.append(";");
                            sb.append(NumberUtil.format(GlobalState.checkoutContext.sellingData.amount));
                        }
                        String str = sb.toString();
                        LedHelper.send("lcd_sell", str, null);
                    }
                }
                LogUtil2.printLong("KKKKKK showSallingData middleTime222 = " + System.currentTimeMillis());
            }
        }).start();
    }

}
