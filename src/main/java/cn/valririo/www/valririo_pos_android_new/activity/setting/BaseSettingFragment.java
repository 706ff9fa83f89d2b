/*
 * Base for settings fragments that use animType 2, save their values through saveSettings just
 * before the view is torn down, and accept any selection unless a subclass overrides
 * validateSelection.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

public abstract class BaseSettingFragment extends BaseFragment {
    public BaseSettingFragment() {
        animType = 2;
    }

    @Override
    public void onDestroyView() {
        saveSettings();

        super.onDestroyView();
    }

    protected abstract void loadSettings();

    protected abstract void saveSettings();

    protected boolean validateSelection() {
        return true;
    }
}
