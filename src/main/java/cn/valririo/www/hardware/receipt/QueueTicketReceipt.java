/*
 * Builds the lines of a queue ticket from one queue record and store settings: a header in medium
 * font, the framed queue number, optional name, phone, people and waiting counts and time, the
 * merchant phone, welcome text, footer and an optional QR code. Which lines appear and how counts
 * are worded depend on AppSettings.industryIndex and on flags read from SettingsStore each time
 * the ticket is built.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PaperWidth;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.sync.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class QueueTicketReceipt extends PrintFormatter {

    private ProjectInfo queueInfo;

    private ReceiptFormatter printHelper;

    public QueueTicketReceipt(ProjectInfo queueInfo) {
        this.queueInfo = queueInfo;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {

        // The line width comes from the configured paper width and is set on the printer before
        // any line is laid out.
        printer.setLineWidth(PaperWidth.getPaperWidth());
        printHelper = new ReceiptFormatter(printer);
        List<String> resultList = new ArrayList<>();

        resultList.add(printer.mediumFontStr);
        resultList.addAll(printHelper.centerText(SettingsStore.getQueueHeader()));
        resultList.add(printer.normalFontStr);
        resultList.add(printHelper.solidLine());
        resultList.add(printer.newlineStr);

        // Queue number and id are joined with no separator into one framed line.
        resultList.addAll(printHelper.centerTextInFrame(queueInfo.getProjectNo() + queueInfo.getProjectId()));
        resultList.add(printer.newlineStr);


        if (AppSettings.industryIndex == 4) {
            resultList.addAll(printHelper.centerText(queueInfo.getProjectName()));
            resultList.add(printer.newlineStr);
            resultList.add(printer.newlineStr);
        }

        if (!TextUtils.isEmpty(queueInfo.getTel())) {
            resultList.addAll(printHelper.centerText("顾客电话：" + queueInfo.getTel()));
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (SettingsStore.isQueuePrintPeopleCount()) {
            if (AppSettings.industryIndex == 1) {
                stringBuilder.append("就餐人数：").append(queueInfo.getProjectType()).append("人");
            }

            if (AppSettings.industryIndex == 4) {
                // Here the people count is the status value plus one, so a status of 3 prints 4
                // people queued and, in the waiting part, 3 customers still waiting.
                stringBuilder.append("排队人数：").append(queueInfo.getProjectStatus() + 1).append("人");
            }
        }

        if (SettingsStore.isQueuePrintWaitCount()) {
            // The full-width comma is added only when a people-count part precedes it, so both
            // parts join into one centered line.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("，");
            }

            if (AppSettings.industryIndex == 1) {
                stringBuilder.append("还需等待").append(queueInfo.getProjectStatus()).append("桌").append("客人");
            }

            if (AppSettings.industryIndex == 4) {
                stringBuilder.append("还需等待").append(queueInfo.getProjectStatus()).append("个").append("客人");
            }
        }


        if (stringBuilder.length() > 0) {
            resultList.addAll(printHelper.centerText(stringBuilder.toString()));
        }

        if (SettingsStore.isQueuePrintTime()) {
            resultList.addAll(printHelper.centerText(queueInfo.getDateTime()));
        }

        // The builder is cleared and reused for the merchant phone line, which is printed whatever
        // the stored number is.
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append("商家电话：").append(SettingsStore.getMerchantTel());
        resultList.addAll(printHelper.centerText(stringBuilder.toString()));

        resultList.add(printHelper.solidLine());

        if (AppSettings.industryIndex == 1) {
            // Added as one raw string without centering, unlike the welcome text for the other
            // industry value.
            resultList.add("欢迎光临本店用餐，祝您用餐愉快！");
            resultList.add(printer.newlineStr);
        }

        if (AppSettings.industryIndex == 4) {
            resultList.addAll(printHelper.centerText("欢迎光临，祝您和宝宝玩的开心！"));
        }

        if (!TextUtils.isEmpty(SettingsStore.getQueueFooter())) {
            resultList.addAll(printHelper.centerText(SettingsStore.getQueueFooter()));
        }

        resultList.add(printer.newlineStr);

        // The QR code needs the setting on, a non-empty domain and a customer phone; the command
        // carries queueQrcodeUrl, not the domain itself.
        if (SettingsStore.isQueuePrintQrCode() && !TextUtils.isEmpty(AppSettings.domain) && !TextUtils.isEmpty(queueInfo.getTel())) {
            // QR code print command
            resultList.add("#QRC{" + AppSettings.queueQrcodeUrl + "}");
            resultList.add(printer.newlineStr);
            resultList.add("温馨提示，您可通过微信扫一扫查看排队进度");
            resultList.add(printer.newlineStr);
        }

        resultList.add(printer.newlineStr);


        return resultList;
    }
}
