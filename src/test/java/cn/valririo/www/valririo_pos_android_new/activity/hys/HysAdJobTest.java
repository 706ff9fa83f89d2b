/*
 * Checks the idle advertisement flow with native graphics, so bitmaps are really decoded. Settings
 * select member cashier mode and picture ads; the main page then downloads the store's ad image
 * into PathConfig.adImagePath, and after idling HysADActivity shows it. SettingsStore values
 * outlive the test, so tearDown resets them and deletes the downloaded file.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * 闲时广告：收银主页把店里的广告图片从服务器下载到本机广告图片目录；会员收银模式下主页闲置到设定的时间（30 秒），
 * 打开广告页，轮播这个目录里的图片（图片按启动宿主的方式真实解码：Robolectric 的 NATIVE 图形）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HysAdJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    private File picture;

    @After
    public void tearDown() {
        host.closeAll();
        // Puts function type and the picture flag back to 0 and false for later tests; the file is
        // deleted only if the test got as far as naming it.
        SettingsStore.setFunType(0);
        SettingsStore.setAdUsePicture(false);
        if (picture != null) {
            picture.delete();
        }
    }

    @Test
    public void idleAdShowsItsPicture() throws Exception {
        // 功能设置选会员收银；广告设置用图片，闲置 30 秒后播放
        SettingsStore.setFunType(3);
        SettingsStore.setAdUsePicture(true);
        // The ad page is awaited below by follow for up to 60 s.
        SettingsStore.setAdWaitTime(0);
        final MainActivity main = host.signInShopManager(server.getStore());
        final View bar = main.findViewById(R.id.ll_progress);
        // 会员收银的主页：标题栏的无码商品、快速收银两个按钮藏起（只有页面类型 3、4 有），它们的字随之不显示
        host.idle(100);
        // For each title button, the label found in its parent must have zero area, measured as
        // width times height, so a collapsed label passes even if one side is not zero.
        for (int id : new int[]{R.id.no_code_ib, R.id.no_barcode_ib}) {
            View button = main.findViewById(id);
            TextView word = StartDriver.text((View) button.getParent(), id == R.id.no_code_ib ? "无码商品" : "快速收银");
            assertEquals(View.GONE, button.getVisibility());
            assertEquals("按钮藏起时它的字没有大小", 0, word.getWidth() * word.getHeight());
        }
        // 收银主页把店里的广告图片（替身的 SyncSecondScreenAD：一张 64x48 的红图）下载到本机的广告图片目录，下载完收起进度条
        picture = new File(PathConfig.adImagePath, "ad1.png");
        assertTrue("广告图片下载了；最后的提示：" + StartDriver.latestToast(), host.await(picture::isFile, 30000));
        assertTrue("广告下载完，进度条收起", host.await(() -> bar.getVisibility() == View.GONE, 10000));

        final HysADActivity ad = host.follow(HysADActivity.class, 60000);
        final ImageView image = (ImageView) ad.findViewById(R.id.ad_iv);
        // Width 64 and a red pixel at (10, 10) hold once the downloaded 64x48 red image is decoded
        // and shown, not a placeholder.
        assertTrue("广告页显示了图片；最后的提示：" + StartDriver.latestToast(), host.await(() -> {
            Drawable shown = image.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null
                    && ((BitmapDrawable) shown).getBitmap().getWidth() == 64
                    && ((BitmapDrawable) shown).getBitmap().getPixel(10, 10) == Color.RED;
        }, 10000));
    }
}
