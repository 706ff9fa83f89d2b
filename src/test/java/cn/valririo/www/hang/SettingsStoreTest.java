/*
 * Checks that settings written through SettingsStore survive a restart of the store: setUp
 * initialises OptionStore against the Robolectric application, as the app does at start, before
 * any SettingsStore call. The test reads the defaults, writes three settings, runs
 * OptionStore.init again as a restart would, and reads them back through SettingsStore and
 * straight from the valririo.options preferences file.
 */
package cn.valririo.www.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 设置存进 SharedPreferences "valririo.options"，重新打开后仍读得到
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // 应用启动时先 init（PosApplication.initAccountData）
        OptionStore.init(context);
    }

    @Test
    public void savedSettingsSurviveReopeningTheStore() {
        // Default values before anything has been written: a label width of 40 and wholesale mode
        // off.
        assertEquals(40, SettingsStore.getLabelWidth());
        assertFalse(SettingsStore.isWholesaleMode());

        SettingsStore.setLabelWidth(60);
        SettingsStore.setWholesaleMode(true);
        SettingsStore.setServerIp("127.0.0.1");

        // 如同重启：重新 init，并直接看文件里的值
        OptionStore.init(context);
        // The label width sits in the file as the string "60", which is why the raw read uses
        // getString, while getLabelWidth hands back the int 60.
        assertEquals("60", context.getSharedPreferences("valririo.options", Context.MODE_PRIVATE).getString("labelWidth", null));
        assertEquals(60, SettingsStore.getLabelWidth());
        assertTrue(SettingsStore.isWholesaleMode());
        assertEquals("127.0.0.1", SettingsStore.getServerIp());
    }
}
