/*
 * Callbacks for a main sell view: show and hide, selection and scroll positions, removed items,
 * and registering its fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

public interface MainSellCallback {

    void onMainSellShow();

    void onMainSellHide();

    void onSelectionChanged(int left, int top);

    void onScrollChanged(int left, int top);

    void onItemRemoved(int index);

    void setMainSellFragment(MainSellFragment mainSellFragment);

}
