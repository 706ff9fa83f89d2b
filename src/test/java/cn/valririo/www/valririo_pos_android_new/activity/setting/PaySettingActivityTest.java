/*
 * Tests PaySettingActivity on its own, built with Robolectric.buildActivity instead of through
 * sign-in. OptionStore is initialised on the test application first, so that SettingsStore reads
 * and writes the stored options. The first test ticks the table-number box and closes, then checks
 * that both SettingsStore and a newly built activity see the saved value. The second opens the max
 * mark-number input, types a value and cancels, and runs the main looper after each click so the
 * input can show and then go away.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 结账设置（PaySettingActivity，收银页打开）：勾选"桌号"后关闭，设置存下，再打开时仍是勾选；
 * 设置页的 Order 读的是同一项。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PaySettingActivityTest {

    @Test
    public void tableNoSwitchIsSavedOnCloseAndShownAgain() {
        // OptionStore is initialised before any SettingsStore call.
        OptionStore.init(RuntimeEnvironment.getApplication());
        // The false here pins the starting value, so the later true can only come from the click
        // and the close.
        assertFalse(SettingsStore.getTableNoChecked());

        PaySettingActivity activity = Robolectric.buildActivity(PaySettingActivity.class).setup().get();
        CheckBox tableNoCb = activity.findViewById(R.id.table_no_cb);
        assertFalse(tableNoCb.isChecked());
        StartDriver.assertOnScreen(tableNoCb, activity.findViewById(R.id.close_tv));
        tableNoCb.performClick();
        activity.findViewById(R.id.close_tv).performClick();

        // isFinishing shows that the close click ended the activity before the stored value is
        // checked.
        assertTrue(activity.isFinishing());
        assertTrue(SettingsStore.getTableNoChecked());

        // 如同重启后再打开
        OptionStore.init(RuntimeEnvironment.getApplication());
        PaySettingActivity reopened = Robolectric.buildActivity(PaySettingActivity.class).setup().get();
        // The reopened activity reads the box state from storage, not from the first activity's
        // views.
        assertTrue(((CheckBox) reopened.findViewById(R.id.table_no_cb)).isChecked());
    }

    @Test
    public void cancelOnMaxMarkNoInputKeepsTheOldValue() {
        OptionStore.init(RuntimeEnvironment.getApplication());
        PaySettingActivity activity = Robolectric.buildActivity(PaySettingActivity.class).setup().get();
        TextView maxTv = activity.findViewById(R.id.max_markno_tv);
        // The old value is read before the input opens, so a change made by the typed 50 would
        // show in the last assertion.
        String before = maxTv.getText().toString();
        activity.findViewById(R.id.max_markno_ll).performClick();
        // Runs the queued main-looper work so the input page is in place before markno_et is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.markno_et)).setText("50");
        activity.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After cancel the input view is no longer in the activity's hierarchy, so findViewById
        // returns null.
        assertTrue("输入页关上", activity.findViewById(R.id.markno_et) == null);
        assertEquals("取消不改最大牌号", before, maxTv.getText().toString());
    }
}
