/*
 * Turns receipt text into printer-ready strings that are padded, aligned and wrapped to the
 * driver's line width. The built lines end with the driver's newline string. The centering and
 * right-aligning helpers measure text with the StringUtils width functions. When text is wider
 * than the line, they fall back to wrapText or wrapLines, which both go through splitLines. Font
 * changes are written as the driver's big, medium and normal font strings, either inline or as
 * separate list entries around the wrapped lines. The header and footer builders read the
 * logged-in user and the user options from GlobalState, and read their labels from application
 * string resources.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.util.CharUtil;
import cn.valririo.www.util.CityUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.log.LogUtil2;

import java.util.ArrayList;

/**
 * Handles layout, text alignment, wrapping, and formatting
 * for receipt printing. Works alongside PrinterDriver.
 */
public class ReceiptFormatter {
    public static final byte[] LEFT_ALIGN_CMD = new byte[]{0x1B, 0x61, 0x00, 0x48};
    public static final byte[] CENTER_ALIGN_CMD = new byte[]{0x1B, 0x61, 0x01, 0x49};

    private PrinterDriver printer;
    /**
     * The number of columns that all padding, dashes and wrapping are measured against. The
     * constructor replaces the default of 32 with the driver's own lineWidth.
     */
    private int lineWidth = 32;

    public ReceiptFormatter(PrinterDriver driver) {
        this.printer = driver;
        this.lineWidth = driver.lineWidth;
    }

    /**
     * Builds merchant/company name header lines
     */
    public ArrayList<String> buildCompanyHeader() {
        // Without a logged-in user, this still goes through centerText with an empty string rather
        // than returning an empty list.
        if (GlobalState.loginUser != null) {
            return centerText(GlobalState.loginUser.getCompany());
        }
        return centerText("");
    }

    /**
     * Builds footer lines with address, phone, and welcome message
     */
    public ArrayList<String> buildFooter(boolean isSmallSpace) {
        ArrayList<String> lines = new ArrayList<>();

        if (GlobalState.loginUser != null) {
            SdkUser user = GlobalState.loginUser;

            // The address is added only when isSmallSpace is true. It is normalized by CityUtils
            // first and is skipped if the result is null or empty.
            if (isSmallSpace) {
                String address = CityUtils.normalizeCityName(user.getAddress());
                if (address != null && !address.equals("")) {
                    // Each label comes from the string resources and is joined to its value with a
                    // full-width colon. The result is then wrapped, so a long address or phone
                    // number continues on further lines.
                    address = PosApplication.getInstance().getString(R.string.address)
                            + "：" + address;
                    ArrayList<String> addressLines = wrapText(address);
                    lines.addAll(addressLines);
                }
            }

            String tel = user.getTel();
            if (tel != null && !tel.equals("")) {
                tel = PosApplication.getInstance().getString(R.string.tel) + "：" + tel;
                ArrayList<String> telLines = wrapText(tel);
                lines.addAll(telLines);
            }
        }

        // The dashed separator appears only if an address or phone line was added, so with no user
        // details the message follows directly.
        if (lines.size() > 0) {
            lines.add(solidLine());
        }

        String welcome = PosApplication.getInstance().getString(R.string.welcome);
        String receiptMsg = "";

        if (GlobalState.userOption == null) {
            receiptMsg = "";
        } else {
            receiptMsg = GlobalState.userOption.getTicketReceiptMessage();
        }

        // A configured receipt message is wrapped and left as it stands, with no centering. Only
        // when that message is null or empty does the resource welcome text get centered instead.
        if (receiptMsg != null && !receiptMsg.equals("")) {
            ArrayList<String> receiptLines = wrapText(receiptMsg);
            lines.addAll(receiptLines);
        } else {
            ArrayList<String> welcomeLines = centerText(welcome);
            lines.addAll(welcomeLines);
        }

        return lines;
    }

    /**
     * Builds a horizontal line of dashes
     */
    public String solidLine() {
        LogUtil2.printLong("PrintFun printLine maxLineLength = " + lineWidth);

        StringBuffer sbLine = new StringBuffer(lineWidth);
        // With a lineWidth of 32, this gives 32 dashes followed by the newline string.
        for (int i = 0; i < lineWidth; i++) {
            sbLine.append("-");
        }
        sbLine.append(printer.newlineStr);
        return sbLine.toString();
    }

    /**
     * Builds a dotted line (alternating dash and space)
     */
    public String dottedLine() {
        LogUtil2.printLong("PrintFun printLine maxLineLength = " + lineWidth);

        StringBuffer sbLine = new StringBuffer(lineWidth);
        for (int i = 0; i < lineWidth; i++) {
            // Even positions get a dash and odd positions get a space. A width of 32 gives 16 of
            // each, starting with a dash and ending with a space.
            if (i % 2 == 0) {
                sbLine.append("-");
            } else {
                sbLine.append(" ");
            }
        }
        sbLine.append(printer.newlineStr);
        return sbLine.toString();
    }

    /**
     * Centers text within the print line width.
     * Wraps text if it exceeds lineWidth.
     */
    public ArrayList<String> centerText(String text) {
        LogUtil2.printLong("PrintFun printCenter maxLineLength = " + lineWidth);

        int textWidth = StringUtils.getStringWidthDefault(text, printer);
        // Text wider than the line is wrapped into several left-aligned lines instead of being
        // centered.
        if (textWidth > lineWidth) {
            return wrapText(text);
        }

        StringBuffer sbLine = new StringBuffer(lineWidth);

        int spaceWidth = lineWidth - textWidth;
        // Integer division puts the smaller half of the free space on the left. For a width of 32
        // and text of width 7, the free space is 25, giving 12 spaces on the left.
        int halfWidth = (spaceWidth) / 2;
        for (int i = 0; i < halfWidth; i++) {
            sbLine.append(" ");
        }

        sbLine.append(text);

        // The right padding is found by measuring the built line, so the total comes to lineWidth.
        // In the example above, that puts 13 spaces on the right.
        int leftSpaces = lineWidth - StringUtils.getStringWidthDefault(sbLine.toString(), printer);
        for (int i = 0; i < leftSpaces; i++) {
            sbLine.append(" ");
        }

        sbLine.append(printer.newlineStr);
        ArrayList<String> centerLines = new ArrayList<>();
        centerLines.add(sbLine.toString());
        return centerLines;
    }

    /**
     * Centers text printed in the big font
     */
    public ArrayList<String> centerTextInFrame(String text) {
        // The width is measured in wide mode because the text prints in the big font. Both the
        // comparison with lineWidth and the padding use this larger measure.
        int textWidth = StringUtils.getStringWidth(text, true, printer);
        ArrayList<String> lines = new ArrayList<>();

        if (textWidth > lineWidth) {
            // When the text is too wide, the big-font and normal-font strings become separate list
            // entries around lines that are wrapped in wide mode.
            lines.add(printer.bigFontStr);
            ArrayList<String> wrapped = wrapLines(text, true);
            lines.addAll(wrapped);
            lines.add(printer.normalFontStr);
            return lines;
        }

        StringBuffer sbLine = new StringBuffer(lineWidth);

        int spaceWidth = lineWidth - textWidth;
        int halfWidth = (spaceWidth) / 2;
        for (int i = 0; i < halfWidth; i++) {
            sbLine.append(" ");
        }

        sbLine.append(printer.bigFontStr);
        sbLine.append(text);
        sbLine.append(printer.normalFontStr);

        // The right padding is worked out arithmetically instead of by measuring sbLine, because
        // sbLine now also holds the font strings. For a width of 32 and a wide width of 10, there
        // are 11 spaces on each side.
        int leftSpaces = lineWidth - halfWidth - textWidth;
        for (int i = 0; i < leftSpaces; i++) {
            sbLine.append(" ");
        }

        sbLine.append(printer.newlineStr);
        lines.add(sbLine.toString());
        return lines;
    }

    /**
     * Wraps text between the big font and normal font commands
     */
    public ArrayList<String> wrapInFrame(String text) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(printer.bigFontStr);
        // The text is always wrapped in wide mode, whether or not it would fit on one line.
        ArrayList<String> wrapped = wrapLines(text, true);
        lines.addAll(wrapped);
        lines.add(printer.normalFontStr);
        return lines;
    }

    /**
     * Wraps text between the medium font and normal font commands
     */
    public ArrayList<String> wrapInAltFrame(String text) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(printer.mediumFontStr);
        // Like wrapInFrame, this wraps in wide mode, so the text is measured at doubled width even
        // though the medium font string is used.
        ArrayList<String> wrapped = wrapLines(text, true);
        lines.addAll(wrapped);
        lines.add(printer.normalFontStr);
        return lines;
    }

    /**
     * Centers text padded with dashes
     */
    public ArrayList<String> centerTextDashed(String text) {
        ArrayList<String> lines = new ArrayList<>(lineWidth);

        int textWidth = StringUtils.getStringWidthDefault(text, printer);
        // Over-wide text is wrapped without dashes, just as in centerText.
        if (textWidth > lineWidth) {
            return wrapText(text);
        }

        StringBuffer sbLine = new StringBuffer(lineWidth);

        int spaceWidth = lineWidth - textWidth;
        // The fill works like centerText but uses dashes. For "TOTAL" (width 5) on 32 columns,
        // there are 13 dashes on the left and 14 on the right.
        int halfWidth = (spaceWidth) / 2;
        for (int i = 0; i < halfWidth; i++) {
            sbLine.append("-");
        }

        sbLine.append(text);

        int leftSepWidth = lineWidth - StringUtils.getStringWidthDefault(sbLine.toString(), printer);
        for (int i = 0; i < leftSepWidth; i++) {
            sbLine.append("-");
        }

        sbLine.append(printer.newlineStr);
        lines.add(sbLine.toString());
        return lines;
    }

    /**
     * Right-aligns text
     */
    public ArrayList<String> rightAlignText(String text) {
        ArrayList<String> lines = new ArrayList<>();
        int textWidth = StringUtils.getStringWidthDefault(text, printer);
        int leftSpaces = lineWidth - textWidth;

        // Only a positive gap gets padding. Text exactly lineWidth wide, or wider, goes to
        // wrapText instead, which keeps a line of exact width as one unpadded line.
        if (leftSpaces > 0) {
            StringBuffer sbLine = new StringBuffer(lineWidth);
            for (int i = 0; i < leftSpaces; i++) {
                sbLine.append(" ");
            }
            sbLine.append(text).append(printer.newlineStr);
            lines.add(sbLine.toString());
        } else {
            lines.addAll(wrapText(text));
        }

        return lines;
    }

    /**
     * Creates a two-column layout (label left, value right)
     */
    public ArrayList<String> twoColumns(String left, String right) {
        ArrayList<String> lines = new ArrayList<>();
        boolean leftWidthExceedsStr = false;

        // A left text that is too wide is wrapped first, and the flag stops it from being written
        // again below.
        if (StringUtils.getStringWidthDefault(left, printer) > lineWidth) {
            ArrayList<String> wrappedLeft = wrapText(left);
            lines.addAll(wrappedLeft);
            leftWidthExceedsStr = true;
        }

        // A right text that is too wide goes on lines of its own under the left text, handled by
        // rightAlignText, which then wraps it.
        if (StringUtils.getStringWidthDefault(right, printer) > lineWidth) {
            if (!leftWidthExceedsStr) {
                lines.add(left + printer.newlineStr);
            }
            ArrayList<String> rightLines = rightAlignText(right);
            lines.addAll(rightLines);
        } else {
            int leftWidth = StringUtils.getStringWidthDefault(left, printer);

            if (!leftWidthExceedsStr) {
                int remainingSpace = lineWidth - leftWidth;
                int rightWidth = StringUtils.getStringWidthDefault(right, printer);

                // Both texts fit on one line only if their widths together are at most lineWidth.
                // For example, on 32 columns, "Total" and "12.50" (5 each) are separated by 22
                // spaces. When they fill the line exactly, they touch with no space between.
                if (remainingSpace >= rightWidth) {
                    StringBuffer sbLine = new StringBuffer(lineWidth);
                    sbLine.append(left);

                    int leftSpaces = lineWidth - StringUtils.getStringWidthDefault(left, printer)
                            - StringUtils.getStringWidthDefault(right, printer);
                    for (int i = 0; i < leftSpaces; i++) {
                        sbLine.append(" ");
                    }

                    sbLine.append(right).append(printer.newlineStr);
                    lines.add(sbLine.toString());
                } else {
                    // If the two texts do not fit together, the left text takes its own line and
                    // the right text is right-aligned on the next.
                    lines.add(left + printer.newlineStr);
                    lines.addAll(rightAlignText(right));
                }
            } else {
                // After a wrapped left text, the right text is right-aligned on its own line
                // beneath it.
                StringBuffer sbLine = new StringBuffer(lineWidth);
                int leftSpaces = lineWidth - StringUtils.getStringWidthDefault(right, printer);
                for (int i = 0; i < leftSpaces; i++) {
                    sbLine.append(" ");
                }
                sbLine.append(right).append(printer.newlineStr);
                lines.add(sbLine.toString());
            }
        }

        return lines;
    }

    /**
     * Wraps text into multiple lines based on normal print line width
     */
    public ArrayList<String> wrapText(String text) {
        return wrapLines(text, false);
    }

    /**
     * Wraps text lines with newlines appended
     */
    public ArrayList<String> wrapLines(String text, boolean isWide) {
        // splitLines returns the pieces without line endings. The newline string is appended to
        // each entry in place.
        ArrayList<String> lines = splitLines(text, lineWidth, isWide);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            line += printer.newlineStr;
            lines.set(i, line);
        }
        return lines;
    }

    /**
     * Breaks text character by character into lines that fit within maxCharWidth.
     * Accounts for wide vs normal character multipliers via isWide flag.
     */
    public ArrayList<String> splitLines(String text, int maxCharWidth, boolean isWide) {
        ArrayList<String> lines = new ArrayList<>();

        // Text that already fits is returned as a single unchanged entry. This also covers text
        // for which the width function returns 0.
        if (StringUtils.getStringWidth(text, isWide, printer) <= maxCharWidth) {
            lines.add(text);
            return lines;
        }

        char[] chars = text.toCharArray();
        StringBuffer sbLine = new StringBuffer(maxCharWidth);

        // The width of the current line is measured again for each character. A wide character
        // counts 2, or 4 in wide mode, and any other character counts 1, or 2 in wide mode.
        for (int i = 0; i < chars.length; i++) {
            if (CharUtil.isWideChar(chars[i])) {
                int lineLen = StringUtils.getStringWidth(sbLine.toString(), isWide, printer);
                int wideCharWidth = isWide ? 4 : 2;

                // When the next character would overflow the line, the current line is saved and
                // that character starts a new one. For example, with a width of 8 in normal mode,
                // "ABCDEFGHIJ" becomes "ABCDEFGH" and "IJ".
                if (lineLen + wideCharWidth > maxCharWidth) {
                    lines.add(sbLine.toString());
                    // StringBuffer.delete caps the end index at the buffer length, so passing
                    // length + 1 empties the buffer.
                    sbLine.delete(0, sbLine.length() + 1);
                    sbLine.append(chars[i]);
                } else {
                    sbLine.append(chars[i]);
                }
            } else {
                int lineLen = StringUtils.getStringWidth(sbLine.toString(), isWide, printer);
                int charWidth = isWide ? 2 : 1;

                if (lineLen + charWidth > maxCharWidth) {
                    lines.add(sbLine.toString());
                    sbLine.delete(0, sbLine.length() + 1);
                    sbLine.append(chars[i]);
                } else {
                    sbLine.append(chars[i]);
                }
            }

            // The final partial line is saved when the last character is reached, because the loop
            // only saves a line when it overflows.
            if (i == chars.length - 1) {
                lines.add(sbLine.toString());
            }
        }

        return lines;
    }

    /**
     * Splits text into lines using normal character widths
     */
    public ArrayList<String> splitLinesPlain(String text, int maxCharWidth) {
        return splitLines(text, maxCharWidth, false);
    }

    /**
     * Wraps text and joins the lines with newline separators.
     */
    public String joinWrappedText(String text, int maxCharWidth) {
        // Wrapping uses normal character widths. Unlike wrapLines, the newline string goes only
        // between lines, so the result has no trailing newline.
        ArrayList<String> wrapped = splitLines(text, maxCharWidth, false);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < wrapped.size(); i++) {
            if (i == wrapped.size() - 1) {
                sb.append(wrapped.get(i));
            } else {
                sb.append(wrapped.get(i));
                sb.append(printer.newlineStr);
            }
        }

        return sb.toString();
    }
}
