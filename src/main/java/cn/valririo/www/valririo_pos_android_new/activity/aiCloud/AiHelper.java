package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import cn.valririo.www.hang.SettingsStore;

/**
 * AI 识别相关的判断。
 */
public class AiHelper {

    private AiHelper() {
    }

    /**
     * 紧凑模式：识别由 USB AI 计算棒完成，收银界面不显示 AI 摄像头面板，左侧用窄布局。
     */
    public static boolean isCompactMode() {
        return SettingsStore.isAiStickEnabled();
    }
}
