/*
 * Lists products for the stock-warning screen. Each row shows name, barcode, minimum stock and
 * current stock, plus an icon that is activated when the product is in the selection list.
 * getSelectedProducts returns that list itself, not a copy. Adding or removing products there
 * changes which rows show as selected the next time they are bound.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockWarnAdapter extends BaseRecyclerViewAdapter<SdkProduct> {

    /**
     * The list starts empty. Membership is tested with contains, so selection follows
     * SdkProduct.equals, and a product added twice still counts as one selected row.
     */
    private List<SdkProduct> selectedProducts;

    public StockWarnAdapter(List<SdkProduct> dataList, RecyclerView rv) {
        super(dataList, rv);

        selectedProducts = new ArrayList<>();
    }

    /**
     * Returns the live list that bindHolder reads. Changes made through it show only after the
     * affected rows are rebound.
     */
    public List<SdkProduct> getSelectedProducts() {
        return selectedProducts;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_stock_warn, parent, false);
        return new StockWarnViewHolder(view);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        SdkProduct product = mDataList.get(position);
        ((StockWarnViewHolder) holder).bindProduct(product);

        // Both branches set the state because recycled holders would otherwise keep a previous
        // row's selection.
        if (selectedProducts.contains(product)) {
            ((StockWarnViewHolder) holder).selectIv.setActivated(true);
        } else {
            ((StockWarnViewHolder) holder).selectIv.setActivated(false);
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    /**
     * 库存预警条目
     */
    class StockWarnViewHolder extends RecyclerView.ViewHolder {
        //选中图标
        ImageView selectIv;

        //商品名
        private TextView nameTv;

        //条码
        private TextView barcodeTv;

        //最小库存
        private TextView stockMinTv;

        //库存量
        private TextView stockTv;

        public StockWarnViewHolder(View itemView) {
            super(itemView);

            selectIv = (ImageView) itemView.findViewById(R.id.select_iv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            barcodeTv = (TextView) itemView.findViewById(R.id.barcode_tv);
            stockMinTv = (TextView) itemView.findViewById(R.id.stock_min_tv);
            stockTv = (TextView) itemView.findViewById(R.id.stock_tv);
        }

        public void bindProduct(SdkProduct product) {
            nameTv.setText(product.getName());
            barcodeTv.setText(product.getBarcode());

            // A null minimum or null stock is shown as "0" instead of being formatted. For
            // example, a product with stock 5 and no minimum shows "0" and the formatted 5.
            BigDecimal minStock = product.getMinStock();
            if (minStock != null) {
                stockMinTv.setText(NumberUtil.formatNumber(minStock));
            } else {
                stockMinTv.setText("0");
            }

            BigDecimal stock = product.getStock();
            if (stock != null) {
                stockTv.setText(NumberUtil.formatNumber(stock));
            } else {
                stockTv.setText("0");
            }
        }
    }
}
