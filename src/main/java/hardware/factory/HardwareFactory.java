/*
 * Looks up the serial LED display for the port path held in settings, first copying that path into
 * the inherited static portPath field.
 */
package hardware.factory;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.led.LedDisplay;
import cn.valririo.www.hardware.led.SerialLedDisplay;

public class HardwareFactory extends SerialLedDisplay {

    public final static LedDisplay getHardware() {
        portPath = SettingsStore.getPortPath();

        return SerialLedDisplay.getInstance(portPath);
    }
}
