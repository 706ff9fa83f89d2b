/*
 * Adapter that shows each SdkProduct as a row with its name and price. getView reuses a recycled
 * row and the holder kept in its tag, and rebinds only when that holder last showed a different
 * product object. getItem returns null and getItemId returns 0 for every position, so rows are
 * reached only through getView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class ProductAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<SdkProduct> mList;
    private LayoutInflater mInflater;

    public ProductAdapter2(Context context, List<SdkProduct> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        int count = 0;
        if (this.mList != null) {
            count = mList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly, relying on getCount having reported a size that covers this
        // position.
        SdkProduct product = mList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.aicloud_pop_product, parent, false);
        }
        ProductViewHolder viewHolder = (ProductViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ProductViewHolder();
        }
        // Products are compared by reference: the same instance on a recycled row skips rebinding,
        // while a different object with equal content still rebinds.
        boolean newBinding = viewHolder.sdkProduct == null || viewHolder.sdkProduct != product;
        if (newBinding) {
            // Views are looked up again on every rebind, including on recycled rows.
            viewHolder.bindViews(convertView);
            viewHolder.bind(position, product);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private class ProductViewHolder {
        SdkProduct sdkProduct;
        TextView nameView;
        TextView priceView;

        public void bindViews(View view) {
            nameView = (TextView) view.findViewById(R.id.name_tv);
            priceView = (TextView) view.findViewById(R.id.price_tv);
        }

        public void bind(int position, SdkProduct product) {
            this.sdkProduct = product;
            nameView.setText(this.sdkProduct.getName());
            // The price text is the currency symbol with the sell price appended by string
            // concatenation.
            priceView.setText(Constants.currencySymbol + this.sdkProduct.getSellPrice());

        }
    }

}
