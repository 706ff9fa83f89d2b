/*
 * Checks that the label remark popup keeps its choices. One content cell is ticked, a remark is
 * typed and OK is pressed, which finishes the activity. The in-memory settings fields are then
 * wiped and reloaded. The same flags and remark must come back, and a newly built popup must show
 * the remark. Before each of its two AppSettings.loadExtraSettings calls, the test calls
 * OptionStore.init on the Robolectric application.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 标签备注页（PopupLabelPrintRemarkActivity，标签打印时打开）：勾选一项内容、填备注后确定，两者存下；
 * 重启后设置载入（AppSettings.loadExtraSettings）再打开，仍是那一项勾选、那条备注。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PopupLabelPrintRemarkActivityTest {

    @Test
    public void contentFlagsAndRemarkAreSavedAndLoadedAgain() {
        OptionStore.init(RuntimeEnvironment.getApplication());
        AppSettings.loadExtraSettings();

        PopupLabelPrintRemarkActivity activity = Robolectric.buildActivity(PopupLabelPrintRemarkActivity.class).setup().get();
        GridView contentGv = activity.findViewById(R.id.content_gv);
        // 内容格子、备注框、关闭和确定在窗口里
        StartDriver.assertOnScreen(contentGv.getChildAt(1), activity.findViewById(R.id.remark_et), activity.findViewById(R.id.close_ib),
                activity.findViewById(R.id.ok_btn));
        // The click uses position 1 with a null view and id 1. The reload later expects flag 1 set
        // and flag 0 clear, so this click must tick only the second cell.
        contentGv.performItemClick(null, 1, 1);
        ((EditText) activity.findViewById(R.id.remark_et)).setText("冷藏");
        activity.findViewById(R.id.ok_btn).performClick();
        // Pressing OK finishes the popup, and this is the only sign inside the test that the
        // confirm path ran before the reload checks.
        assertTrue(activity.isFinishing());

        // 如同重启后登录时载入设置
        AppSettings.labelContentFlags = null;
        AppSettings.labelRemark = "";
        OptionStore.init(RuntimeEnvironment.getApplication());
        AppSettings.loadExtraSettings();
        assertFalse(AppSettings.labelContentFlags[0]);
        assertTrue(AppSettings.labelContentFlags[1]);
        assertEquals("冷藏", AppSettings.labelRemark);

        // A second activity is built from scratch, so its remark box can only be filled from the
        // reloaded settings, not from the first instance's views.
        PopupLabelPrintRemarkActivity reopened = Robolectric.buildActivity(PopupLabelPrintRemarkActivity.class).setup().get();
        assertEquals("冷藏", ((EditText) reopened.findViewById(R.id.remark_et)).getText().toString());
    }
}
