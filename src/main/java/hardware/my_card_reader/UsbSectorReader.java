/*
 * Scans a contactless card block by block and reports its progress as text, using the same native
 * library and USB open sequence as UsbCardReader. The worker waits for the device and a card. For
 * each of 16 sectors and 4 blocks it then searches for the card, authenticates with the configured
 * key, and reads and decodes the block. Every message is appended to resultBuffer, and the whole
 * text so far goes to SectorListener.onData after each step, so the listener sees a growing
 * transcript of the current pass. One full scan clears isRunning and ends the thread.
 */
package hardware.my_card_reader;

import android.text.TextUtils;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.resource.ByteDecoder;
import cn.valririo.www.util.StringUtils;

import com.example.mtreader.MT3NativeFunc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UsbSectorReader {

    /**
     * Starts true and startRead never sets it, so after a finished scan or stopRead, another
     * startRead on the same instance leaves its loop at once.
     */
    private volatile boolean isRunning = true;
    private Thread readThread;
    private int deviceFd;
    private int lastStatus = -1;
    private final int vendorId = 9124;
    private final int productId = 524;
    private String key; //密码
    private int blockIndex;//目标数据块
    private int cardType;//卡存储类型
    private boolean skipAuth = true;
    private UsbDeviceHelper usbHelper;
    private SectorListener listener;
    private StringBuffer resultBuffer;
    public static boolean deviceReady;

    public boolean isRunning() {
        return isRunning;
    }

    public interface SectorListener {
        void onData(String content);
    }

    public UsbSectorReader(SectorListener listener) {
        usbHelper = new UsbDeviceHelper(PosApplication.getInstance());
        this.listener = listener;
    }

    public void startRead() {
        if (usbHelper == null)
            usbHelper = new UsbDeviceHelper(PosApplication.getInstance());
        resultBuffer = new StringBuffer();
        skipAuth = SettingsStore.getCardSkipAuth();
        key = SettingsStore.getCardKey();
        cardType = SettingsStore.getCardDataType();
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    // The transcript restarts on every pass, so each waiting prompt replaces the
                    // previous one instead of piling up.
                    resultBuffer.setLength(0);
                    // With authentication skipped, nothing is read, and each pass goes straight to
                    // the next until stopRead clears isRunning.
                    if (skipAuth) continue;
                    // An empty version string means the native device is not open, so the prompt
                    // is sent, initDevice is retried and the 500 ms pause follows.
                    if (TextUtils.isEmpty(MT3NativeFunc.getversion())) {
                        if (listener != null && isRunning)
                            listener.onData(resultBuffer.append("请先插入读卡器").toString());
                        initDevice();
                    } else {
                        byte[] command_rep = new byte[20];
                        //寻卡
                        int st = MT3NativeFunc.rfcard(command_rep);
                        LogUtil2.logError("chl", "startRead st>>>>>>" + st);
                        if (st == 0) {
                            // 遍历16个扇区，每个扇区4个数据块
                            for (int i = 0; i < 16; i++) {
                                for (int j = 0; j < 4; j++) {
                                    // Blocks are numbered from 0 across sectors: for example,
                                    // sector 3 block 2 is 3*4+2 = 14, and the 16 sectors cover
                                    // blocks 0 to 63.
                                    blockIndex = i * 4 + j;
                                    // The card is searched for again before each block, and once
                                    // more if that search fails; only two misses in a row write a
                                    // failure line, and the scan moves on to the next block.
                                    int st1 = MT3NativeFunc.rfcard(command_rep);
                                    LogUtil2.logError("chl", "startRead st>>>>>>" + st1);
                                    if (st1 == 0) {
                                        if (authenticateSector(i, j))
                                            readSector(i, j);
                                    } else if (MT3NativeFunc.rfcard(command_rep) == 0) {
                                        if (authenticateSector(i, j))
                                            readSector(i, j);
                                    } else if (listener != null) {
                                        listener.onData(resultBuffer.append("扇区:" + i + " 数据块:" + j + " 读取失败，请勿移开卡片\n").toString());
                                    }
                                    // With this 100 ms pause for each block, a full scan of 64
                                    // blocks takes at least 6.4 s plus the time the device calls
                                    // take.
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            resultBuffer.append("读取完毕");
                            if (listener != null)
                                listener.onData(resultBuffer.toString());
                            // A completed scan ends the loop after the 500 ms pause; the helper
                            // and listener are left for stopRead to clear.
                            isRunning = false;
                        } else {
                            if (listener != null) {
                                listener.onData(resultBuffer.append("请将卡片放在读卡器上").toString());
                            }
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        readThread.setDaemon(true);
        readThread.start();
    }


    /**
     * 对卡的指定块进行密码认证
     */
    public boolean authenticateSector(int sectorIndex, int blockIndexOfSector) {
        byte[] sendmd = new byte[20];//密码计算
        byte[] sendbd = key.getBytes();//数据块存储的 密码赋值给sendbd
        int len = key.length();//密码长度
        len = len / 2;//密码长度
        MT3NativeFunc.asc2hex(sendbd, sendmd, len);//数据格式转换
        // The block authenticated is the blockIndex field set by the loop; the two parameters only
        // label the message. As with UsbCardReader, a 12-character key yields 6 bytes.
        int st = MT3NativeFunc.rfauthkey((byte) 0, (char) blockIndex, sendmd);//密码效验
        if (st == 0) {
            LogUtil2.printLong("jcs---->认证成功");
            // Success adds no line break, so the read result that follows lands on the same
            // transcript line.
            resultBuffer.append("扇区:" + sectorIndex + " 数据块:" + blockIndexOfSector + " 密码认证成功--> ");
            if (listener != null)
                listener.onData(resultBuffer.toString());
            return true;
        } else {
            resultBuffer.append("扇区:" + sectorIndex + " 数据块:" + blockIndexOfSector + " 密码认证失败\n");
            if (listener != null)
                listener.onData(resultBuffer.toString());
            LogUtil2.printLong("jcs---->认证失败 st = " + st);
            return false;
        }
    }

    /**
     * 读取指定块并把解码结果追加到输出
     */
    public void readSector(int sectorIndex, int blockIndexOfSector) {
        byte[] read_bd = new byte[32];
        // Reads the blockIndex field, as authenticateSector does, into a 32-byte buffer that is
        // decoded by cardType.
        int st = MT3NativeFunc.rfread((byte) blockIndex, read_bd);// 获取数据
        if (st == 0) {
            LogUtil2.printLong("jcs---->读数据成功1111 = " + new String(read_bd));
            String data = ByteDecoder.decodeBytes(cardType, read_bd);
            if (StringUtils.isBlank(data)) {
                data = "转码出错";
            }
            LogUtil2.printLong("jcs---->读数据成功22222 = " + data);
            LogUtil2.logError("chl", "寻卡成功：" + data);
            String type = "ASCII";
            // Labels the decode format: 0 is Hex, 1 ASCII, 2 Base64 and 3 Int32; any other value
            // keeps the ASCII label.
            switch (cardType) {
                case 1:
                    type = "ASCII";
                    break;
                case 0:
                    type = "Hex";
                    break;
                case 2:
                    type = "Base64";
                    break;
                case 3:
                    type = "Int32";
                    break;
            }
            resultBuffer.append("  转" + type + "-->" + data + "\n");
        } else {
            resultBuffer.append("读数据失败\n");
            LogUtil2.printLong("jcs---->读数据失败");
        }
        if (listener != null)
            listener.onData(resultBuffer.toString());
    }


    public void stopRead() {
        LogUtil2.logError("chl", "stopUsbCardRead>>>>>>>>>>>>>>>>>>>>>>");
        // Clearing listener stops further callbacks, because every onData call checks it;
        // releasing the helper does not wait for the worker to finish the block it is on.
        isRunning = false;
        readThread = null;
        listener = null;
        releaseDevice();
    }

    public synchronized void initDevice() {
        if (usbHelper == null)
            usbHelper = new UsbDeviceHelper(PosApplication.getInstance());
        int device_fd = usbHelper.getDeviceFd(vendorId, productId);
        if (device_fd < 0) {
            LogUtil2.logError("chl", "initUsbCardRead device_fd < 0");
            return;
        }
        String selinux_status = getSelinuxStatus();
        if ("Enforcing".equals(selinux_status.trim())) {
            deviceFd = MT3NativeFunc.opendevicefdpath(usbHelper.getDevicePath(), device_fd);
        } else {
            deviceFd = MT3NativeFunc.opendevicefd(device_fd);
        }
        if (deviceFd > 0 && !TextUtils.isEmpty(MT3NativeFunc.getversion())) {
            deviceReady = true;
        }
    }

    /**
     * A failure to run or read getenforce is rethrown unchecked, which ends initDevice and, when
     * called on the worker, the thread.
     */
    private String getSelinuxStatus() {
        try {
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
     * Shares its lock with initDevice; the null check makes a second release a no-op.
     */
    private synchronized void releaseDevice() {
        if (null != usbHelper) {
            usbHelper.release();
            usbHelper = null;
        }
    }

}
