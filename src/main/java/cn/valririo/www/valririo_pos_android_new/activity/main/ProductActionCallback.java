/*
 * Callbacks for taps on a product's picture, its tile, and the add tile.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

public interface ProductActionCallback {

    void onProductPictureClick(long productUid);

    void onProductItemClick(long productUid);

    void onAddItemClick();
}
