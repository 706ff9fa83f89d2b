/*
 * Fills a label template for one product. The constructor walks the enabled texts of a
 * PackageLabelMode and replaces each #{...} placeholder with shop, product, price, unit, date or
 * barcode data. The filled text is written back into those same PackageLabelText objects, so the
 * printing side reads it through getLabelMode. The label getters pass size, gap, margin and
 * reverse settings straight from the mode, and toPrintStrings returns null. For the scale barcode,
 * padAmount appends five-digit fields after a seven-character product code, and a check digit is
 * added at the end.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.PrintFormatter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.List;

/**
 * 创建标签打印任务
 */
public class PackageLabelProtocol extends cn.valririo.www.hardware.receipt.PrintFormatter {
    private PackageLabelMode labelMode;
    private Product product;
    private String date;
    private String datetime;


    public PackageLabelProtocol(PackageLabelMode labelMode, Product product) {
        this.labelMode = labelMode;
        this.product = product;

        // 替换各项内容
        SdkProduct sdkProduct = product.getSdkProduct();
        // Each placeholder is checked against the running para value, and para is stored back
        // after every replacement. A text holding several placeholders therefore ends up with all
        // of them replaced.
        for (PackageLabelText labelText : labelMode.getPackageLabelTexts()) {
            if (!labelText.getEnable()) {
                continue;
            }

            String para = labelText.getParameter();

            // A non-blank extText on the text overrides the shop name. Otherwise the login user's
            // company is used, and when there is no user or the company is null or empty, the
            // placeholder becomes an empty string.
            if (para.contains("#{店名}")) {
                if (StringUtils.isBlank(labelText.getExtText())) {
                    String company = "";
                    if (GlobalState.loginUser != null) {
                        company = GlobalState.loginUser.getCompany();
                    }
                    if (company == null || company.equals("")) {
                        para = para.replace("#{店名}", "");
                    } else {
                        para = para.replace("#{店名}", company);
                    }
                } else {
                    para = para.replace("#{店名}", labelText.getExtText());
                }
                labelText.setParameter(para);
            }

            if (para.contains("#{品名}")) {
                para = para.replace("#{品名}", sdkProduct.getName());
                labelText.setParameter(para);
            }

            if (para.contains("#{单价}")) {
                para = para.replace("#{单价}", Constants.currencySymbol + NumberUtil.formatPrice(sdkProduct.getSellPrice()));
                labelText.setParameter(para);
            }

            if (para.contains("#{总额}")) {
                para = para.replace("#{总额}", NumberUtil.formatPrice(product.getOriginalAmount()));
                labelText.setParameter(para);
            }

            if (para.contains("#{规格}")) {
                para = para.replace("#{规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6());
                labelText.setParameter(para);
            }

            if (para.contains("#{单位}")) {
                String unitName = null;
                // The unit comes from the product's base unit. A missing unit, a missing sync unit
                // or a blank name all print nothing.
                SdkProductUnit sdkProductUnit = this.product.getSdkProduct().getBaseUnit();
                if (sdkProductUnit != null) {
                    SyncProductUnit syncProductUnit = sdkProductUnit.getSyncProductUnit();
                    if (syncProductUnit != null) {
                        unitName = syncProductUnit.getName();
                    }
                }
                if (StringUtils.isBlank(unitName)) {
                    unitName = "";
                }

                para = para.replace("#{单位}", unitName);
                labelText.setParameter(para);
            }

            if (para.contains("#{电子秤条码}")) {
                // The barcode is built in scale form only when AppSettings.scaleBaudRate is a
                // valid string; otherwise the raw barcode is used. In both cases the result is
                // wrapped in BR### and ###.
                StringBuilder ean13 = new StringBuilder();
                String barcode = sdkProduct.getBarcode();
                if (StringUtils.isValidString(AppSettings.scaleBaudRate)) {
                    // 秤条码
                    if (barcode.length() == 7) {
                        ean13.append(barcode);
                    } else if (barcode.length() < 7) {
                        for (int i = 0; i < 7 - barcode.length(); i++) {
                            ean13.append('0');
                        }

                        ean13.append(barcode);
                    } else {
                        ean13.append(barcode.substring(barcode.length() - 7));
                    }

                    // 商品重量或金额
                    if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)) {
                        padAmount(product.getOriginalAmount().multiply(NumberUtil.AMOUNT_MULTIPLIER), ean13);
                    } else if ("FFWWWWWNNNNNC".equals(AppSettings.scaleBaudRate)) {
                        padAmount(product.getQty().multiply(NumberUtil.QTY_MULTIPLIER), ean13);
                    } else if ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleBaudRate)) {
                        padAmount(product.getQty().multiply(NumberUtil.QTY_MULTIPLIER), ean13);
                        padAmount(product.getOriginalAmount().multiply(NumberUtil.AMOUNT_MULTIPLIER), ean13);
                    }

                    // 附加校验码
                    ean13.append(PrintFormatter.calcCheckDigit(ean13));
                } else {
                    ean13.append(barcode);
                }
                para = para.replace("#{电子秤条码}", "BR###" + ean13 + "###");
                labelText.setParameter(para);
            }

            if (para.contains("#{商品条码}")) {
                para = para.replace("#{商品条码}", sdkProduct.getBarcode());
                labelText.setParameter(para);
            }

            if (para.contains("#{生产日期}")) {
                para = para.replace("#{生产日期}", StringUtils.isBlank(sdkProduct.getProductionDate()) ? "" : sdkProduct.getProductionDate());
                labelText.setParameter(para);
            }

            if (para.contains("#{打印日期}")) {
                // The date and time are read at most once per constructor call, so every text on
                // one label shows the same value.
                if (date == null) {
                    date = DateUtils.getToday();
                }
                para = para.replace("#{打印日期}", date);
                labelText.setParameter(para);
            }

            if (para.contains("#{打印时间}")) {
                if (datetime == null) {
                    datetime = DateUtils.getNowDateTimeString();
                }
                para = para.replace("#{打印时间}", datetime);
                labelText.setParameter(para);
            }

            if (para.contains("#{保质期}")) {
                // A shelf life of zero or less prints "--"; a shelf life of 30 prints "30天".
                para = para.replace("#{保质期}", sdkProduct.getShelfLife() <= 0 ? "--" : (sdkProduct.getShelfLife() + "天"));
                labelText.setParameter(para);
            }

            if (para.contains("#{自定义1}")) {
                para = para.replace("#{自定义1}", sdkProduct.getRealAttributeOrBlank(1));
                labelText.setParameter(para);
            }

            if (para.contains("#{自定义2}")) {
                para = para.replace("#{自定义2}", sdkProduct.getRealAttributeOrBlank(2));
                labelText.setParameter(para);
            }

            if (para.contains("#{自定义3}")) {
                para = para.replace("#{自定义3}", sdkProduct.getRealAttributeOrBlank(3));
                labelText.setParameter(para);
            }

            if (para.contains("#{自定义4}")) {
                para = para.replace("#{自定义4}", sdkProduct.getRealAttributeOrBlank(4));
                labelText.setParameter(para);
            }
        }
    }

    /**
     * Appends the string from NumberUtil.formatDecimal, left-padded with zeros to five characters,
     * so "42" becomes "00042". A longer string is appended whole, which makes the field longer
     * than five.
     */
    private void padAmount(BigDecimal amount, StringBuilder strBuilder) {
        String amountStr = NumberUtil.formatDecimal(amount, "0", 0);
        if (amountStr.length() < 5) {
            for (int i = 0; i < 5 - amountStr.length(); i++) {
                strBuilder.append('0');
            }
        }

        strBuilder.append(amountStr);
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        return null;
    }

    public PackageLabelMode getLabelMode() {
        return labelMode;
    }

    /**
     * The number of copies comes from the product, not from the label mode.
     */
    public int getPrintCnt() {
        return product.getPrintCnt();
    }

    @Override
    public int getLabelWidth() {
        return labelMode.getWidth();
    }

    @Override
    public int getLabelHeight() {
        return labelMode.getHeight();
    }

    @Override
    public int getLabelGap() {
        return labelMode.getGap();
    }

    @Override
    public int getLabelMargin() {
        return labelMode.getMargin();
    }

    @Override
    public boolean getReversePrint() {
        return labelMode.getReverse();
    }
}
