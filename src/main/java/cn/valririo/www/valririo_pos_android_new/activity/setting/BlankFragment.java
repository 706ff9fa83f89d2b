/*
 * Settings page that only inflates its layout and binds one row. It holds no settings, so saving
 * does nothing and validation always passes.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class BlankFragment extends BaseSettingFragment {

    @Bind(R.id.about_ll)
    LinearLayout aboutLl;

    @Override
    protected void loadSettings() {
        // Keeps the fragment instance across activity recreation, as the other settings pages here
        // do.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_blank, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        return rootView;
    }

    @Override
    protected void saveSettings() {
    }

    @Override
    public boolean validateSelection() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound row after the base class has torn down the view.
        ButterKnife.unbind(this);
    }
}
