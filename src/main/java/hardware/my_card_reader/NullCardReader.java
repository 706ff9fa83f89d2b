/*
 * Inert BasicDevice: its name is null, open fails, it is never ready and reads return an empty
 * array; CardReaderManager treats the null name as no reader.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.BasicDevice;

public class NullCardReader implements BasicDevice {
    @Override
    public byte[] readData() {
        return new byte[0];
    }

    @Override
    public void closeDevice() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean openDevice() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
