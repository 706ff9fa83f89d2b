/*
 * Customer-facing display panel that switches among three stages: a first layout, a sale view with
 * the product photo, cart list, item count and total, and a payment-success layout. initView must
 * run first: it binds the views, registers with the event bus and stores the context that
 * refreshSale reads. refreshSale fills the list and totals from a ClientDisplayEvent plus the
 * global checkout session, and showStage decides which layout is visible. unregisterBus undoes the
 * bus registration.
 */
package hardware.secondary_display;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;

import java.io.File;

public class AiPresentationView extends LinearLayout {

    @Bind(R.id.first_rl)
    RelativeLayout firstRl;
    @Bind(R.id.img_ll)
    LinearLayout imgLl;
    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.num_tv)
    TextView numTv;
    @Bind(R.id.total_amount_tv)
    TextView totalAmountTv;
    @Bind(R.id.second_ll)
    LinearLayout secondLl;
    @Bind(R.id.pay_success_rl)
    RelativeLayout paySuccessRl;
    @Bind(R.id.root_ll)
    AiPresentationView rootLl;

    private Context mContext;

    public AiPresentationView(Context context) {
        super(context);
    }

    public AiPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiPresentationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void unregisterBus() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Set while the success layout is up; it makes showStage ignore every call until the delayed
     * reset clears it.
     */
    boolean paySuccessShowing = false;

    /**
     * Stage 1 shows only firstRl, 2 only secondLl, 3 only paySuccessRl; any other number changes
     * nothing.
     */
    public void showStage(int stage) {
        if (paySuccessShowing) return;
        switch (stage) {
            case 1:
                firstRl.setVisibility(VISIBLE);
                secondLl.setVisibility(GONE);
                paySuccessRl.setVisibility(GONE);
                break;
            case 2:
                firstRl.setVisibility(GONE);
                secondLl.setVisibility(VISIBLE);
                File file = new File(ProductImageUploader.resizedPhotoPath);
                // If the resized photo is absent, imgLl keeps whatever background it had before.
                if (file.exists()) {
                    imgLl.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(ProductImageUploader.resizedPhotoPath)));
                }
                paySuccessRl.setVisibility(GONE);
                break;
            case 3:
                paySuccessShowing = true;
                firstRl.setVisibility(GONE);
                secondLl.setVisibility(GONE);
                paySuccessRl.setVisibility(VISIBLE);
                paySuccessRl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before calling showStage(1) 5000 ms later, since the
                        // early return would otherwise block the reset itself.
                        paySuccessShowing = false;
                        showStage(1);
                    }
                }, 5000);
                break;
        }
    }

    public void refreshSale(ClientDisplayEvent event) {
        SaleListAdapter adapter = new SaleListAdapter(getContext(), event.getCdGroupProducts());
        saleLs.setAdapter(adapter);

        // The total comes from the event, while the count below is read from the global session's
        // pendingAmount rather than from the event.
        String totalAmount = NumberUtil.formatNumber(event.getTotalAmount());
        totalAmountTv.setText(Constants.currencySymbol + totalAmount);

        SalesSession session = GlobalState.checkoutContext.sellingData;
        // mContext is null until initView runs, so calling refreshSale first fails here.
        numTv.setText(mContext.getString(R.string.all_count, NumberUtil.formatNumber(session.pendingAmount)));
    }


    public void initView(Context mContext, AiPresentationView view) {
        // Fields of this object are filled from the children of the passed view.
        ButterKnife.bind(this, view);
        BusProvider.getInstance().register(this);
        this.mContext = mContext;
    }
}
