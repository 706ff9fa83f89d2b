/*
 * Builds a full-screen language list in code and checks the entry that matches the saved language
 * tag. Tapping another entry saves the chosen locale in two forms, reloads language resources,
 * then relaunches the app's launch activity in a cleared task. Tapping the current language, or
 * cancel, just goes back. LANGUAGE_NAMES and LOCALES are parallel arrays, matched by index.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/**
 * 切换界面语言：选中后保存语言设置并重新启动应用，使新语言生效。
 * 语言标记为 语言+国家(GlobalState.loadLocalLanguage 按它选择 Locale)。
 */
public class PopLanguageChooseFragment extends BaseFragment {

    /**
     * Index i here is the display name of LOCALES[i]. Both arrays must keep the same length and
     * order, or a tap saves a language that differs from the label shown.
     */
    private static final String[] LANGUAGE_NAMES = {"简体中文", "繁體中文(台灣)", "繁體中文(香港)", "English", "Русский", "Português(Brasil)"};

    private static final Locale[] LOCALES = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Constants.hongKongLocale,
            Locale.ENGLISH, Constants.russianLocale, Constants.brazilLocale};

    public PopLanguageChooseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(R.string.menu_language);
        titleTv.setTextSize(22);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 24, 0, 24);
        root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView languageLv = new ListView(getActivity());
        languageLv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, LANGUAGE_NAMES));
        languageLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Marks the saved language. If the saved tag matches no entry, the first entry is marked.
        languageLv.setItemChecked(currentIndex(), true);
        languageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseLanguage(position);
            }
        });
        // Height 0 with weight 1 lets the list take the space left over between the title and the
        // cancel row.
        root.addView(languageLv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView cancelTv = new TextView(getActivity());
        cancelTv.setText(R.string.cancel);
        cancelTv.setTextSize(20);
        cancelTv.setGravity(Gravity.CENTER);
        cancelTv.setPadding(0, 24, 0, 24);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        root.addView(cancelTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Joins language and country with no separator; for example, zh with CN gives zhCN.
     * Locale.ENGLISH has an empty country, so its tag is just en.
     */
    private static String tagOf(Locale locale) {
        return locale.getLanguage() + locale.getCountry();
    }

    /**
     * Compares each locale's tag to the stored tag, ignoring case. It returns 0 when nothing
     * matches, including when the stored tag is null, because equalsIgnoreCase(null) is false.
     */
    private int currentIndex() {
        String tag = SettingsStore.getLanguageTag();
        for (int i = 0; i < LOCALES.length; i++) {
            if (tagOf(LOCALES[i]).equalsIgnoreCase(tag)) {
                return i;
            }
        }
        return 0;
    }

    private void chooseLanguage(int position) {
        // Choosing the language already in use closes the page without saving anything or
        // restarting.
        if (position == currentIndex()) {
            getActivity().onBackPressed();
            return;
        }

        Locale locale = LOCALES[position];
        LogUtil2.printLong("PopLanguageChooseFragment choose " + locale);
        // Saves the short tag that currentIndex compares against and the full locale string. It
        // also updates the in-memory code, then reloads the application's language before the
        // relaunch.
        SettingsStore.setLanguageTag(tagOf(locale));
        SettingsStore.setLanguageCode(locale.toString());
        AppSettings.languageCode = locale.toString();
        GlobalState.loadLocalLanguage(PosApplication.getInstance());

        // 重新启动应用，各界面按新语言重建
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK discards the existing task, so every screen is
            // created again under the new locale.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // The activity finishes even when no launch intent was found, and in that case nothing is
        // relaunched.
        getActivity().finish();
    }
}
