/*
 * Shows a full-screen message that the AI camera produced no photo, with a restart button beneath
 * it. The screen is built in code rather than from a layout: a vertical, centred LinearLayout
 * holds the message text and the button. The button's listener does nothing but finish() this
 * activity. Nothing here touches the camera, so whichever activity comes back to the front must
 * recreate it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * AI 识别摄像头拍照失败时打开的提示页。
 * 点"重新启动摄像头"关闭本页，回到识别界面后由 startPreview 重新创建摄像头。
 */
public class AiCameraErrorRestartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, as Android requires for every Activity.
        super.onCreate(savedInstanceState);
        // Logged so the camera failure leaves a trace when the page opens.
        LogUtil2.printLong("AiCameraErrorRestartActivity onCreate");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView messageTv = new TextView(this);
        messageTv.setText(R.string.ai_camera_error_no_photo);
        messageTv.setTextSize(22);
        messageTv.setGravity(Gravity.CENTER);
        root.addView(messageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button restartBtn = new Button(this);
        restartBtn.setText(R.string.restart_camera);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // topMargin is in raw pixels, not dp, so the gap looks smaller on denser screens.
        params.topMargin = 40;
        root.addView(restartBtn, params);

        setContentView(root);
    }
}
