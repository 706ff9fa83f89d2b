/*
 * Shared view helpers. Resource lookups go through the PosApplication singleton, so they need no
 * Activity. The class also converts units, reads a TextView's length limit by reflection, runs
 * paired slide animations and picks product or combo tile backgrounds from
 * AppSettings.industryIndex. The methods are independent and keep no state of their own.
 */
package cn.valririo.www.valririo_pos_android_new.resource;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import java.lang.reflect.Field;

/**
 * 视图的工具类
 */

public class ViewUtils {
    public static final int getColor(int id) {
        // API 23 added the theme-aware overload; older releases fall back to the variant without a
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PosApplication.getInstance().getResources().getColor(id, PosApplication.getInstance().getTheme());
        } else {
            return PosApplication.getInstance().getResources().getColor(id);
        }
    }

    public static final ColorStateList getColorStateList(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PosApplication.getInstance().getResources().getColorStateList(id, PosApplication.getInstance().getTheme());
        } else {
            return PosApplication.getInstance().getResources().getColorStateList(id);
        }
    }

    public static final String getString(int id) {
        return PosApplication.getInstance().getString(id);
    }

    /**
     * formatArgs fill the placeholders of the string resource, as with Context.getString.
     */
    public static final String getString(int id, Object... formatArgs) {
        return PosApplication.getInstance().getString(id, formatArgs);
    }

    public static final String[] getStringArray(int id) {
        return PosApplication.getInstance().getResources().getStringArray(id);
    }

    /**
     * 获取尺寸资源对应的像素值（四舍五入）
     */
    public static final int dimensionToPixelSize(Activity activity, int id) {
        float scale = activity.getResources().getDimension(id);
        // Rounds instead of truncating, so a 10.6 px dimension becomes 11.
        return (int) (scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = PosApplication.getInstance().getResources().getDisplayMetrics();
        // Truncates: 3 dp at density 1.5 is 4.5 px and returns 4, unlike the rounding in
        // dimensionToPixelSize.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);
    }

    /**
     * 获取最大输入限制
     */
    public static int getMaxLength(TextView textView) {
        // Stays -1 when no length filter is found or reflection fails.
        int length = -1;
        try {
            InputFilter[] filters = textView.getFilters();
            for (InputFilter filter : filters) {
                Class<?> c = filter.getClass();
                // Matches the exact class name, so subclasses of LengthFilter are ignored; if
                // several match, the last one's mMax wins.
                if (c.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] f = c.getDeclaredFields();
                    for (Field field : f) {
                        if (field.getName().equals("mMax")) {
                            // Needed because mMax is a private field of the framework filter.
                            field.setAccessible(true);
                            length = (Integer) field.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 从底部出现动画
     */
    public static void slideBottomTransition(View lastView, View newView, float scale, int lastVisibility) {

        PosApplication context = PosApplication.getInstance();

        if (lastView != null) {
            Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_out_top);
            // scale multiplies the duration from the animation resource; for example, 300 ms with
            // scale 0.5 runs for 150 ms.
            a.setDuration((long) (a.getDuration() * scale));
            lastView.startAnimation(a);
            // lastVisibility is applied right after the exit animation starts, not when it ends.
            lastView.setVisibility(lastVisibility);
        }
        if (newView != null) {
            // Made visible before its animation starts so it is drawn while sliding in. Either
            // view may be null, so a call can only hide one view or only show another.
            newView.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
            a.setDuration((long) (a.getDuration() * scale));
            newView.startAnimation(a);
        }
    }

    /**
     * 顶部向下出现动画
     */
    public static void slideTopTransition(View lastView, View newView, float scale, int lastVisibility) {

        // Same steps as slideBottomTransition, using the top-entry animation resources.
        PosApplication context = PosApplication.getInstance();

        if (lastView != null) {
            Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_top_out_bottom);
            a.setDuration((long) (a.getDuration() * scale));
            lastView.startAnimation(a);
            lastView.setVisibility(lastVisibility);
        }
        if (newView != null) {
            newView.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
            a.setDuration((long) (a.getDuration() * scale));
            newView.startAnimation(a);
        }

    }

    /**
     * 显示toast msg
     */
    public static final void showToast(BaseActivity context, int msgInt) {
        context.showShortToastById(msgInt);
    }

    /**
     * 设置控件左边图片
     *
     * @param textView 控件
     * @param imgResId 图片资源
     */
    public static void setLeftDrawable(TextView textView, int imgResId) {
        Drawable leftDrawable = ContextCompat.getDrawable(textView.getContext(), imgResId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without this the drawable would have empty bounds.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        textView.setCompoundDrawables(leftDrawable, null, null, null);
    }

    public static int getProductBgRes(boolean big) {
        int bgRes;
        // Values 1, 2, 4, 5, 6 and 7 pick an industry-specific drawable, while 3 and any other
        // value, including 0 or negative ones, share the default. For example, index 5 with big
        // false gives product_bg_small_pet.
        switch (AppSettings.industryIndex) {
            case 1:
                bgRes = big ? R.drawable.product_bg_big_food : R.drawable.product_bg_small_food;
                break;
            case 2:
                bgRes = big ? R.drawable.product_bg_big_clothing : R.drawable.product_bg_small_clothing;
                break;
            case 3:
            default:
                bgRes = big ? R.drawable.product_bg_big_default : R.drawable.product_bg_small_default;
                break;
            case 4:
                bgRes = big ? R.drawable.product_bg_big_maternal_supply : R.drawable.product_bg_small_maternal_supply;
                break;
            case 5:
                bgRes = big ? R.drawable.product_bg_big_pet : R.drawable.product_bg_small_pet;
                break;
            case 6:
                bgRes = big ? R.drawable.product_bg_big_bake : R.drawable.product_bg_small_bake;
                break;
            case 7:
                bgRes = big ? R.drawable.product_bg_big_fresh : R.drawable.product_bg_small_fresh;
                break;
        }

        return bgRes;
    }

    public static int getComboBgRes(boolean big) {
        int bgRes;
        // Same index mapping as getProductBgRes, returning the combo drawables instead.
        switch (AppSettings.industryIndex) {
            case 1:
                bgRes = big ? R.drawable.combo_bg_big_food : R.drawable.combo_bg_small_food;
                break;
            case 2:
                bgRes = big ? R.drawable.combo_bg_big_clothing : R.drawable.combo_bg_small_clothing;
                break;
            case 3:
            default:
                bgRes = big ? R.drawable.combo_bg_big_default : R.drawable.combo_bg_small_default;
                break;
            case 4:
                bgRes = big ? R.drawable.combo_bg_big_maternal_supply : R.drawable.combo_bg_small_maternal_supply;
                break;
            case 5:
                bgRes = big ? R.drawable.combo_bg_big_pet : R.drawable.combo_bg_small_pet;
                break;
            case 6:
                bgRes = big ? R.drawable.combo_bg_big_bake : R.drawable.combo_bg_small_bake;
                break;
            case 7:
                bgRes = big ? R.drawable.combo_bg_big_fresh : R.drawable.combo_bg_small_fresh;
                break;
        }

        return bgRes;
    }
}
