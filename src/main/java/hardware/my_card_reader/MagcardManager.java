/*
 * Reads a BlockDevice magnetic card reader on a daemon thread and posts each non-empty block-1
 * read as an InputEvent of type 5, decoded with the default charset and stripped of spaces.
 * startRead gives the thread a local copy of the device, so stopRead can flush, close and null the
 * field while the loop keeps its own reference. isRunning is the only stop signal. Readiness is
 * checked once, right after the device is opened.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.BlockDevice;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

public class MagcardManager {

    private Thread readThread;
    private volatile boolean isRunning;

    private BlockDevice device;

    private static MagcardManager instance = null;

    public static synchronized MagcardManager getInstance() {
        if (instance == null)
            instance = new MagcardManager();
        LogUtil2.printLong("MagcardManager = " + instance);
        return instance;
    }

    private MagcardManager() {
        // device is always null at this point, so the NullMagcardReader is always tried; its null
        // name then clears device again, which makes startRead return at once.
        if (device == null) {
            device = new NullMagcardReader();
        }

        if (device.getName() == null) {
            device = null;
        }
    }

    public void startRead() {
        if (device == null)
            return;

        isRunning = true;
        final BlockDevice device = this.device;
        readThread = new Thread(new Runnable() {
            public void run() {
                if (!isRunning)
                    return;

                LogUtil2.printLong("XXXXXX MagcardManager openDevice start");
                device.openDevice();
                LogUtil2.printLong("XXXXXX MagcardManager openDevice end");
                boolean hasInited = false;
                if (isRunning) {
                    hasInited = device.isReady();
                }

                if (hasInited) {
                    LogUtil2.printLong("XXXXXX MagcardManager readTrack start");
                    // readBlock(1) is called again as soon as the previous call returns, so the
                    // pace of the loop is set by how long the device call takes.
                    while (isRunning) {
                        byte[] data = device.readBlock(1);
                        LogUtil2.printLong("XXXXXX MagcardManager readTrack end");
                        if (data != null && data.length > 0) {
                            LogUtil2.printLong("MagcardManager readTrack(1).len = " + data.length);
                            String dstr = new String(data);
                            LogUtil2.printLong("MagcardManager data = " + dstr);
                            String new_dstr = dstr.replace(" ", "");
                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setType(5);
                            inputEvent.setData(new_dstr);
                            BusProvider.getInstance().post(inputEvent);
                        }
                    }

                    // This pause runs once, after isRunning goes false and before the closing log
                    // lines; the device is closed by stopRead, not here.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    LogUtil2.printLong("XXXXXX MagcardManager close");
                    LogUtil2.printLong("XXXXXX MagcardManager read stop");
                } else {
                    LogUtil2.printLong("XXXXXX MagcardManager hasInited = false");
                }
            }
        });
        readThread.setDaemon(true);
        readThread.start();
    }

    public void stopRead() {
        LogUtil2.printLong("XXXXXX MagcardManager stopRead");
        // The flag is lowered first, so the loop starts no further readBlock after the current one
        // returns; clearing the field and the singleton makes the next getInstance build a new
        // manager.
        isRunning = false;
        if (device != null) {
            device.flush();
            device.closeDevice();
        }
        device = null;
        instance = null;
    }
}
