/*
 * startReading checks that the weight service app is installed, binds to it by intent action and
 * starts the poll thread. The binding callback stores the IWeight proxy in weightService, and the
 * thread skips each cycle until it is set. Each cycle fetches a Weight, skips posting while an
 * overload or zero-point flag is set, scales the integer net and tare values by the reported
 * decimal count and posts them. stopReading stops the thread and unbinds. The disconnect callback
 * clears weightService, pausing posts until onServiceConnected sets it again. Tare and zero
 * requests are forwarded to the service.
 */
package hardware.scale;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;

import com.zenvatec.weightservice.IWeight;
import com.zenvatec.weightservice.Weight;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Scale driver that reads weight from the "com.zenvatec.weightservice" app through a bound Android
 * service. A daemon thread polls it about every 300 ms.
 */
public class WeightServiceScale extends ScaleDriver {

    private final byte[] commandBytes = {0x02, (byte) 0x81, 0x30, 0x30, 0x30, 0x03, 0x31, 0x31};

    /**
     * Used only by formatWeight, which runs only on the poll thread; each pattern rounds to its
     * fixed number of decimals.
     */
    DecimalFormat formatInt = new DecimalFormat("#0");
    DecimalFormat formatOneDecimal = new DecimalFormat("#0.0");
    DecimalFormat formatTwoDecimals = new DecimalFormat("#0.00");
    DecimalFormat formatThreeDecimals = new DecimalFormat("#0.000");

    private IWeight weightService;
    private volatile WeightPollThread pollThread;
    private WeightServiceConnection weightConnection;
    /**
     * Replaced each cycle by the service result; on a RemoteException it keeps the previous
     * cycle's object, or the one made in startReading, and that object is processed again.
     */
    private Weight weightData;
    private BigDecimal tareValue;

    private volatile boolean stopped = false;

    @Override
    public void startReading() {
        LogUtil2.printLong("太航电子秤");

        stopped = false;
        weightData = new Weight();

        // Without the service app, stopped is set and neither the binding nor the thread is
        // started.
        if (!KeyboardUtil.isAppInstalled("com.zenvatec.weightservice")) {
            stopped = true;
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.zenvatec.weight");
        weightConnection = new WeightServiceConnection();
        KeyboardUtil.bindService(intent, weightConnection);

        pollThread = new WeightPollThread();
        pollThread.setDaemon(true);
        pollThread.start();
    }

    /**
     * pointnumber is the number of decimals in the raw integer: e.g. 2 and 1234 give 12.34f,
     * formatted as "12.34", and 0 gives "1234"; any value other than 0 to 3 uses three decimals.
     * The division is done in float before formatting.
     */
    private BigDecimal formatWeight(int pointnumber, int weighttmp) {
        BigDecimal result;
        switch (pointnumber) {
            case 0:
                result = NumberUtil.toBigDecimal(formatInt.format(weighttmp));
                break;
            case 1:
                result = NumberUtil.toBigDecimal(formatOneDecimal.format(weighttmp / 10f));
                break;
            case 2:
                result = NumberUtil.toBigDecimal(formatTwoDecimals.format(weighttmp / 100f));
                break;
            case 3:
                result = NumberUtil.toBigDecimal(formatThreeDecimals.format(weighttmp / 1000f));
                break;
            default:
                result = NumberUtil.toBigDecimal(formatThreeDecimals.format(weighttmp / 1000f));
                break;
        }
        return result;
    }

    private class WeightPollThread extends Thread {

        @Override
        public void run() {
            super.run();

            while (true) {
                if (stopped || isInterrupted() || pollThread != this) {
                    break;
                }

                try {
                    // Sleeping before the service check gives the binding time to complete; an
                    // interrupt here is only printed.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Re-checking pollThread after the sleep keeps an older thread from posting once a
                // newer one has been stored; the continue then reaches the stop check at the top.
                if (weightService == null || pollThread != this) {
                    continue;
                }

                try {
                    weightData = weightService.getWeight();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // 可能断开连接了
                if (weightData == null) {
                    // A null result is treated as a lost service: stopReading unbinds and this
                    // thread ends.
                    stopReading();
                    break;
                }

                // Overload and the two zero-point flags skip posting for this cycle; polling
                // continues.
                if (weightData.getOverLoadMark() == 1) {
                    LogUtil2.printLong("XXXX 超载");
                    continue;
                }

                if (weightData.getOpenZeroHighMark() == 1) {
                    LogUtil2.printLong("XXXX 零点高");
                    continue;
                }

                if (weightData.getOpenZeroLowMark() == 1) {
                    LogUtil2.printLong("XXXX 零点低");
                    continue;
                }

                int pointnumber = weightData.getPointnumber();
                BigDecimal netWeight = formatWeight(pointnumber, weightData.getNetWeight());
                if (netWeight != null) {
                    tareValue = formatWeight(pointnumber, weightData.getTareWeight());
                    // The last argument is 1 when the tare is non-zero and 0 when it is zero.
                    postWeight(netWeight, tareValue, tareValue.signum() == 0 ? 0 : 1);
                }
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopReading() {
        stopped = true;
        if (weightConnection != null) {
            // The field is nulled after unbinding so a second stopReading, which may come from the
            // poll thread, from onServiceConnected or from the caller, does not unbind again.
            PosApplication.getInstance().unbindService(weightConnection);
            weightConnection = null;
        }
    }

    private class WeightServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            weightService = IWeight.Stub.asInterface(service);
            // asInterface returns null for a null binder; the scale is then reported as failed and
            // reading stops.
            if (weightService == null) {
                PosApplication.getInstance().showResToastShort(R.string.scale_error);
                stopReading();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The poll thread keeps running and skips its cycles while this is null.
            weightService = null;
        }
    }

    public boolean isConnected() {
        return weightService != null;
    }

    @Override
    public boolean supportsTare() {
        if (!isConnected()) {
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
            return false;
        }

        try {
            // Returns the service's own answer; a remote failure returns false.
            return weightService.setTare();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean supportsZero() {
        try {
            if (isConnected()) {
                return weightService.setZero();
            } else {
                PosApplication.getInstance().showResToastShort(R.string.scale_error);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getPrecision() {
        return 7;
    }
}
