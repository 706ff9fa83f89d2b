/*
 * Shows the products of the current sale after a self-checkout payment fails, and returns the
 * shopper's choice to the caller. onCreate fills a ListView from
 * GlobalState.checkoutContext.sellingData.resultPlus and starts a 10-second timer. When it
 * expires, the activity finishes with RESULT_CANCELED, the same result as the back text, while the
 * retry text finishes with RESULT_OK. An error sound plays on first window focus, and the system
 * bars are hidden again on every resume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.SoundPlayer;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

public class SelfPayFailActivity extends BaseActivity {
    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.retry_tv)
    TextView retryTv;
    @Bind(R.id.back_tv)
    TextView backTv;
    private SaleProductAdapter adapter;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_pay_fail);
        ButterKnife.bind(this);

        // Reads shared checkout state directly, so checkoutContext and sellingData must be set
        // before this activity starts. A null resultPlus just shows an empty list.
        adapter = new SaleProductAdapter(SelfPayFailActivity.this, GlobalState.checkoutContext.sellingData.resultPlus);
        saleLs.setAdapter(adapter);

        // 10 * 1000 = 10 000 ms. The handler ignores msg.what, so this message ends the screen as
        // cancelled unless a button has already finished it.
        handler.sendEmptyMessageDelayed(666, 10 * 1000);
    }

    @Override
    protected boolean onFirstWindowFocus() {
        SoundPlayer.playShort(SelfPayFailActivity.this, "audio/pay_error.mp3");
        return super.onFirstWindowFocus();
    }

    /**
     * Every message, whatever its what, sets RESULT_CANCELED and finishes, which gives the timeout
     * the same result as pressing back.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setResult(RESULT_CANCELED);

            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the status and navigation bars stay hidden when the screen
        // comes back to the foreground.
        applyImmersiveMode();
    }

    @OnClick({R.id.back_tv, R.id.retry_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                setResult(RESULT_CANCELED);
                finish();

                break;
            case R.id.retry_tv:
                // RESULT_OK is the only result that reports retry, so the caller must treat every
                // other result, including the timeout, as giving up.
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

    /**
     * Renders each Product as a read-only row; the list is the one passed in and is not copied
     * here.
     */
    public class SaleProductAdapter extends BaseAdapter {
        private List<Product> products;
        private LayoutInflater inflater;


        public SaleProductAdapter(Context context, List<Product> products) {
            this.products = products;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            if (products != null) {
                return products.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Product product = products.get(position);

            View view = convertView;
            ProductViewHolder holder = null;

            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                view = inflater.inflate(R.layout.adapter_self_sale_product, parent, false);
            }

            // A freshly inflated row has no tag, so it gets a new holder.
            holder = (ProductViewHolder) view.getTag();
            if (holder == null) {
                holder = new ProductViewHolder();
            }

            // Rebinds only when the row's holder shows a different Product object, compared by
            // reference. Example: a recycled row holding product A asked for position B → views
            // found again and B's data written. The same object again → the row is returned
            // untouched.
            if (holder.product == null || holder.product != product) {
                holder.bindViews(view);
                holder.bindData(position, product);
                view.setTag(holder);
            }
            return view;
        }

        private class ProductViewHolder {
            Product product;
            TextView nameTv;
            TextView qtyTv;
            TextView subtotalTv;
            ImageView subIv;
            ImageView addIv;
            TextView discountTv;
            TextView priceTv;


            public void bindViews(View view) {
                this.nameTv = ((TextView) view.findViewById(R.id.name_tv));
                this.qtyTv = ((TextView) view.findViewById(R.id.num_tv));
                this.subtotalTv = ((TextView) view.findViewById(R.id.subtotal_tv));
                this.priceTv = ((TextView) view.findViewById(R.id.price_tv));
                this.discountTv = ((TextView) view.findViewById(R.id.discount_tv));


                // These ids name ImageViews despite the _tv suffix. The plus and minus controls
                // are hidden, so quantities cannot be changed on this screen.
                this.subIv = ((ImageView) view.findViewById(R.id.sub_tv));
                this.addIv = ((ImageView) view.findViewById(R.id.add_tv));

                subIv.setVisibility(View.GONE);
                addIv.setVisibility(View.GONE);

                subtotalTv.setTextColor(Color.parseColor("#FF333333"));
                priceTv.setTextColor(Color.parseColor("#FF333333"));

            }

            public void bindData(int position, Product product) {
                this.product = product;
                SdkProduct sdkProduct = product.getSdkProduct();

                nameTv.setText(product.getSdkProduct().getName());
                qtyTv.setText(product.getQty() + "");
                //有小计 用小计，没小计用非活动数据
                BigDecimal subtotal = product.getAmount();
                if (subtotal != null) {
                    String subtotalStr = NumberUtil.formatNumber(subtotal);
                    subtotalTv.setText(Constants.currencySymbol + subtotalStr);
                } else {
                    // Without an amount the subtotal is qty × sell price, e.g. qty 2 and price
                    // 3.50 give 7.00 before formatting, shown after Constants.currencySymbol.
                    String subtotalStr = NumberUtil.formatNumber(product.getQty().multiply(product.getSdkProduct().getSellPrice()));
                    subtotalTv.setText(Constants.currencySymbol + subtotalStr);
                }
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()));


                // The promotion discount is normalized first and then formatted as a percentage
                // with "100" passed as the second argument.
                discountTv.setText(NumberUtil.formatPercent(KeyboardUtil.normalizeDiscount(product.getPromotionDiscount()), "100"));


            }

        }
    }

    @Override
    protected View applyImmersiveMode() {
        View decorView = null;

        decorView = getWindow().getDecorView();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flags);
        } else {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(flags);
        }

        return decorView;
    }
}
