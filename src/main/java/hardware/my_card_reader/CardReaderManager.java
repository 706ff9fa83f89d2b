/*
 * Polls a BasicDevice card reader on a daemon thread and posts each non-null read to the event bus
 * as an InputEvent of type 1, with the data as a space-free hex string. getInstance hands out one
 * shared manager. Its constructor opens the device once and clears it if that fails, and the
 * worker opens it again before polling. stopRead only lowers the flag and drops the singleton, so
 * the worker closes and clears the device itself when its loop ends.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.BasicDevice;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.StringUtils;

public class CardReaderManager {

    private Thread readThread;
    private volatile boolean isRunning;

    /**
     * With NullCardReader here, getName returns null, so the constructor clears device and
     * startRead returns at once.
     */
    private BasicDevice device = new NullCardReader();

    private static CardReaderManager instance = null;
    public static synchronized CardReaderManager getInstance()
    {
        if (instance == null)
            instance = new CardReaderManager();
        return instance;
    }

    private CardReaderManager()
    {
        if (device.getName() == null) {
            device = null;
        } else {
            boolean isOk = device.openDevice();
            if (!isOk) {
                device = null;
            }
        }
    }

    public void startRead()
    {
        if (device == null)
            return;

        isRunning = true;
        readThread = new Thread(new Runnable()
        {
            public void run()
            {
                if (!device.openDevice())
                {
                    return;
                }

                boolean cardInserted = false;
                // The pause is 300 ms after a check that found the device ready and 2000 ms
                // otherwise, so an inserted card is polled up to about three times a second.
                while (isRunning) {
                    if (device.isReady()) {
                        cardInserted = true;

                        byte[] data = device.readData();
                        if (data != null) {
                            String dstr = StringUtils.bytesToHex(data).replace(" ", "");
                            LogUtil2.printLong("startRead data = " + dstr);
                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setType(1);
                            inputEvent.setData(dstr);
                            BusProvider.getInstance().post(inputEvent);
                        }
                    } else {
                        cardInserted = false;
                    }

                    try {
                        if (cardInserted) {
                            Thread.sleep(300);
                        } else {
                            Thread.sleep(2000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                device.closeDevice();
                device = null;
            }
        });
        readThread.setDaemon(true);
        readThread.start();
    }

    public void stopRead()
    {
        isRunning = false;
        // Clearing the singleton makes the next getInstance build a fresh manager while the old
        // worker may still be in its last sleep.
        instance = null;
    }
}
