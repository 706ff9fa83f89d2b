/*
 * Callback contract for selecting, changing or removing a cart product, and for clearing all of
 * them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.vo.SdkProduct;

public interface ProductActionListener {
    void onProductSelected(SdkProduct sdkProduct);

    void onProductChanged(SdkProduct sdkProduct);

    void onProductRemoved(SdkProduct sdkProduct);

    void onClearAll();
}
