/*
 * Holds the quick-search keyword field and one click handler for the whole keypad. Its annotations
 * describe the bindings that PopFreshQuickSearch$$ViewBinder carries out, filling keywordEt and
 * routing every listed key to onViewClicked.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopFreshQuickSearch {

    /**
     * Assigned by the binder's bind and set back to null by its unbind, so it is null before
     * binding and after unbinding. Package-private access lets the binder in the same package
     * write it.
     */
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    /**
     * The id list here must match the views the binder registers. An id added to the switch but
     * not to this list never reaches the handler.
     */
    @OnClick({R.id.clear_iv, R.id.close_iv, R.id.num_7, R.id.num_4, R.id.num_1, R.id.num_8, R.id.num_5, R.id.num_2,
            R.id.num_9, R.id.num_6, R.id.num_3, R.id.num_0, R.id.num_ok, R.id.key_q, R.id.key_w, R.id.key_e, R.id.key_r,
            R.id.key_t, R.id.key_y, R.id.key_u, R.id.key_i, R.id.key_o, R.id.key_p, R.id.key_a, R.id.key_s, R.id.key_d,
            R.id.key_f, R.id.key_g, R.id.key_h, R.id.key_j, R.id.key_k, R.id.key_l, R.id.key_recommend, R.id.key_z, R.id.key_x,
            R.id.key_c, R.id.key_v, R.id.key_b, R.id.key_n, R.id.key_m, R.id.key_del})
    public void onViewClicked(View view) {
        // getId returns the integer resource id of the clicked view. Switch case labels need
        // constant ids, which the R fields of an application module provide. Each case ends in
        // break, so no key falls into another's branch, and an id that is not listed matches no
        // case.
        switch (view.getId()) {
            case R.id.clear_iv:
                break;
            case R.id.close_iv:
                break;
            case R.id.num_7:
                break;
            case R.id.num_4:
                break;
            case R.id.num_1:
                break;
            case R.id.num_8:
                break;
            case R.id.num_5:
                break;
            case R.id.num_2:
                break;
            case R.id.num_9:
                break;
            case R.id.num_6:
                break;
            case R.id.num_3:
                break;
            case R.id.num_0:
                break;
            case R.id.num_ok:
                break;
            case R.id.key_q:
                break;
            case R.id.key_w:
                break;
            case R.id.key_e:
                break;
            case R.id.key_r:
                break;
            case R.id.key_t:
                break;
            case R.id.key_y:
                break;
            case R.id.key_u:
                break;
            case R.id.key_i:
                break;
            case R.id.key_o:
                break;
            case R.id.key_p:
                break;
            case R.id.key_a:
                break;
            case R.id.key_s:
                break;
            case R.id.key_d:
                break;
            case R.id.key_f:
                break;
            case R.id.key_g:
                break;
            case R.id.key_h:
                break;
            case R.id.key_j:
                break;
            case R.id.key_k:
                break;
            case R.id.key_l:
                break;
            case R.id.key_recommend:
                break;
            case R.id.key_z:
                break;
            case R.id.key_x:
                break;
            case R.id.key_c:
                break;
            case R.id.key_v:
                break;
            case R.id.key_b:
                break;
            case R.id.key_n:
                break;
            case R.id.key_m:
                break;
            case R.id.key_del:
                break;
        }
    }
}
