/*
 * Base dialog fragment that builds an untitled, transparent, dimmed dialog placed at the top
 * centre, offset down by the gen_top_height dimension. Cancelling is reported through a
 * DialogCallback, and cancelMode decides which callback method runs. It can be attached to an
 * activity's or fragment's manager with a commit that tolerates state loss. When it registers on
 * the event bus, it unregisters on dismiss.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {
    /**
     * May stay null, in which case cancelling calls nothing.
     */
    protected DialogCallback callback;
    /**
     * True, the default, routes a cancel to onConfirmCancel; false routes it to onSkipCancel.
     */
    private boolean cancelMode = true;

    private boolean busRegistered = false;

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setCancelMode(boolean cancelMode) {
        this.cancelMode = cancelMode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            if (cancelMode) {
                callback.onConfirmCancel();
            } else {
                callback.onSkipCancel();
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // With TOP gravity, y is the downward offset from the top of the screen, in pixels.
        lp.y = getDimen(R.dimen.gen_top_height);
        window.setAttributes(lp);// 将属性设置给窗体
        dialog.setCanceledOnTouchOutside(false);// 切记！这里的false表示按对话框以外的地方不会被取消！
        dialog.setCancelable(true);
        // Copies the host activity's system UI visibility so the dialog window keeps the same
        // fullscreen or immersive state; getActivity is assumed non-null here.
        window.getDecorView().setSystemUiVisibility(this.getActivity().getWindow()
                .getDecorView().getSystemUiVisibility());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 撤销Bus注册在该类中创建的对象
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }

        super.onDismiss(dialog);
    }

    public void showDialog(FragmentManager manager) {
        show(manager, null);
    }

    /**
     * Adds with no container or tag; commitAllowingStateLoss lets this run after the host saved
     * its state, but the dialog may then be lost on restore.
     */
    public void showInActivity(BaseActivity activity) {
        if (activity.getSupportFragmentManager() != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(this, null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Uses the manager that holds the given fragment, not its child manager.
     */
    public void showInFragment(Fragment fragment) {
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().beginTransaction()
                    .add(this, null)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * 显示Toast
     */
    public void showToastById(int id, int duration) {
        PosApplication.getInstance().showResToast(id, duration);

    }

    public void showToastText(String str, int duration) {
        PosApplication.getInstance().showToast(str, duration);

    }


    public void showShortToastById(int id) {


        showToastById(id, Toast.LENGTH_SHORT);
    }

    public void showShortToastText(String str) {
        showToastText(str, Toast.LENGTH_SHORT);
    }


    /**
     * Uses the activity when attached; detached, it falls back to application resources and rounds
     * half up, e.g. 10.4 becomes 10 and 10.6 becomes 11.
     */
    public final int getDimen(int id) {

        if (getActivity() != null) {
            return ViewUtils.dimensionToPixelSize(getActivity(), id);
        } else {
            return (int) (PosApplication.getInstance().getResources().getDimension(id) + 0.5f);
        }
    }

    /**
     * Setting the flag makes onDismiss unregister this dialog from the bus.
     */
    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    /**
     * onResult is not called anywhere in this class.
     */
    public interface DialogCallback {
        void onConfirmCancel();

        void onSkipCancel();

        void onResult(Intent data);
    }


}
