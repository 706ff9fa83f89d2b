/*
 * Base terminal that holds lists of pay methods and USB device info, plus a register URL, for
 * subclasses to fill. It defines activity and sync lifecycle hooks that callers invoke and
 * subclasses override.
 */
package cn.valririo.www.hardware.terminal;

import android.app.Activity;
import android.content.Context;

import cn.valririo.www.config2.FlagConstants;
import cn.valririo.www.hardware.display2.DisplayPanel;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Default terminal without hardware: onResume reports the printer component ready (InitEvent
 * type 0), the other hooks are no-ops and lookups return null, false or "0", so subclasses
 * override only what they support.
 */
public class PaymentTerminal {
    /**
     * Filled by subclasses. The getters return this list itself, not a copy, so changes made by
     * callers change the terminal's state.
     */
    protected List<SdkCustomerPayMethod> payMethods;
    protected List<SdkUsbInfo> usbInfos;
    protected String registerUrl;

    /**
     * Both lists start empty. The register URL starts as FlagConstants.placeholder.
     */
    public PaymentTerminal() {
        this.payMethods = new ArrayList<>(4);
        this.usbInfos = new ArrayList<>();
        this.registerUrl = FlagConstants.placeholder;
    }

    public List<SdkCustomerPayMethod> getPayMethods() {
        return this.payMethods;
    }

    public List<SdkUsbInfo> getUsbInfos() {
        return this.usbInfos;
    }

    public String getDefaultCode() {
        return "0";
    }

    public PaymentProcessor createEquipment(Context context) {
        return null;
    }

    public String getSn() {
        return null;
    }

    /**
     * The event is posted on every resume, so subscribers must handle repeated InitEvents.
     */
    public void onResume(Activity activity) {
        InitEvent event = new InitEvent();
        event.setType(0);
        BusProvider.getInstance().post(event);
    }

    public void onPause(Activity activity) {
    }

    public boolean isOnline() {
        return false;
    }


    public void onStart() {
    }

    public void onStop() {
    }

    public void onReset() {
    }

    public void onSync() {
    }

    public DisplayPanel getDisplay() {
        return null;
    }

    public boolean requiresCashDrawer() {
        return false;
    }
}
