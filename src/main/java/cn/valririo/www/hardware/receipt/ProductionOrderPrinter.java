/*
 * Builds the text lines of a production-order slip: a centred title, store, producer and time
 * header, then one row per produced item showing name, quantity and category. renderLines is the
 * entry point, reached through toPrintStrings. It stores the printer, makes a formatter and picks
 * a column layout from maxLineLen, all in instance fields. It then calls buildHeader and
 * buildRows, which read those fields. So both builders are only usable after renderLines has set
 * them for the current printer.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProducer;

import java.util.ArrayList;
import java.util.List;

public class ProductionOrderPrinter extends PrintJob {

    /**
     * The items list and producer are held by reference; the producer may be null.
     */
    public ProductionOrderPrinter(List<ProduceProductVo> items, SdkProducer producer) {
        this.items = items;
        this.producer = producer;
    }

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return renderLines(printer);
    }

    /**
     * Relies on printer and lineFormatter having been set by renderLines; the producer line is
     * left out when no producer was given.
     */
    public ArrayList<String> buildHeader() {
        ArrayList<String> result = new ArrayList<String>();

        result.addAll(lineFormatter.centerTextInFrame("生产制作"));

        result.add("制作门店：" + GlobalState.loginUser.getCompany() + printer.newlineStr);
        if (producer != null) {
            result.add("制作人员：" + producer.getName() + printer.newlineStr);
        }
        result.add("制作时间：" + DateUtils.getNowDateTimeString() + printer.newlineStr);
        result.add(lineFormatter.solidLine());
        result.add("* 本次生产制作的商品" + printer.newlineStr);
        result.add(lineFormatter.solidLine());

        return result;
    }

    /**
     * Each row fills the template's placeholders with values padded by padChar. Names are flushed
     * left and quantity and category flushed right, so each value fills its column width.
     */
    private ArrayList<String> buildRows() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(title);

        for (ProduceProductVo produceProductVo : items) {
            String productName = StringUtils.flushLeft(padChar, nameWidth, produceProductVo.getProduct().getName(), printer);
            String qty = StringUtils.flushRight(padChar, qtyWidth, NumberUtil.formatNumber(produceProductVo.getProduceQty()), printer);
            String category = StringUtils.flushRight(padChar, categoryWidth, produceProductVo.getProduct().getSdkCategory().getName(), printer);

            String text = rowTemplate;
            text = text.replace("#{商品名称}", productName);
            text = text.replace("#{数量}", qty);
            text = text.replace("#{分类}", category);

            result.add(text);
        }

        result.add(lineFormatter.solidLine());

        return result;
    }

    /**
     * Synchronized because the printer, formatter and layout fields are per-call state shared with
     * buildHeader and buildRows; two concurrent calls would otherwise mix layouts.
     */
    public synchronized ArrayList<String> renderLines(PrinterDriver printer) {
        this.printer = printer;
        lineFormatter = new ReceiptFormatter(this.printer);

        // Widths add up to the line length with the template's separators: 16+1+4+1+10 = 32 and
        // 22+2+10+2+12 = 48. Above 48 neither branch runs, and the layout fields keep whatever
        // they last held.
        if (maxLineLen <= 32) {
            title = "商品名称         数量       分类\n";
            rowTemplate = "#{商品名称} #{数量} #{分类}\n";

            nameWidth = 16;
            qtyWidth = 4;
            categoryWidth = 10;
        } else if (maxLineLen <= 48) {
            title = "商品名称                      数量          分类\n";
            rowTemplate = "#{商品名称}  #{数量}  #{分类}\n";

            nameWidth = 22;
            qtyWidth = 10;
            categoryWidth = 12;
        }

        ArrayList<String> result = new ArrayList<String>();
        result.addAll(buildHeader());

        result.addAll(buildRows());

        return result;
    }

    private List<ProduceProductVo> items;
    private char padChar = ' ';
    private ReceiptFormatter lineFormatter;
    private SdkProducer producer;
    private String rowTemplate;
    private int nameWidth;
    private int categoryWidth;
    private int qtyWidth;
    private String title;
}
