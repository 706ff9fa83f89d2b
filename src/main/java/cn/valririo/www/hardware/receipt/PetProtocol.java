/*
 * Produces the printed boarding agreement for a pet appointment. toPrintStrings loads the
 * agreement template and fills its #{...} placeholders from the appointment and the logged-in
 * shop. It then swaps bracket markers for the printer's font commands and passes every line
 * through a ReceiptFormatter. It returns null when no valid template text is found or a
 * ParseException is raised.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.util.AssetUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建寄养协议打印任务
 */
public class PetProtocol extends PrintFormatter {

    private Appointment appointment;

    public PetProtocol(Appointment appointment) {
        this.appointment = appointment;
        LogUtil2.printLong("PetProtocolJob new");
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        try {
            // 加载协议
            String protocolStr = PathConfig.readFile(PathConfig.dataDir + "/pet_protocol");

            if (TextUtils.isEmpty(protocolStr)) {
                protocolStr = AssetUtils.readAssetLines(PosApplication.getInstance(), "pet_protocol");
            }

            LogUtil2.printLong("PetProtocolJob protocolStr before = " + protocolStr);

            if (!StringUtils.isValidString(protocolStr)) {
                return null;
            }

            // 替换各项内容
            protocolStr = protocolStr.replace("#{店名}", GlobalState.loginUser.getCompany());
            protocolStr = protocolStr.replace("#{会员姓名}", appointment.getCustomerName());
            protocolStr = protocolStr.replace("#{电话}", appointment.getCustomerTel());
            protocolStr = protocolStr.replace("#{宠物名字}", appointment.getServiceObjectName());
            protocolStr = protocolStr.replace("#{品种}", appointment.getServiceObjectTypeName());
            int serviceObjectSex = appointment.getServiceObjectSex();
            // A code of 1 prints 公, 2 prints 母, and any other value prints 未知.
            String sex = serviceObjectSex == 1 ? "公" : (serviceObjectSex == 2 ? "母" : "未知");
            protocolStr = protocolStr.replace("#{性别}", sex);
            protocolStr = protocolStr.replace("#{乙方电话}", GlobalState.loginUser.getTel());
            protocolStr = protocolStr.replace("#{寄养开始时间}", appointment.getBeginDateTime());
            protocolStr = protocolStr.replace("#{寄养结束时间}", appointment.getEndDateTime());
            // The day count is rounded up, and a result of 0 is printed as 1, so a same-day stay
            // still counts as one day.
            int days = DateUtils.daysBetweenDateTimeCeil(appointment.getBeginDateTime(), appointment.getEndDateTime());
            protocolStr = protocolStr.replace("#{共计几天}", "" + (days == 0 ? 1 : days));
            protocolStr = protocolStr.replace("#{备注}", appointment.getRemarks());
            protocolStr = protocolStr.replace("#{结账时间}", appointment.getCreatedDatetime());

            // [[ ]] marks medium text and [% %] marks big text. Both closing markers restore the
            // normal font.
            protocolStr = protocolStr.replace("[[", printer.mediumFontStr);
            protocolStr = protocolStr.replace("]]", printer.normalFontStr);
            protocolStr = protocolStr.replace("[%", printer.bigFontStr);
            protocolStr = protocolStr.replace("%]", printer.normalFontStr);


            // 每一行都调用一下格式化接口
            String[] lines = protocolStr.split("\n");
            ArrayList<String> nestingLines = new ArrayList<>(lines.length * 2);
            ReceiptFormatter formatter = new ReceiptFormatter(printer);
            for (String line : lines) {
                List<String> retLines = formatter.wrapText(line);
                nestingLines.addAll(retLines);
            }

            // 留白一段距离
            nestingLines.add(printer.newlineStr);
            nestingLines.add(printer.newlineStr);
            nestingLines.add(printer.newlineStr);
            nestingLines.add(printer.newlineStr);

            return nestingLines;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
