/*
 * Formats a cash income or expense record for the printer. The output is a centred title and time,
 * a solid rule, then cashier, type and amount lines, another rule and the remark. toPrintStrings
 * sets the inherited printer and a new ReceiptFormatter before buildDetailLines runs, since that
 * helper reads both.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金收入支出小票打印
 */
public class CashIncomeExpensePrint extends PrintFormatter {
    private ReceiptFormatter lineBuilder;

    /**
     * 操作时间
     */
    private String dateTime;
    /**
     * 收支类型
     */
    private String incomeType;
    /**
     * 金额
     */
    private BigDecimal amount;
    /**
     * 备注
     */
    private String remark;

    private SdkCashier sdkCashier;

    public CashIncomeExpensePrint(String dateTime, String incomeType, BigDecimal amount, String remark) {
        this.dateTime = dateTime;
        this.incomeType = incomeType;
        this.amount = amount;
        this.remark = remark;

        // The cashier is the one logged in when this object is built, not when it is printed.
        this.sdkCashier = GlobalState.cashierData.getLoginCashier();
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printerDriver) {
        printer = printerDriver;
        lineBuilder = new ReceiptFormatter(printer);

        ArrayList<String> result = new ArrayList<>();
        result.addAll(lineBuilder.centerText(getResourceString(R.string.cash_income_expense_print_title)));
        result.addAll(lineBuilder.centerText(dateTime));
        result.add(lineBuilder.solidLine());

        result.addAll(buildDetailLines());

        return result;
    }

    private ArrayList<String> buildDetailLines() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getResourceString(R.string.cash_income_expense_cashier) + sdkCashier.getName() + "(" + sdkCashier.getJobNumber() + ")" + printer.newlineStr);
        result.add(getResourceString(R.string.cash_income_expense_type) + incomeType + printer.newlineStr);
        // The sign picks the label: a positive amount prints as income. Zero or a negative amount
        // prints as expense with the sign flipped, so -50 prints as 50 under the expense label.
        // amount must be non-null.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            result.add(getResourceString(R.string.cash_income_expense_income_amount) + NumberUtil.formatNumber(amount) + printer.newlineStr);
        } else {
            result.add(getResourceString(R.string.cash_income_expense_expense_amount) + NumberUtil.formatNumber(BigDecimal.ZERO.subtract(amount)) + printer.newlineStr);
        }

        result.add(lineBuilder.solidLine());

        // The remark goes on its own final line, after the closing rule.
        result.add(remark + printer.newlineStr);

        return result;
    }
}
