/*
 * Chooses a camera resolution and stores it as the app-wide target size. getResolutionSize keeps
 * only sizes with exactly the current target aspect ratio and widths from 800 to 1600, picks the
 * one closest to the default width from a string resource, then writes it to CameraSettings and
 * persists it through SettingsStore. It returns null and changes nothing when the list is empty or
 * no size qualifies. isAiSelfCheckoutMode needs both the identification config and an industry
 * index of 7.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.camera.CameraSettings;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.ListUtil;

import com.serenegiant.usb.Size;

import java.util.List;

public class ResolutionUtil {

    public static boolean isAiSelfCheckoutMode() {
        return ProductImageUploader.hasIdentificationConfig() && AppSettings.industryIndex == 7;
    }

    public static Size getResolutionSize(List<Size> list) {
        Size nearSize = null;

        if (ListUtil.isNotEmpty(list)) {
            LogUtil2.printLong("xyz---->getResolutionSize = default = " + CameraSettings.TARGET_WIDTH + "*" + CameraSettings.TARGET_HEIGHT);
            // The ratio comes from the current target, so a size saved by an earlier call decides
            // which ratios qualify next time.
            float targetRatio = (float) CameraSettings.TARGET_WIDTH / CameraSettings.TARGET_HEIGHT;
            //默认分辨率
            int defaultResolutionWidth = Integer.parseInt(PosApplication.getInstance().getString(R.string.default_resolution_width));
            LogUtil2.printLong("xyz---->getResolutionSize = defaultResolutionWidth = " + defaultResolutionWidth);
            for (Size size : list) {
                LogUtil2.printLong("xyz---->getResolutionSize = " + size);
                // 同比例且宽度在800~1600之间，取最接近默认宽度的分辨率
                if (targetRatio == (float) size.width / size.height
                        && (size.width >= 800 && size.width <= 1600)) {

                    if (nearSize == null) {
                        nearSize = size;
                    } else {
                        // Strict less-than keeps the earlier size on a tie, e.g. with default
                        // 1280, 1024 and 1536 are both 256 away and the first listed wins.
                        if (Math.abs(defaultResolutionWidth - size.width) < Math.abs(defaultResolutionWidth - nearSize.width)) {
                            nearSize = size;
                        }
                    }
                }
            }
        }
        if (null != nearSize) {
            // The chosen size replaces the global target, so later calls compare ratios against
            // it.
            CameraSettings.TARGET_WIDTH = nearSize.width;
            CameraSettings.TARGET_HEIGHT = nearSize.height;

            SettingsStore.saveTargetWidth(CameraSettings.TARGET_WIDTH);
            SettingsStore.saveTargetHeight(CameraSettings.TARGET_HEIGHT);
        }
        LogUtil2.printLong("xyz---->getResolutionSize  nearSize = " + nearSize);
        return nearSize;
    }
}
