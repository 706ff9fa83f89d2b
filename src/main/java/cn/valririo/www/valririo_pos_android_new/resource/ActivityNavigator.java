/*
 * Static helpers that build an explicit Intent for one screen, attach any arguments as extras and
 * start it from the caller. Most of them call startActivityForResult with a fixed request code, so
 * the reply arrives in the caller's onActivityResult, which has to test for that same code.
 * openQuickCashProduct starts its screen without expecting a result. The extra keys used here
 * (labelText, customer, sdkProducts, title, values, defaultPosition, target) have to match the
 * keys each target screen reads.
 */
package cn.valririo.www.valririo_pos_android_new.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerHistoryOrderActivityNew;
import cn.valririo.www.valririo_pos_android_new.activity.main.QuickCashProductActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.QuickCashSearchActivity;
import cn.valririo.www.valririo_pos_android_new.activity.price_label_mode.PackagePrintLabelModeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.price_label_mode.PopPackageLabelTextEditorActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductFlowInSettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.card_read_type.PopSingleItemSelectorActivity;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.util.List;

/**
 * 界面（Activity）统一管理类,主要用于跳转
 */
public class ActivityNavigator {

    /**
     * 打开包装打印标签模式
     */
    public static final void openPackagePrintLabel(Activity baseActivity) {
        Intent intent = new Intent(baseActivity, PackagePrintLabelModeActivity.class);
        // Request code 6001 identifies this reply in the calling Activity's onActivityResult.
        baseActivity.startActivityForResult(intent, 6001);
    }

    /**
     * 打开设置并定位到指定设置项
     */
    public static final void openSettingForTarget(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        // Fixed value 1001 under key "target" selects which setting item opens; request code 12349
        // comes back with the result.
        intent.putExtra("target", 1001);
        activity.startActivityForResult(intent, 12349);
    }

    /**
     * 打开自定义的标签文字编辑器
     */
    public static final void openPackageLabelEditor(Activity activity, PackageLabelText packageLabelText) {
        Intent intent = new Intent(activity, PopPackageLabelTextEditorActivity.class);
        intent.putExtra("labelText", packageLabelText);
        activity.startActivityForResult(intent, 6002);
    }

    /**
     * 商品流入入口
     */
    public static void openProductFlowIn(Activity activity) {
        Intent intent = new Intent(activity, ProductFlowInSettingActivity.class);
        activity.startActivityForResult(intent, 6003);
    }

    /**
     * 客户历史消费记录
     */
    public static void openCustomerHistory(Activity activity, SdkCustomer sdkCustomer) {
        Intent intent = new Intent(activity, CustomerHistoryOrderActivityNew.class);
        intent.putExtra("customer", sdkCustomer);
        activity.startActivityForResult(intent, 12347);
    }

    /**
     * 快速收银，商品搜索
     */
    public static void openQuickCashSearch(Activity activity, List<? extends SdkProduct> sdkProducts) {
        Intent intent = new Intent(activity, QuickCashSearchActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the list object itself to implement Serializable, as ArrayList does;
        // any other list type throws ClassCastException here.
        bundle.putSerializable("sdkProducts", (Serializable) sdkProducts);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6669);
    }

    public static void openQuickCashSearchFromFragment(Fragment fragment, List<? extends SdkProduct> sdkProducts) {
        // getActivity() must be non-null, so the fragment has to be attached when this is called.
        Intent intent = new Intent(fragment.getActivity(), QuickCashSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkProducts", (Serializable) sdkProducts);
        intent.putExtras(bundle);
        // Started through the fragment, so the reply with code 6669 is routed to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 6669);
    }

    public static void openQuickCashProduct(Activity activity) {
        // Uses plain startActivity, so no result comes back to the caller.
        activity.startActivity(new Intent(activity, QuickCashProductActivity.class));
    }

    /**
     * 开始单选选择器
     */
    public static void openSingleItemSelector(Context context, String title, String[] data, int defaultPosition) {
        // context must really be an Activity, because the cast below throws ClassCastException for
        // an application or service context. The selector receives the title, the options and the
        // defaultPosition index, and it replies under request code 6004.
        Intent intent = new Intent(context, PopSingleItemSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("values", data);
        intent.putExtra("defaultPosition", defaultPosition);
        ((Activity) context).startActivityForResult(intent, 6004);
    }

}
