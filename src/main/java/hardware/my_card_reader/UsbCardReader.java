/*
 * Polls a USB contactless card reader through the MT3NativeFunc native library on a daemon thread
 * and posts what it reads to the event bus. startRead loads the card settings. On each pass the
 * loop either opens the device through initDevice, when the native version string is empty, or
 * searches for a card. With authentication skipped it posts the card UID; otherwise it
 * authenticates the configured block with the stored key and posts the decoded block. initDevice
 * and releaseDevice are synchronized around the shared usbHelper, and readCard does a one-off UID
 * lookup outside the loop.
 */
package hardware.my_card_reader;

import android.text.TextUtils;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ByteDecoder;
import cn.valririo.www.util.StringUtils;

import com.example.mtreader.MT3NativeFunc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UsbCardReader {

    private volatile boolean isRunning;
    private volatile Thread readThread;
    private int deviceFd;
    private int lastStatus = -1;
    private final int vendorId = 9124;
    private final int productId = 524;
    private String key; //密码
    private int blockIndex;//目标数据块
    private int cardType;//卡存储类型
    private boolean skipAuth = true;
    private UsbDeviceHelper usbHelper;
    /**
     * Set when initDevice gets a positive descriptor and a version string; nothing in this class
     * sets it back to false.
     */
    public static boolean deviceReady;


    public UsbCardReader() {
        usbHelper = new UsbDeviceHelper(PosApplication.getInstance());
    }

    public void startRead() {
        if (usbHelper == null)
            usbHelper = new UsbDeviceHelper(PosApplication.getInstance());
        skipAuth = SettingsStore.getCardSkipAuth();
        if (!skipAuth) {
            int sector = SettingsStore.getCardSector();
            // For example, sector 5 block 2 gives 5*4+2 = 22, and sector 33 block 3 gives
            // (33-32)*16+3+128 = 147.
            if (sector < 32) {
                //0-31扇区 扇区数据块数为4 的计算
                blockIndex = sector * 4 + SettingsStore.getCardSectorBlock();
            } else {
                //32-39扇区 扇区数据块数为16 的计算
                blockIndex = (sector - 32) * 16 + SettingsStore.getCardSectorBlock() + 128 /*前32个扇区*/;
            }
            key = SettingsStore.getCardKey();
            cardType = SettingsStore.getCardDataType();
        }

        isRunning = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Comparing readThread with the current thread ends this loop once stopRead nulls
                // the field or a later startRead replaces it, even if isRunning is true again.
                while (isRunning && readThread == Thread.currentThread()) {
                    // An empty version string means the native device is not open yet, so each
                    // pass retries initDevice until it succeeds.
                    if (TextUtils.isEmpty(MT3NativeFunc.getversion())) {
                        initDevice();
                    } else {
                        byte[] command_rep = new byte[20];
                        byte[] uid = new byte[8];
                        //寻卡
                        int st = MT3NativeFunc.rfcard(command_rep);
                        LogUtil2.logError("chl", "startRead st>>>>>>" + st);
                        // A status of 0 means a card answered; hex2asc turns the first 4 response
                        // bytes into the 8-byte uid buffer that becomes the posted string.
                        if (st == 0) {
                            if (skipAuth) {
                                MT3NativeFunc.devbeep(4, 0, 1);
                                MT3NativeFunc.hex2asc(command_rep, uid, 4);//数据格式转换
                                String data = new String(uid);//数据转换成字符串
                                LogUtil2.logError("chl", "寻卡成功：" + data);
                                InputEvent inputEvent = new InputEvent();
                                inputEvent.setType(1);
                                inputEvent.setData(data);
                                BusProvider.getInstance().post(inputEvent);
                                // Together with the 500 ms pause below, this holds the loop about
                                // 3.5 s after each post, so a card left on the reader is reported
                                // at that pace.
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (authenticate()) {
                                    readBlock();
                                }
                            }
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A helper that initDevice made after stopRead released the old one is released too.
                if (!isRunning)
                    releaseDevice();
            }
        });
        readThread.setDaemon(true);
        readThread.start();

    }


    /**
     * 对卡的目标数据块进行密码认证
     */
    public boolean authenticate() {
        byte[] sendmd = new byte[20];//密码计算
        byte[] sendbd = key.getBytes();//数据块存储的 密码赋值给sendbd
        // key must be set, which startRead does only when authentication is on; two key characters
        // make one byte, so a 12-character key gives 6 bytes, and an odd last character is
        // ignored.
        int len = key.length();//密码长度
        len = len / 2;//密码长度
        MT3NativeFunc.asc2hex(sendbd, sendmd, len);//数据格式转换
        int st = MT3NativeFunc.rfauthkey((byte) 0, (char) blockIndex, sendmd);//密码效验
        if (st == 0) {
            LogUtil2.printLong("jcs---->认证成功");
            return true;
        } else {
            LogUtil2.printLong("jcs---->认证失败 st = " + st);
            ToastEvent toastEvent = new ToastEvent();
            toastEvent.setErrorMsg(PosApplication.getInstance().getString(R.string.password_error));
            BusProvider.getInstance().post(toastEvent);
            return false;
        }
    }

    /**
     * 读取目标数据块，解码后发送
     */
    public void readBlock() {
        byte[] read_bd = new byte[32];
        int st = MT3NativeFunc.rfread((byte) blockIndex, read_bd);// 获取数据
        if (st == 0) {
            MT3NativeFunc.devbeep(4, 0, 1);
            String data = ByteDecoder.decodeBytes(cardType, read_bd);
            if (StringUtils.isBlank(data)) {
                ToastEvent toastEvent = new ToastEvent();
                toastEvent.setErrorMsg(PosApplication.getInstance().getString(R.string.data_type_error));
                BusProvider.getInstance().post(toastEvent);
            } else {
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(1);
                inputEvent.setData(data);
                BusProvider.getInstance().post(inputEvent);
            }
            // The 3 s pause follows any successful read, whatever the decode result; a failed read
            // is only logged, and the loop tries again after 500 ms.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            LogUtil2.printLong("jcs---->读数据失败");
        }
    }

    // 寻卡并返回卡号，失败返回 null
    public String readCard() {
        // Runs a single search on the caller's thread; it searches right after initDevice without
        // checking whether the open worked, so it may return null.
        String version = MT3NativeFunc.getversion();
        LogUtil2.logError("chl", "startRead >>>>>>>>>>>>version>>>" + version);
        if (TextUtils.isEmpty(version)) {
            initDevice();
        }
        byte[] command_rep = new byte[20];
        byte[] uid = new byte[8];
        int st = MT3NativeFunc.rfcard(command_rep);
        if (st == 0) {
            MT3NativeFunc.hex2asc(command_rep, uid, 4);//数据格式转换
            String data = new String(uid);//数据转换成字符串
            LogUtil2.logError("chl", "寻卡成功：" + data);
            return data;
        }
        return null;
    }

    public void stopRead() {
        LogUtil2.logError("chl", "stopUsbCardRead>>>>>>>>>>>>>>>>>>>>>>");
        // Clearing both the flag and readThread makes the loop exit on its next check; because
        // isRunning is false, the loop then releases again, which the null check turns into a
        // no-op.
        isRunning = false;
        readThread = null;
        releaseDevice();
    }

    public synchronized void initDevice() {
        if (usbHelper == null)
            usbHelper = new UsbDeviceHelper(PosApplication.getInstance());
        // A negative descriptor leaves deviceFd and deviceReady unchanged; the loop tries again on
        // a later pass.
        int device_fd = usbHelper.getDeviceFd(vendorId, productId);
        if (device_fd < 0) {
            LogUtil2.logError("chl", "initUsbCardRead device_fd < 0");
            return;
        }
        String selinux_status = getSelinuxStatus();
        // The getenforce output ends with a line break, hence the trim; under Enforcing, the
        // native open also gets the device path.
        if ("Enforcing".equals(selinux_status.trim())) {
            deviceFd = MT3NativeFunc.opendevicefdpath(usbHelper.getDevicePath(), device_fd);
        } else {
            deviceFd = MT3NativeFunc.opendevicefd(device_fd);
        }
        if (deviceFd > 0 && !TextUtils.isEmpty(MT3NativeFunc.getversion())) {
            deviceReady = true;
        }
    }

    private String getSelinuxStatus() {
        try {
            // Reads all of getenforce's output in 4096-character chunks and then waits for the
            // process; a failure is rethrown unchecked, which leaves initDevice early and, on the
            // worker, ends the thread.
            Process process = Runtime.getRuntime().exec("getenforce");
            BufferedReader bferr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] lineCache = new char[4096];
            int readCount = 0;
            StringBuffer stringBuilder = new StringBuffer();
            while ((readCount = bferr.read(lineCache)) > 0) {
                stringBuilder.append(lineCache, 0, readCount);
            }
            bferr.close();
            process.waitFor();
            return stringBuilder.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
        }
    }

    /**
     * Releases only the helper; isRunning and readThread are left as they are.
     */
    public void destroy() {
        releaseDevice();
    }

    /**
     * Shares its lock with initDevice so the helper is not released in the middle of an open;
     * repeated calls are no-ops.
     */
    private synchronized void releaseDevice() {
        if (null != usbHelper) {
            usbHelper.release();
            usbHelper = null;
        }
    }

}
