/*
 * Checks whether a USB camera is attached: when the window first gains focus it lists devices
 * matching the device_filter XML resource. After 2.5 seconds the handler shows a success or
 * not-detected toast and closes the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.serenegiant.usb.DeviceFilter;

public class CamerCheckActivity extends BaseActivity {
    private boolean cameraFound;
    /**
     * Message code used by the delayed send, the handler check and the removal in onDestroy, so
     * all three must share this value.
     */
    private int what = 11;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == what) {
                if (cameraFound) {
                    showShortToastById(R.string.camera_connect_success);
                } else {
                    showShortToastById(R.string.camera_not_detect);
                }

                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_check);
    }


    @Override
    protected boolean onFirstWindowFocus() {
        //查找摄像头
        List<UsbDevice> usbDeviceList = DeviceFilter.getCameraDeviceList(this, R.xml.device_filter);


        cameraFound = ListUtil.isNotEmpty(usbDeviceList);

        // The result is reported only when this message arrives, so the screen stays up for 2500
        // ms.
        handler.sendEmptyMessageDelayed(what, 2500);

        return super.onFirstWindowFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message so no toast or finish runs after destruction.
        handler.removeMessages(what);
        handler = null;
    }

}
