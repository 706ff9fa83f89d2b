/*
 * Shows the screen a customer sees after a successful self-checkout payment: the sold lines, the
 * total, and for a logged-in member the balance left after the purchase. onCreate reads
 * GlobalState.checkoutContext.sellingData, fills the list and labels, starts a 15-second timer
 * that closes the screen, and posts a pay-success report over Volley. A tap on any bound view
 * closes the screen at once. When AppSettings.company matches one configured value, a print button
 * is also shown, and it queues a single receipt built from the ticket passed in the intent and
 * from a product list the activity keeps for itself.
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

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.SoundPlayer;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.api.ApiRequestByteArray;
import com.android.volley.api.ApiRequestParams;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelfPaySuccessActivity extends BaseActivity {
    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    @Bind(R.id.notice_tv2)
    TextView noticeTv2;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.print_tv)
    TextView printTv;

    /**
     * Handles every message the same way and never checks its code, so the delayed message sent in
     * onCreate simply closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            finish();
        }
    };

    private SaleProductAdapter adapter;
    Ticket soldTicket;
    List<Product> products;

    /**
     * Set by the first tap on the print button, so further taps before the screen closes cannot
     * queue another receipt.
     */
    boolean printed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_pay_success);
        ButterKnife.bind(this);
        BigDecimal prompt = BigDecimal.ZERO;
        if (GlobalState.checkoutContext.sellingData.loginMember != null) {
            noticeTv.setText(R.string.warm_prompt2);
            // Remaining balance = member money minus sale amount; for example, 100.00 − 30.50
            // gives 70.50. If there is no member, prompt stays zero.
            prompt = GlobalState.checkoutContext.sellingData.loginMember.getMoney().subtract(GlobalState.checkoutContext.sellingData.amount);
            noticeTv2.setText(getString(R.string.self_customer_ramin) + NumberUtil.formatAmount(prompt));
        }

        // The adapter keeps a reference to the resultPlus list itself, so the rows show whatever
        // that list holds when they are drawn.
        adapter = new SaleProductAdapter(this, GlobalState.checkoutContext.sellingData.resultPlus);
        saleLs.setAdapter(adapter);
        amountTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(GlobalState.checkoutContext.sellingData.amount));

        // Closes the screen after 15 seconds if the customer does nothing.
        handler.sendEmptyMessageDelayed(666, 15 * 1000);
        reportPaySuccess();

        if ("sinochemoil".equals(AppSettings.company)) {
            printTv.setVisibility(View.VISIBLE);

            // For this company the same balance figure gets the employee-card prefix instead, and
            // the label is then hidden, so the text is set but not shown.
            noticeTv2.setText(getString(R.string.employee_card_ramin) + NumberUtil.formatAmount(prompt));
            noticeTv2.setVisibility(View.INVISIBLE);

            soldTicket = (Ticket) getIntent().getSerializableExtra("soldTicket");
            // The receipt uses its own list of deepCopy results, separate from the live resultPlus
            // list that the adapter draws from.
            products = new ArrayList<>();
            for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
                products.add(p.deepCopy());
            }
        }
    }

    @Override
    protected boolean onFirstWindowFocus() {

        // Plays the success sound when BaseActivity reports that the window has first gained
        // focus; the return value is left to the base class.
        SoundPlayer.playShort(this, "audio/pay_success.mp3");
        return super.onFirstWindowFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so full-screen mode comes back after another window or a dialog
        // has shown the system bars.
        applyImmersiveMode();
    }

    @OnClick({R.id.amount_tv, R.id.content_ll, R.id.content_rl, R.id.notice_tv, R.id.notice_tv2, R.id.back_tv, R.id.print_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.amount_tv:
                finish();
                break;
            case R.id.content_ll:
                finish();
                break;
            case R.id.content_rl:
                finish();
                break;
            case R.id.notice_tv:
                finish();
                break;
            case R.id.notice_tv2:
                finish();
                break;
            case R.id.back_tv:
                finish();
                break;
            case R.id.print_tv:
                // The guard means a second tap does nothing. The screen closes right after the job
                // is queued, and printing itself is left to PrintService.
                if (!printed) {
                    printed = true;
                    TicketPrintFormatter single = new TicketPrintFormatter(soldTicket, products, 0, null);
                    PrintService.getInstance().addJob(single);
                    finish();
                }
                break;
        }
    }

    /**
     * 支付時間上報
     */
    private void reportPaySuccess() {
        // Sends the account, company, payment time as epoch milliseconds, and the amount as a
        // plain decimal string without exponent notation.
        ApiRequestParams params = new ApiRequestParams();
        params.put("account", GlobalState.valririoAccount.getAccount());
        params.put("company", GlobalState.loginUser.getCompany());
        params.put("payTime", System.currentTimeMillis());
        params.put("amount", GlobalState.checkoutContext.sellingData.amount.toPlainString());
        ApiRequestByteArray request = new ApiRequestByteArray(Request.Method.POST, "http://open.partner.example/pub/pos/paySuccess", params, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                String data = null;
                try {
                    // UTF-8 is always supported by the platform, so the catch branch is not
                    // expected to run; if it did, the log line would show null.
                    data = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil2.printLong("datadata.....paySuccess=" + data);
            }
        }, null);

        // The request runs on the shared queue from RequestHelper. The result is only logged and
        // does not affect the screen.
        RequestHelper.getRequestQueue(this).add(request);
    }

    public class SaleProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<Product> products;

        /**
         * Stores the given list without copying it and takes the inflater from the context's
         * system service.
         */
        public SaleProductAdapter(Context context, List<Product> c) {
            products = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list instead of failing.
            if (products != null) {
                return products.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return products.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they change whenever the list's order changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Product product = products.get(position);
            View v = convertView;
            ProductViewHolder ProductViewHolder = null;
            // Inflates a new row only when there is no recycled view to reuse.
            if (null == v) {
                v = inflater.inflate(R.layout.adapter_self_sale_product, parent, false);
            }

            ProductViewHolder = (ProductViewHolder) v.getTag();

            if (null == ProductViewHolder) {
                ProductViewHolder = new ProductViewHolder();
            }
            // The row is rebound only when the holder's product differs by reference from this
            // position's product. A recycled row that already shows the same Product object keeps
            // its views unchanged.
            if (null == ProductViewHolder.product || ProductViewHolder.product != product) {
                ProductViewHolder.bindViews(v);
                ProductViewHolder.bind(position, product);
                v.setTag(ProductViewHolder);

            }
            return v;
        }

        private class ProductViewHolder {

            TextView nameTv;
            TextView qtyTv;
            TextView priceTv;
            TextView subtotalTv;
            TextView discountTv;
            ImageView subTv;
            ImageView addIv;

            Product product;

            /**
             * Looks up the row's views again on each rebind. It hides the quantity add and
             * subtract buttons because the sale is already paid, and it draws price and subtotal
             * in a dark grey.
             */
            public void bindViews(View v) {
                nameTv = (TextView) v.findViewById(R.id.name_tv);
                qtyTv = (TextView) v.findViewById(R.id.num_tv);
                subtotalTv = (TextView) v.findViewById(R.id.subtotal_tv);
                priceTv = (TextView) v.findViewById(R.id.price_tv);
                discountTv = (TextView) v.findViewById(R.id.discount_tv);
                subTv = (ImageView) v.findViewById(R.id.sub_tv);
                addIv = (ImageView) v.findViewById(R.id.add_tv);
                subTv.setVisibility(View.GONE);
                addIv.setVisibility(View.GONE);
                subtotalTv.setTextColor(Color.parseColor("#FF333333"));
                priceTv.setTextColor(Color.parseColor("#FF333333"));
            }

            public void bind(final int position, Product product1) {
                this.product = product1;
                SdkProduct sdkProduct = product1.getSdkProduct();

                nameTv.setText(product1.getSdkProduct().getName());
                qtyTv.setText(product1.getQty() + "");

                // The subtotal uses the product's stored amount when there is one. Otherwise it
                // uses quantity × sell price; for example, quantity 2 at 3.50 shows 7.00.
                BigDecimal amount = product1.getAmount();
                if (amount != null) {
                    String subtotal = NumberUtil.formatAmount(amount);
                    subtotalTv.setText(Constants.currencySymbol + subtotal);
                } else {
                    String subtotal = NumberUtil.formatAmount(product1.getQty().multiply(product1.getSdkProduct().getSellPrice()));
                    subtotalTv.setText(Constants.currencySymbol + subtotal);
                }
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(sdkProduct.getSellPrice()));

                // The promotion discount goes through KeyboardUtil.toDiscountValue and is then
                // formatted by NumberUtil.formatPercent with "100" as its second argument.
                discountTv.setText(NumberUtil.formatPercent(KeyboardUtil.toDiscountValue(product1.getPromotionDiscount()), "100"));
            }
        }
    }

    @Override
    protected View applyImmersiveMode() {
        View view = getWindow().getDecorView();
        //低版本 api < 19
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, sticky immersive mode hides both the status bar and the
            // navigation bar and lets them return briefly after a swipe.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Without sticky immersive mode, low-profile dims the remaining system bars and the
            // layout flags keep the content laid out as if the bars were gone.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        return view;
    }
}
