package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.widget.GridView;

import cn.valririo.www.valririo_pos_android_new.activity.pet.PetAreaActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopLanguageChooseFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * 收银主页的功能菜单（MenuPopup）：按模式和行业列出的各项点开各自的页面。宠物店的菜单有“宠物”，点开寄养区域页；
 * 零售店的菜单有“语言”，点开语言选择。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MenuJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 点收银页上的“菜单”，在弹出的菜单里点 label 那一项；返回菜单列出的各项。
     */
    private List<String> choose(MainActivity main, int label) throws Exception {
        StartDriver.tap(main.findViewById(R.id.menu_ll));
        host.idle(300);
        GridView menu = (GridView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_gv);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        int position = items.indexOf(main.getString(label));
        assertTrue("菜单里有" + main.getString(label) + "：" + items, position >= 0);
        menu.performItemClick(null, position, position);
        return items;
    }

    @Test
    public void petShopMenuOpensTheBoardingAreas() throws Exception {
        // 收银员登录页的行业下拉框选“宠物”
        MainActivity main = host.signInIndustry(server.getStore(), 5);

        List<String> items = choose(main, R.string.menu_pet);
        assertTrue(items.contains(main.getString(R.string.menu_appointment)));
        assertTrue(items.contains(main.getString(R.string.menu_prepaidcard)));
        host.follow(PetAreaActivity.class, 10000);
    }

    @Test
    public void languageOpensTheLanguageChoice() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());

        choose(main, R.string.menu_language);
        host.shown(main, PopLanguageChooseFragment.class);
    }
}
