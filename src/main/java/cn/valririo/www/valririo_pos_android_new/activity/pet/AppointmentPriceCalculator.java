/*
 * Turns an appointment into a charged quantity for a product. Time-billed products get the booked
 * duration in whole billing units, rounded up. Other products take the quantity already on the
 * appointment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.ApProduct;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

public class AppointmentPriceCalculator {

    public static BigDecimal calculatePrice(SdkProduct sdkProduct, Appointment appointment) {
        // One is returned when there is no product, or when there is no time attribute and no
        // appointment.
        BigDecimal result = BigDecimal.ONE;
        if (sdkProduct == null) {
            return result;
        }

        SyncProductCommonAttribute timeAttribute = sdkProduct.getTimeAttribute();
        if (timeAttribute != null) {
            int minutesForSalePrice = timeAttribute.getMinutesForSalePrice();
            String beginDateTime = "";
            String endDateTime = "";
            // With no appointment, or with both times empty, both ends are now, so the duration is
            // zero and the minimum below decides the result.
            if (appointment == null || (TextUtils.isEmpty(appointment.getBeginDateTime()) && TextUtils.isEmpty(appointment.getEndDateTime()))) {
                beginDateTime = DateUtils.getNowDateTimeString();
                endDateTime = beginDateTime;
            } else {
                beginDateTime = appointment.getBeginDateTime();
                endDateTime = appointment.getEndDateTime();
            }

            int minutes = DateUtils.minutesBetween(endDateTime, beginDateTime);
            // Short durations are raised to the minimum; e.g. 20 minutes with a 60-minute minimum
            // and 30-minute units becomes 60, giving 2 units.
            if (minutes < timeAttribute.getAtLeastMinutes().intValue()) {
                minutes = timeAttribute.getAtLeastMinutes();
            }
            // Number of charged time units, rounded up
            int quantity = minutes / minutesForSalePrice;
            // Rounds up: 95 minutes in 30-minute units gives 3 whole units with 5 left over, so 4
            // are charged.
            result = new BigDecimal(minutes % minutesForSalePrice == 0 ? quantity : quantity + 1);
        } else if (appointment != null) {
            ApProduct apProduct = appointment.getProducts().get(0);
            result = apProduct.getQuantity();
        }

        return result;
    }

}
