/*
 * Base class for scale drivers. Subclasses start and stop reading and report each weight through
 * postWeight, which posts a ScaleEvent on the bus. The capability methods default to true and the
 * precision to 0.
 */
package cn.valririo.www.hardware.scale;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

import java.math.BigDecimal;

public abstract class ScaleDriver {

    public abstract void startReading();

    public abstract void stopReading();

    public boolean supportsTare() {
        return true;
    }

    public boolean supportsZero() {
        return true;
    }

    public boolean supportsStable() {
        return true;
    }

    public int getPrecision() {
        return 0;
    }

    protected void postWeight(BigDecimal weight, BigDecimal tare, int unit) {
        ScaleEvent scaleEvent = new ScaleEvent();
        scaleEvent.setWeight(weight);
        scaleEvent.setTare(tare);
        // The unit argument is stored as the event's status.
        scaleEvent.setStatus(unit);
        BusProvider.getInstance().post(scaleEvent);
    }

    /**
     * Finds hexBytes in a hex string at a byte boundary (an even index) from {@code from} on, or -1.
     */
    protected static int indexOfHexBytes(String hex, String hexBytes, int from) {
        int i = hex.indexOf(hexBytes, from);
        // Skips matches at odd indexes, which straddle two bytes. For example, searching "0AB1AB"
        // for "AB" finds index 1 (odd), searches again from 2 and returns 4.
        while (i >= 0 && i % 2 != 0) {
            i = hex.indexOf(hexBytes, i + 1);
        }
        return i;
    }

}
