/*
 * Picks one of four kitchen-receipt renderers for a single print job and hands it the ticket, the
 * item list, the printer id, the mode and the flag. toPrintStrings first chooses a template string
 * by the printer's line width. It then decides from the printer id whether the newer layout
 * applies. These two choices select one renderer, which is configured and asked for its lines.
 * Which constructor was used decides whether the Product list or the SdkTicketItem list is filled.
 * setMode and setFlag only affect output if they are called before toPrintStrings.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.List;

public class KitchenReceiptDispatcher extends PrintJob {
    /**
     * tricket对象
     */
    private Ticket ticket;

    /**
     * 打印的商品列表，不同类型的商品可能会具有相同的厨打打印机
     */
    private List<Product> products;

    /**
     * 打印的商品列表，不同类型的商品可能会具有相同的厨打打印机
     */
    private List<SdkTicketItem> sdkItems;

    /**
     * Only the second constructor sets this, so with the first constructor it stays false and the
     * Product list is the one forwarded.
     */
    private boolean useSdkItems;

    /**
     * 对应的打印机id
     */
    private long index;

    /**
     * 打印模式，1表示退菜
     */
    private int mode = 0;

    /**
     * 单据标记，5 表示等待中的单据
     */
    private Integer flag;

    /**
     * 构造函数
     *
     * @param ticket   本次打印的ticket
     * @param products 将要打印的产品
     * @param index    本次打印对应的打印机id
     */
    public KitchenReceiptDispatcher(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.index = index;
    }

    public KitchenReceiptDispatcher(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean useSdkItems) {
        this.ticket = ticket;
        this.sdkItems = sdkTicketItems;
        this.index = index;
        this.useSdkItems = useSdkItems;
    }

    /**
     * 设置当前打印的pos的模式<br><br>
     *
     * @param mode 模式数值
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置标志符，正常点单为null
     *
     * @param flag 标志
     */
    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        String template;
        boolean enableNewTemplate;

        // A 32-column printer uses kitchenPrinterTemplate, and any other width uses the 80
        // variant.
        template = printer.getLineWidth() == 32 ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80;

        // Id 0 follows enableAutoSync, and ids 1 to 4 follow enableRetryQueue. Negative ids and
        // ids from 5 up are matched by uid against the locally configured printers. For example,
        // id 7 uses the newer layout only if the printer with uid 7 has print type 0.
        if (index == 0) {
            enableNewTemplate = AppSettings.enableAutoSync;
        } else if (index > 0 && index < 5) {
            enableNewTemplate = AppSettings.enableRetryQueue;
        } else {
            // 以最后一个匹配的打印机为准
            boolean isSelfPrint = false;
            // If no configured printer has this uid, isSelfPrint stays false and the older
            // renderer of the pair is used.
            for (LocalUserPrinter p : GlobalState.localUserPrinters) {
                if (p.getSyncUserPrinter().getUid() == index) {
                    isSelfPrint = p.getSyncUserPrinter().getPrintType() == 0;
                }
            }
            enableNewTemplate = isSelfPrint;
        }

        // A blank template selects TicketLines or KitchenTicketPrinter, and a non-blank one
        // selects KitchenReceiptFormatter or ReceiptTextBuilder. In both cases enableNewTemplate
        // picks the first of the pair.
        if (StringUtils.isBlank(template)) {
            if (enableNewTemplate) {
                TicketLines ticketLines;
                if (useSdkItems) {
                    ticketLines = new TicketLines(ticket, sdkItems, index, useSdkItems);
                } else {
                    ticketLines = new TicketLines(ticket, products, index);
                }
                // Every branch passes the same mode, flag and printer line width before rendering.
                // setPrintType, setMode and setReceiptType are just this class's mode under each
                // renderer's own setter name.
                ticketLines.setPrintType(mode);
                ticketLines.setFlag(flag);
                ticketLines.setMaxLineLen(printer.getLineWidth());
                return ticketLines.renderLines(printer);
            } else {
                KitchenTicketPrinter kitchenReceiptPrinter;
                if (useSdkItems) {
                    kitchenReceiptPrinter = new KitchenTicketPrinter(ticket, sdkItems, index, useSdkItems);
                } else {
                    kitchenReceiptPrinter = new KitchenTicketPrinter(ticket, products, index);
                }
                kitchenReceiptPrinter.setMode(mode);
                kitchenReceiptPrinter.setFlag(flag);
                kitchenReceiptPrinter.setMaxLineLen(printer.getLineWidth());
                return kitchenReceiptPrinter.renderLines(printer);
            }
        } else {
            // 如果启用新排版自动生成内容
            if (enableNewTemplate) {
                KitchenReceiptFormatter kitchenReceiptFormatter;
                if (useSdkItems) {
                    kitchenReceiptFormatter = new KitchenReceiptFormatter(ticket, sdkItems, index, useSdkItems);
                } else {
                    kitchenReceiptFormatter = new KitchenReceiptFormatter(ticket, products, index);
                }
                kitchenReceiptFormatter.setPrintType(mode);
                kitchenReceiptFormatter.setFlag(flag);
                kitchenReceiptFormatter.setMaxLineLen(printer.getLineWidth());
                return kitchenReceiptFormatter.buildPrintLines(printer);
            } else {
                ReceiptTextBuilder receiptTextBuilder;
                if (useSdkItems) {
                    receiptTextBuilder = new ReceiptTextBuilder(ticket, sdkItems, index, useSdkItems);
                } else {
                    receiptTextBuilder = new ReceiptTextBuilder(ticket, products, index);
                }
                receiptTextBuilder.setReceiptType(mode);
                receiptTextBuilder.setFlag(flag);
                receiptTextBuilder.setMaxLineLen(printer.getLineWidth());
                return receiptTextBuilder.buildPrintLines(printer);
            }
        }
    }
}
