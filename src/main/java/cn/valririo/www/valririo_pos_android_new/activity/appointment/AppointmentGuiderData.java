/*
 * Pairs one guider with that guider's appointments grouped by an Integer key. The map starts as an
 * empty HashMap and the setter can replace it. The getter returns the live map, so changes a
 * caller makes through it are kept here.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import cn.valririo.www.mo.Appointment;
import cn.valririo.www.vo.SdkGuider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工预约信息
 */
public class AppointmentGuiderData {

    private SdkGuider sdkGuider;
    private Map<Integer, List<Appointment>> appointmentsByType = new HashMap<>();

    public AppointmentGuiderData(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public Map<Integer, List<Appointment>> getAppointmentsByType() {
        return appointmentsByType;
    }

    public void setAppointmentsByType(Map<Integer, List<Appointment>> appointmentsByType) {
        this.appointmentsByType = appointmentsByType;
    }
}
