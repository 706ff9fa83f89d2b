/*
 * Lists products for the shelf-life warning screen using one row type. Each row shows the name,
 * the shelf life in days, the days left before expiry or an expired label, and the sell price. The
 * remaining days are worked out from the production date against the device clock at bind time, so
 * the same product can read differently on a later bind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class ShelfLifeAdapter extends BaseRecyclerViewAdapter<SdkProduct> {
    public ShelfLifeAdapter(List<SdkProduct> dataList, RecyclerView rv) {
        super(dataList, rv);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_shelf_life, parent, false);
        return new ShelfLifeViewHolder(view);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        ((ShelfLifeViewHolder) holder).bindProduct(mDataList.get(position));
    }

    @Override
    public int getViewType(int position) {
        // There is a single row type, so the value is constant.
        return 0;
    }

    /**
     * 保质期预警条目
     */
    class ShelfLifeViewHolder extends RecyclerView.ViewHolder {
        //商品名
        TextView nameTv;

        //保质期
        TextView shelfLifeTv;

        //保质期余量
        TextView shelfLifeRemainTv;

        //售价
        TextView priceTv;

        public ShelfLifeViewHolder(View itemView) {
            super(itemView);

            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            shelfLifeTv = (TextView) itemView.findViewById(R.id.shelf_life_tv);
            shelfLifeRemainTv = (TextView) itemView.findViewById(R.id.shelf_life_remain_tv);
            priceTv = (TextView) itemView.findViewById(R.id.price_tv);
        }

        public void bindProduct(SdkProduct product) {
            nameTv.setText(product.getName());
            int shelfLife = product.getShelfLife();
            shelfLifeTv.setText(ViewUtils.getString(R.string.msg_shelf_life_day, shelfLife));

            // The production date is parsed to epoch milliseconds and compared with the current
            // clock.
            long prodDate = DateUtils.parseDateToMillis(product.getProductionDate());
            long now = System.currentTimeMillis();
            // Expiry instant minus now. With a 30-day shelf life and a product made 10.5 days ago,
            // remain is about 19.5 days in milliseconds, so the row is not expired. A result of
            // exactly zero still counts as not expired.
            long remain = shelfLife * 86400 * 1000L + prodDate - now;
            if (remain < 0) {
                shelfLifeRemainTv.setText(ViewUtils.getString(R.string.msg_expired));
            } else {
                // Whole days elapsed, truncated by integer division. For 10.5 days this gives 10,
                // so the label shows 30 - 10 = 20 days, one more than the 19.5 actually left.
                long passedDay = (now - prodDate) / 86400000;
                shelfLifeRemainTv.setText(ViewUtils.getString(R.string.msg_shelf_life_day, shelfLife - passedDay));
            }

            // Price text is the currency symbol joined to the price's default string form, with no
            // further formatting.
            priceTv.setText(Constants.currencySymbol + product.getSellPrice());
        }
    }
}
