/*
 * Shows every sold-product history record with its totals and prints the list. onCreate binds the
 * views, then posts the loading step. That step queries all rows, sums quantity and amount as
 * BigDecimal, writes both totals into infoTv and attaches a ProductAdapter. Print passes the same
 * product list and infoTv's current text to SaleProductTablePrinter through PrintService, so the
 * printed totals match the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.SaleProductHistoryDao;
import cn.valririo.www.hardware.receipt.SaleProductTablePrinter;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.NumberUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 金额统计界面
 */
public class HistoryProductActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.print_btn)
    Button printBtn;

    /**
     * Set only inside the posted runnable in onCreate, and null until that runnable has run.
     */
    private List<SdkSaleProduct> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_product);
        ButterKnife.bind(this);

        // Posting to the button's queue runs the query and the sums on the UI thread after
        // onCreate returns, once the view is attached.
        printBtn.post(new Runnable() {
            @Override
            public void run() {
                // Passes no selection and no arguments, so no filter is applied.
                products = SaleProductHistoryDao.getInstance().query(null, null);

                //数量
                BigDecimal totalSaleQuantity = BigDecimal.ZERO;
                //金额
                BigDecimal totalSaleAmount = BigDecimal.ZERO;

                // BigDecimal addition is exact. For example, quantities 2 and 1.5 with amounts
                // 10.00 and 3.50 give totals of 3.5 and 13.50. An empty list leaves both totals at
                // zero.
                for (SdkSaleProduct sdkSaleProduct : products) {
                    totalSaleQuantity = totalSaleQuantity.add(sdkSaleProduct.getQty());
                    totalSaleAmount = totalSaleAmount.add(sdkSaleProduct.getAmount());
                }

                String flowOut2Str = getString(R.string.flow_out_2_str);
                // The line is the formatted quantity, then the separator string resource, then the
                // formatted amount.
                infoTv.setText(NumberUtil.format(totalSaleQuantity) + flowOut2Str + NumberUtil.format(totalSaleAmount));

                productLs.setAdapter(new ProductAdapter(products));
            }
        });
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.print_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;

            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;

            case R.id.print_btn:
                // The printer gets infoTv's text, so the printed totals line is exactly what the
                // screen shows.
                SaleProductTablePrinter tablePrinter = new SaleProductTablePrinter(products, infoTv.getText().toString());
                PrintService.getInstance().print(tablePrinter);
                break;
        }
    }

    /**
     * Keeps the list reference it is given, independent of the activity's field.
     */
    class ProductAdapter extends BaseAdapter {
        private List<SdkSaleProduct> products;

        public ProductAdapter(List<SdkSaleProduct> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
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
            // The product is looked up before the row is recycled or inflated, so the bind below
            // always uses the current position.
            SdkSaleProduct temProduct = products.get(position);
            View convertedView = convertView;

            if (convertedView == null) {
                convertedView = View.inflate(parent.getContext(), R.layout.item_history_product, null);
            }

            ProductViewHolder holder = (ProductViewHolder) convertedView.getTag();

            if (holder == null) {
                holder = new ProductViewHolder(convertedView);
            }

            // Compares by identity, unlike the equals check in the handover list. A row reused for
            // another product object is rebound. A new holder has no product, so it is always
            // bound and stored in the tag.
            if (holder.product == null || holder.product != temProduct) {
                holder.bind(temProduct);
                convertedView.setTag(holder);
            }


            return convertedView;
        }

        class ProductViewHolder {
            SdkSaleProduct product;
            TextView barcodeTv;
            TextView nameTv;
            TextView ctgTv;
            TextView qtyTv;
            TextView subtotalTv;

            ProductViewHolder(View view) {
                barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                ctgTv = (TextView) view.findViewById(R.id.ctg_tv);
                qtyTv = (TextView) view.findViewById(R.id.qty_tv);
                subtotalTv = (TextView) view.findViewById(R.id.subtotal_tv);
            }

            /**
             * Quantity and subtotal use the same NumberUtil formatting as the totals line.
             */
            void bind(SdkSaleProduct product) {
                barcodeTv.setText(product.getBarcode());
                nameTv.setText(product.getProductName());
                ctgTv.setText(product.getCategoryName());
                qtyTv.setText(NumberUtil.format(product.getQty()));
                subtotalTv.setText(NumberUtil.format(product.getAmount()));

                this.product = product;
            }
        }

    }
}
