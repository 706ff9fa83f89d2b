/*
 * Drives the LED price display end to end. A temporary file stands in for the serial device and
 * SettingsStore records its path. HardwareFactory then opens the hardware from that setting, and
 * LedHelper.showSellingData writes its commands into the file. The port path is saved before
 * getHardware runs, so the factory finds it. tearDown clears LedHelper and the global device, so
 * later tests do not start with a display already open.
 */
package cn.valririo.www.hardware.led;

import static org.junit.Assert.assertArrayEquals;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;

import hardware.factory.HardwareFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * LED 价格屏：设置里选的串口由 HardwareFactory 打开，收银时 LedHelper 把灯光和金额命令写到串口上。
 */
@RunWith(RobolectricTestRunner.class)
public class LedHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LedHelper.clear();
        GlobalState.hardwareDevice = null;
    }

    @Test
    public void sellingPriceIsWrittenToTheLedSerialPort() throws Exception {
        // 串口的替身读写测试给出的设备文件
        File port = tmp.newFile("ttyLedDisplay");
        // 设置页（SettingDeviceFragment）保存所选的 LED 串口
        SettingsStore.setSerialLedPort(port.getPath());
        // 收银员登录界面获得焦点时打开 LED
        GlobalState.hardwareDevice = HardwareFactory.getHardware();

        // 收银界面选中商品后显示单价
        LedHelper.showSellingData("s1", "3.5");

        // Ten bytes in all: the "s1" argument and the "3.5" amount appear as ASCII, each led in by
        // command bytes, with a final 13.
        byte[] expected = {27, 's', '1', 27, 'Q', 'A', '3', '.', '5', 13};
        // The bytes may land after showSellingData returns, so the file length is polled for up to
        // 5 s; on a timeout the array comparison below shows what was actually written.
        long end = System.currentTimeMillis() + 5000;
        while (port.length() < expected.length && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertArrayEquals(expected, Files.readAllBytes(port.toPath()));
    }
}
