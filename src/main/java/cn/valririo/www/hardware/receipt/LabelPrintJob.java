/*
 * Turns one product's label template into printer lines. The constructor sizes the label from the
 * current label template's spec type: it writes the label width and height into global settings
 * and the per-line character budget into maxLineLen. toPrintStrings then reads the template text
 * and replaces each #{...} placeholder with shop, product, price, unit, date and attribute values.
 * It splits the result into non-empty lines and closes the label with a finish line. When
 * repeatPerQty is set, the block is repeated so the label count equals the integer part of the
 * quantity, never fewer than one.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ProductSpecFormatter;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品标签
 */
public class LabelPrintJob extends PrintJob {
    /**
     * Supplies both the product data and the print count; the constructor dereferences it, so it
     * must not be null when the job is built.
     */
    private LabelPrintProduct labelProduct;
    /**
     * Read from the global label template each time toPrintStrings runs, not at construction, so
     * the template text can change after the job is built while the label size fixed in the
     * constructor does not.
     */
    private String template;
    /**
     * When true, the label lines are repeated to match the product quantity; when false, one label
     * block is produced whatever the quantity.
     */
    private boolean repeatPerQty;

    public LabelPrintJob(LabelPrintProduct labelProduct, boolean repeatPerQty) {
        this.labelProduct = labelProduct;
        this.uid = labelProduct.getUid();
        cnt = labelProduct.getPrintNum();

        // Derives maxLineLen from the template's spec type; the same spec type picks the label
        // size just below.
        updateMaxLineLen();

        // Index 0 holds the width and index 1 the height; both are written to global settings, so
        // constructing a job overwrites whatever label size was stored before.
        int[] sizes = ProductSpecFormatter.getLabelSize(AppSettings.barcodeLabelTemplate.getSpecType());
        AppSettings.labelWidth = sizes[0];
        AppSettings.labelHeight = sizes[1];
        this.repeatPerQty = repeatPerQty;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        template = AppSettings.barcodeLabelTemplate.getTemplate();
        ArrayList<String> strList = new ArrayList<>();
        strList.addAll(buildLabelLines());

        return strList;
    }


    /**
     * Fills the shared placeholders (shop name, footer) first, then the product-specific ones, and
     * splits the result into lines ending with finish; returns an empty list when there is no
     * label product or it has no product.
     */
    private List<String> buildLabelLines() {
        String newline = "\n";
        List<String> sList = new ArrayList<String>();
        List<String> itemList;

        String loginCompany = "";
        // The shop name is looked up only when the template uses it, and stays empty when no user
        // is logged in.
        if (template.contains("#{店名}")) {
            loginCompany = GlobalState.loginUser == null ? "" : GlobalState.loginUser.getCompany();
        }

        String tipStr = "";
        // The footer defaults to the receipt message resource and is replaced by the user's label
        // message when one is set and non-empty.
        if (template.contains("#{尾注}")) {
            tipStr = getResourceString(R.string.table_receipt_msg);
            if (GlobalState.userOption != null) {
                String lableStr = GlobalState.userOption.getLabelMessage();
                LogUtil2.printLong("XXXXX lableStr = " + lableStr);
                if (lableStr != null && !lableStr.equals("")) {
                    tipStr = lableStr;
                }
            }
        }

        if (labelProduct != null) {
            Product product = labelProduct.getProduct();

            if (product != null) {
                String template2 = template;

                itemList = new LinkedList<>();
                BigDecimal qty = product.getQty();
                // A missing quantity is treated as one, which then feeds the total price,
                // subtotal, tag total and repeat count.
                if (qty == null) {
                    qty = BigDecimal.ONE;
                }

                SdkProduct sdkProduct = product.getSdkProduct();
                template2 = template2.replace("#{店名}", loginCompany)
                        .replace("#{尾注}", tipStr);

                List<SdkProductAttribute> tags = product.getTags();
                BigDecimal tagsPriceTotal = BigDecimal.ZERO;
                StringBuilder tagsStringJ = new StringBuilder();
                if (ListUtil.isNotEmpty(tags)) {
                    int size = tags.size();
                    for (int j = 0; j < size; j++) {
                        SdkProductAttribute tag = tags.get(j);
                        // Only tags whose original value is non-zero add price times quantity to
                        // the tag total, but every tag name goes into the comma list, e.g. names A
                        // and B give A,B.
                        if (NumberUtil.toBigDecimal(tag.getOriginalAttributeValue()).compareTo(BigDecimal.ZERO) != 0) {
                            tagsPriceTotal = tagsPriceTotal.add(new BigDecimal(tag.getAttributeValue()).multiply(qty));
                        }
                        tagsStringJ.append(tag.getAttributeName());
                        if (j != size - 1) {
                            tagsStringJ.append(",");
                        }
                    }
                }

                template2 = template2.replace("#{口味}", tagsStringJ.toString());
                // #{保质期} takes the raw day count, while #{新保质期} takes the computed expiry date, or
                // nothing when the shelf life is zero or negative.
                template2 = template2.replace("#{保质期}", "" + sdkProduct.getShelfLife());
                template2 = (sdkProduct.getShelfLife() > 0)
                        ? template2.replace("#{新保质期}", formatShelfLifeDate(sdkProduct.getShelfLife()))
                        : template2.replace("#{新保质期}", "");
                // Money fields are the currency symbol plus formatMoney output; #{总价} multiplies
                // quantity by sell price, e.g. qty 3 at 2.50 gives the symbol plus
                // formatMoney(7.50), while #{价格} and #{单价} both show the unit price.
                template2 = template2.replace("#{当前日期}", DateUtils.getToday())
                        .replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName())
                        .replace("#{数量}", (NumberUtil.formatNumber(qty)))
                        .replace("#{总价}", (Constants.currencySymbol + (NumberUtil.formatMoney(qty.multiply(sdkProduct.getSellPrice())))))
                        .replace("#{价格}", (Constants.currencySymbol + (NumberUtil.formatMoney(sdkProduct.getSellPrice()))))
                        .replace("#{单价}", (Constants.currencySymbol + (NumberUtil.formatMoney(sdkProduct.getSellPrice()))))
                        .replace("#{小计}", (Constants.currencySymbol + (NumberUtil.formatMoney(NumberUtil.calcSubtotal(product.getAmount(), qty)))))
                        .replace("#{批发价}", (Constants.currencySymbol + (NumberUtil.formatMoney(sdkProduct.getSellPrice2()))))
                        .replace("#{会员价}", (Constants.currencySymbol + (NumberUtil.formatMoney(sdkProduct.getCustomerPrice()))))
                        .replace("#{折后价}", (Constants.currencySymbol + (NumberUtil.formatMoney(product.getPriceAfterDiscount()))))
                        .replace("#{折扣}", (NumberUtil.formatDiscount(product.getPromotionDiscount())))
                        .replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                        .replace("#{spu}", sdkProduct.getAttribute5() == null ? "" : sdkProduct.getAttribute5());

                String attr1Name = sdkProduct.getAttribute1();
                String attr2Name = sdkProduct.getAttribute2();

                // Attribute values of y or n in any case are blanked only for the colour and size
                // placeholders; the custom placeholders still get the raw value, so an attribute1
                // of Y prints Y for #{自定义1} but nothing for #{颜色}.
                if (attr1Name == null || attr1Name.equalsIgnoreCase("y")
                        || attr1Name.equalsIgnoreCase("n")) {
                    attr1Name = "";
                }

                if (attr2Name == null || attr2Name.equalsIgnoreCase("y")
                        || attr2Name.equalsIgnoreCase("n")) {
                    attr2Name = "";
                }

                // #{条码} inserts the bare barcode, whereas #{商品条码} and #{条形码} wrap it as
                // BR###barcode###, the marker form the barcode line is emitted in.
                template2 = template2.replace("#{颜色}", attr1Name)
                        .replace("#{尺码}", attr2Name)
                        .replace("#{自定义1}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                        .replace("#{自定义2}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                        .replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                        .replace("#{拼音码}", sdkProduct.getPinyin() == null ? "" : sdkProduct.getPinyin())
                        .replace("#{生产日期}", sdkProduct.getProductionDate() == null ? "" : sdkProduct.getProductionDate())
                        .replace("#{单位}", getBaseUnitName(sdkProduct))
                        .replace("#{商品描述}", (sdkProduct.getDescription() == null ? "" : sdkProduct.getDescription()))
                        .replace("#{条码}", sdkProduct.getBarcode())
                        .replace("#{商品条码}", "BR###" + sdkProduct.getBarcode() + "###")
                        .replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###")
                        .replace("#{打印日期}", DateUtils.getNowDateTimeString());

                // Splitting drops empty lines, so blank template lines never reach the printer; a
                // template with no newline becomes a single line.
                if (template2.contains(newline)) {
                    String[] lines = template2.split("\\n");

                    for (String line : lines) {
                        if (!TextUtils.isEmpty(line))
                            itemList.add(line);
                    }

                } else {
                    itemList.add(template2);
                }

                // Marks the end of one label block in the returned list.
                itemList.add("finish");

                sList.addAll(itemList);

                if (repeatPerQty) {
                    // Extra copies equal the integer part of quantity minus one, e.g. qty 3 gives
                    // two more blocks (three labels) and qty 0.5 gives none; each copy repeats
                    // every line of itemList including its finish.
                    int giftNum = qty.intValue() - 1;
                    for (int i = 0; i < giftNum; i++) {
                        List<String> tempList = new LinkedList<>();
                        for (String s1 : itemList) {
                            tempList.add(s1);
                            if (tempList.equals("finish")) {
                                break;
                            }
                        }
                        sList.addAll(tempList);
                    }
                }

            }
        }

        return sList;
    }

    /**
     * Scales the 24 characters that fit on 40 mm paper to the paper width of the spec type: type 1
     * (30 mm) gives 18, type 2 (80 mm) gives 48, and type 0 or any other value keeps 24.
     */
    private void updateMaxLineLen() {
        int oneLineLen = 24;
        int devicePaperWidth = 40;
        switch (AppSettings.barcodeLabelTemplate.getSpecType()) {
            case 0:
                devicePaperWidth = 40;
                break;
            case 1:
                devicePaperWidth = 30;
                break;
            case 2:
                devicePaperWidth = 80;
                break;
        }
        float macLen = oneLineLen / 40.0f * devicePaperWidth; //40mm下为24个字符，按纸宽等比换算
        // Adding 0.5 before truncating rounds to the nearest whole character.
        maxLineLen = (int) (macLen + 0.5);
    }

    // 返回当前日期加上保质期天数后的日期
    private String formatShelfLifeDate(int t1) {
        // Adds the shelf-life days in milliseconds to the current time, e.g. 7 days adds
        // 604,800,000 ms, then formats the resulting date.
        long nowTime = (System.currentTimeMillis()) + t1 * 86400 * 1000L;
        String date = DateUtils.formatDateMillis(nowTime);

        return date;
    }

    /**
     * Walks from the base unit to its sync unit and returns an empty string at the first missing
     * link, so #{单位} is blanked instead of failing.
     */
    private String getBaseUnitName(SdkProduct sdkProduct) {
        if ((sdkProduct != null)) {
            SdkProductUnit productUnitE = sdkProduct.getBaseUnit();
            if (productUnitE != null) {
                SyncProductUnit syncProductUnit = productUnitE.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }

        return "";
    }

}
