package hardware.scale;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A Dahua scale frame read from the serial device (a file standing in for it) reaches the bus as a ScaleEvent,
 * and so does a text frame that SerialKgScale receives; the tare button sends the frame scale its tare command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineWeightScaleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CountDownLatch received = new CountDownLatch(1);
    private volatile ScaleEvent event;

    @Subscribe
    public void onScaleEvent(ScaleEvent scaleEvent) {
        event = scaleEvent;
        received.countDown();
    }

    @Test
    public void frameOnSerialPortIsPostedAsWeight() throws Exception {
        File port = folder.newFile("ttyS4");
        try (FileOutputStream out = new FileOutputStream(port)) {
            // noise, then LF CR and the five weight characters
            out.write("xx\n\r01250".getBytes("US-ASCII"));
        }
        AppSettings.scalePortName = port.getAbsolutePath();
        BusProvider.getInstance().register(this);
        LineWeightScale scale = new LineWeightScale();
        try {
            scale.startReading();
            assertTrue(received.await(5, TimeUnit.SECONDS));
        } finally {
            scale.stopReading();
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(0, new BigDecimal("1250").divide(cn.valririo.www.util.NumberUtil.weightDivisor, 3, BigDecimal.ROUND_HALF_UP).compareTo(event.getWeight()));
        assertEquals(0, event.getStatus());
    }

    @Test
    public void kgFrameEndingInLineEndIsPostedAsWeight() throws Exception {
        // the weight text, "kg", then CR LF, as the scale ends each frame
        byte[] frame = "  1.250kg\r\n".getBytes("US-ASCII");
        BusProvider.getInstance().register(this);
        try {
            new SerialKgScale().onDataReceived(frame, frame.length);
            assertTrue(received.await(5, TimeUnit.SECONDS));
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(0, new BigDecimal("1.250").compareTo(event.getWeight()));
        assertEquals(0, event.getStatus());
    }

    @Test
    public void tareOnFrameScaleSendsTareCommand() throws Exception {
        // the weighing screen's tare button calls supportsTare on the driver ScaleFactory built for scale type 2
        File port = folder.newFile("ttyS5");
        AppSettings.scalePortName = port.getAbsolutePath();
        int previousType = AppSettings.scaleType;
        AppSettings.scaleType = 2;
        ScaleDriver scale = ScaleFactory.createScale();
        try {
            scale.startReading();
            assertTrue(scale.supportsTare());
        } finally {
            scale.stopReading();
            AppSettings.scaleType = previousType;
        }
        assertArrayEquals(new byte[]{(byte) 0xFD}, Files.readAllBytes(port.toPath()));
    }
}
