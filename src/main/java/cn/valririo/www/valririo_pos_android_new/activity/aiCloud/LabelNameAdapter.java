/*
 * Adapter that shows each SdkProduct's name in a row inflated from aicloud_adapter_label_name. It
 * reuses recycled rows and keeps a LabelHolder in each row's tag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 标签名称选择适配器
 */
public class LabelNameAdapter extends BaseAdapter {

    private List<SdkProduct> sdkProducts;

    private Context context;
    private LayoutInflater inflater;

    public LabelNameAdapter(Context context, List<SdkProduct> sdkProducts) {
        this.context = context;
        this.sdkProducts = sdkProducts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (sdkProducts != null) {
            return sdkProducts.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0, so callers look products up in their own
        // list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final SdkProduct sdkProduct = sdkProducts.get(i);

        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.aicloud_adapter_label_name, viewGroup, false);
        }

        LabelHolder holder = (LabelHolder) view.getTag();
        if (holder == null) {
            holder = new LabelHolder();
        }
        // The text view is looked up again on every call, recycled rows included.
        holder.bind(view);
        holder.nameView.setText(sdkProduct.getName());
        view.setTag(holder);


        return view;

    }

    private class LabelHolder {
        AutofitTextView nameView;

        public LabelHolder() {
        }

        public void bind(View view) {
            nameView = (AutofitTextView) view.findViewById(R.id.name_tv);
        }
    }
}
