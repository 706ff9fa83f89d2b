/*
 * Serves as a menu screen for label printing. onCreate inflates the layout and registers the
 * activity itself as the click listener on six views. onClick then branches on the clicked view's
 * id: it goes back, opens a template dialog, starts one of three selection screens, or asks for a
 * date before starting the product-select screen. View lookups go through a per-activity cache
 * that is built on first use.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

import java.util.HashMap;

public final class LabelPrintMenuActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // A null view gives a null id, so no branch below matches and the click is ignored.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        // Branches compare against R.id constants while bindClickListeners finds views through
        // AppResources.ViewIds, so a registered view reacts only when its id equals one of these
        // values.
        if ((viewId != null) && (viewId.intValue() == R.id.back_iv)) {
            this.onBackPressed();
        } else if ((viewId != null) && (viewId.intValue() == R.id.set_tv)) {
            LabelTemplateSelectDialog.Factory.newInstance().showInActivity(this);
        } else if ((viewId != null) && (viewId.intValue() == R.id.batch_ll)) {
            this.startActivity(new Intent(((Context) this), PopCategoryMultiSelectActivity.class));
        } else if ((viewId != null) && (viewId.intValue() == R.id.flow_ll)) {
            this.startActivity(new Intent(((Context) this), PopStockFlowListSelectActivity.class));
        } else if ((viewId != null) && (viewId.intValue() == R.id.new_date_ll)) {
            SelectDateDialog dateDialog = SelectDateDialog.Factory.newInstance(this.getString(R.string.screening_date), null, this.getString(R.string.screening_date_desc));
            dateDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onConfirmCancel() {
                }

                @Override
                public void onResult(Intent data) {
                    // Only a non-null result starts the next screen; both cancel callbacks are
                    // empty, so dismissing the dialog leaves the menu as it is.
                    if (data != null) {
                        String date = data.getStringExtra("date");
                        Intent intent = new Intent(LabelPrintMenuActivity.this, LabelPrintProductSelectActivity.class);
                        // The date branch always sends intentType 3, and startTime carries the
                        // dialog's "date" extra as given, which is null when that extra is absent.
                        intent.putExtra("intentType", 3);
                        intent.putExtra("startTime", date);
                        LabelPrintMenuActivity.this.startActivity(intent);
                    }
                }

                @Override
                public void onSkipCancel() {
                }
            });
            dateDialog.showInActivity(this);
        } else if ((viewId != null) && (viewId.intValue() == R.id.item_ll)) {
            this.startActivity(new Intent(((Context) this), LabelPrintItemSearchActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_label_print_menu);
        // Must follow setContentView, because before inflation findViewById returns null and
        // setOnClickListener would throw.
        this.bindClickListeners();
    }

    private final void bindClickListeners() {
        ImageView backView = (ImageView) this.findViewCached(AppResources.ViewIds.back_iv);
        View.OnClickListener listener = this;
        backView.setOnClickListener(listener);
        this.findViewCached(AppResources.ViewIds.set_tv).setOnClickListener(listener);
        this.findViewCached(AppResources.ViewIds.batch_ll).setOnClickListener(listener);
        this.findViewCached(AppResources.ViewIds.flow_ll).setOnClickListener(listener);
        this.findViewCached(AppResources.ViewIds.new_date_ll).setOnClickListener(listener);
        this.findViewCached(AppResources.ViewIds.item_ll).setOnClickListener(listener);
    }

    /**
     * Raw map from boxed view id to View, created lazily by findViewCached and kept for the
     * activity's lifetime.
     */
    private HashMap _$_findViewCache;

    public View findViewCached(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // The int id is autoboxed to an Integer key; a miss falls through to findViewById.
        View view = (View) this._$_findViewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            // A null result is stored too, and get returns null for it, so an id absent from the
            // layout is looked up again on every call.
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
