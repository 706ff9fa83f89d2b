/*
 * Builds printable tag lines for a list of products, one block per product copy. buildPrintLines
 * stores the driver and creates a ReceiptFormatter for it, then calls buildProductLines with
 * maxLineLen; buildProductLines relies on both of those being set. Each block starts with an
 * optional centred shop title and adds only the fields switched on in enabledItems. It ends with a
 * finish line and is repeated according to the product's own quantity.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 须打印的商品小票内容。
 */
public class ProductReceiptJob extends PrintJob {
    /**
     * Each product yields its own block; null or empty gives an empty list.
     */
    private List<Product> products;
    /**
     * Indexed 0 to 10 as shop title, name, price, barcode text, barcode marker, colour/size, unit,
     * print time, shelf life, customer price and remark; index 0 is always read, and eleven
     * entries are needed once products are present.
     */
    private boolean[] enabledItems;
    private ReceiptFormatter formatter;
    /**
     * Appended just before finish in every block when StringUtils.isValidString accepts it.
     */
    private String extraLine;
    /**
     * When non-null, printed as the quantity line in every product block; it does not control how
     * many copies are made.
     */
    private BigDecimal qty;

    public ProductReceiptJob(List<Product> products, boolean[] enabledItems, String extraLine, BigDecimal qty) {
        this.products = products;
        this.enabledItems = enabledItems;
        this.extraLine = extraLine;
        this.qty = qty;
    }

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        ArrayList<String> strings = buildPrintLines(printer);

        return strings;
    }

    /**
     * printLineLen is the width budget for centring the title and wrapping the remark.
     */
    public List<String> buildProductLines(int printLineLen) {
        List<String> sList = new LinkedList<>();
        List<String> title = new LinkedList<>();

        if (enabledItems[0]) {
            String loginCompany = GlobalState.loginUser == null ? "" : GlobalState.loginUser.getCompany();
            // The title is built once and copied into every product block; it is skipped when no
            // user is logged in or the company name is empty.
            if (loginCompany != null && !loginCompany.equals("")) {
                int loginCompanyWidth = StringUtils.getStringWidthDefault(loginCompany, printer);

                // Names wider than the line are wrapped; shorter ones are centred by left padding,
                // e.g. width 10 on a 32-wide line gets (32-10)/2 = 11 spaces.
                if (loginCompanyWidth > printLineLen) {
                    title.addAll(formatter.splitLinesPlain(loginCompany, printLineLen));
                } else {
                    int p = (printLineLen - loginCompanyWidth) / 2;
                    StringBuffer tempName = new StringBuffer(printLineLen);
                    for (int i = 0; i < p; i++) {
                        tempName.append(" ");
                    }
                    tempName.append(loginCompany);
                    title.add(tempName.toString());
                }
            }
        }


        LogUtil2.printLong("KKKKKKK");

        if (products != null && products.size() > 0) {
            LogUtil2.printLong("KKKKKKK" + " Products = " + products);


            for (int p = 0, s = products.size(); p < s; p++) {
                Product product = products.get(p);
                List<String> itemList = new LinkedList<String>();

                SdkProduct sdkProduct = product.getSdkProduct();

                // Each block starts with its own copy of the shared title lines.
                itemList.addAll(title);


                if (enabledItems[1])
                    itemList.add(getResourceString(R.string.table_receipt_name) + " " + sdkProduct.getName());

                // The sell price is rounded half-up to two places, e.g. 12.345 prints 12.35.
                if (enabledItems[2])
                    itemList.add(getResourceString(R.string.table_receipt_price) + " " + sdkProduct.getSellPrice().setScale(2, RoundingMode.HALF_UP));

                if (qty != null) {
                    itemList.add(getResourceString(R.string.qty) + " " + qty);
                }

                if (enabledItems[3])
                    itemList.add(getResourceString(R.string.barcode) + " " + sdkProduct.getBarcode());

                // The same barcode in BR###...### marker form, switched independently of the plain
                // barcode text at index 3.
                if (enabledItems[4])
                    itemList.add("BR###" + sdkProduct.getBarcode() + "###");

                if (enabledItems[5]) {
                    //颜色尺码自定义处理
                    String attr1Name = sdkProduct.getAttribute1();
                    String attr2Name = sdkProduct.getAttribute2();

                    // y or n attribute values in any case are dropped; the remaining non-blank
                    // values are joined with a comma, and no line is added when both are blank.
                    if (attr1Name != null) {
                        if (attr1Name.equalsIgnoreCase("y")
                                || attr1Name.equalsIgnoreCase("n"))
                            attr1Name = null;
                    }

                    if (attr2Name != null) {
                        if (attr2Name.equalsIgnoreCase("y")
                                || attr2Name.equalsIgnoreCase("n"))
                            attr2Name = null;
                    }

                    StringBuilder attrSb = new StringBuilder(10);
                    if (!StringUtils.isBlank(attr1Name) || !StringUtils.isBlank(attr2Name)) {
                        boolean commaFlag = false;

                        if (!StringUtils.isBlank(attr1Name)) {
                            attrSb.append(attr1Name);
                            commaFlag = true;
                        }

                        if (!StringUtils.isBlank(attr2Name)) {
                            if (commaFlag) {
                                attrSb.append(",");
                            }

                            attrSb.append(attr2Name);
                        }
                    }

                    if (attrSb.length() > 0) {
                        itemList.add(attrSb.toString());
                    }
                }

                if (enabledItems[6]) {
                    // In sell mode 9 the product's own unit name is shown with quantity 1;
                    // otherwise, or when that name is missing, the base unit's exchange quantity
                    // and name are shown, and nothing is shown when there is no base unit.
                    if (GlobalState.checkoutContext.sellMode == 9) {
                        if (product.getProductUnitName() != null) {
                            itemList.add(getResourceString(R.string.unit) + " 1" + product.getProductUnitName());
                        } else {
                            SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
                            if (sdkProductUnit != null) {
                                // 默认显示基本单位的信息
                                itemList.add(getResourceString(R.string.unit) + " " + NumberUtil.formatNumber(sdkProductUnit.getExchangeQuantity()) + sdkProductUnit.getSyncProductUnit().getName());
                            }
                        }
                    } else {
                        SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
                        if (sdkProductUnit != null) {
                            // 默认显示基本单位的信息
                            itemList.add(getResourceString(R.string.unit) + " " + NumberUtil.formatNumber(sdkProductUnit.getExchangeQuantity()) + sdkProductUnit.getSyncProductUnit().getName());
                        }
                    }
                }

                if (enabledItems[7]) {
                    itemList.add(getResourceString(R.string.time_str)
                            + " " + DateUtils.getNowDateTimeString());
                }

                // 保质期
                if (enabledItems[8]) {
                    int shelfLife = sdkProduct.getShelfLife();
                    // Shelf life is printed only when positive.
                    if (shelfLife > 0) {
                        itemList.add(PosApplication.getInstance().getString(R.string.shelf_life, shelfLife));
                    }
                }

                // 会员价
                if (enabledItems[9]) {
                    BigDecimal customer = sdkProduct.getCustomerPrice();
                    // The customer price is skipped when missing or zero.
                    if ((customer != null) && customer.compareTo(BigDecimal.ZERO) != 0) {
                        String customerStr = PosApplication.getInstance().getString(R.string.customer_price) + " " + NumberUtil.formatNumber(customer);
                        itemList.add(customerStr);
                    }
                }
                // 备注
                if (enabledItems[10]) {
                    String description = sdkProduct.getDescription();
                    // A blank description prints the null_str resource instead; the whole remark
                    // is wrapped to printLineLen.
                    String remarkStr = getResourceString(R.string.remark) + " " + (StringUtils.isBlank(description) ? getResourceString(R.string.null_str) : description);
                    itemList.addAll(formatter.splitLinesPlain(remarkStr, printLineLen));
                }

                if (StringUtils.isValidString(extraLine)) {
                    itemList.add(extraLine);
                }

                // Closes this product's block.
                itemList.add("finish");

                sList.addAll(itemList);

                // giftNum counts extra copies: the integer part of the quantity minus one, so qty
                // 3 gives three blocks in total and qty 0 gives one; with no quantity it stays 1,
                // giving two blocks. Each copy repeats every line of itemList, finish included.
                int giftNum = 1;
                if (product.getQty() != null) {
                    giftNum = product.getQty().intValue() - 1;
                }
                for (int i = 0; i < giftNum; i++) {
                    List<String> tempList = new LinkedList<String>();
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
        return sList;
    }

    /**
     * Synchronized because it writes the printer and formatter fields that buildProductLines
     * reads, so concurrent calls on one job cannot swap them mid-build.
     */
    public synchronized ArrayList<String> buildPrintLines(PrinterDriver printer) {
        this.printer = printer;

        formatter = new ReceiptFormatter(printer);
        ArrayList<String> content = new ArrayList<>();

        content.addAll(buildProductLines(maxLineLen));

        return content;
    }
}
