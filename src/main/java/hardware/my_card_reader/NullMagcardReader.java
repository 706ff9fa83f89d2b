/*
 * Inert BlockDevice: its name is null, open fails, it is never ready, every block reads as an
 * empty array, and close and flush do nothing; MagcardManager treats the null name as no reader.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.BlockDevice;

public class NullMagcardReader implements BlockDevice {
    @Override
    public byte[] readBlock(int blockIndex) {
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

    @Override
    public void flush() {

    }
}
