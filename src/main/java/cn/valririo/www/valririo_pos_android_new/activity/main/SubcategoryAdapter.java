/*
 * Lists subcategory options in a ListView, one name per row. A holder kept in the row view's tag
 * is rebound only when the row now shows a different option object. The shared empty option from
 * SellFragment is shown as a blank name. The has-subcategories label is always hidden and keeps
 * its space.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

public class SubcategoryAdapter extends BaseAdapter {

    private Context context;
    private List<SdkCategoryOption> subcategoryOptions;

    public SubcategoryAdapter(Context context, List<SdkCategoryOption> subcategoryOptions) {
        this.context = context;
        this.subcategoryOptions = subcategoryOptions;
    }

    @Override
    public int getCount() {
        // Requires a non-null list: the count is read from it directly.
        return subcategoryOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return subcategoryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_subcategory, parent, false);
        }
        SubcategoryViewHolder holder = (SubcategoryViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new SubcategoryViewHolder(convertView);
        }

        SdkCategoryOption categoryOption = subcategoryOptions.get(position);
        // Compares by object identity, so a row is rebound only when a different option object now
        // sits at that position. A change made inside the same object is not shown until another
        // option has been bound.
        if (holder.option == null || holder.option != categoryOption) {
            holder.bind(categoryOption);
            convertView.setTag(holder);
        }
        return convertView;

    }

    class SubcategoryViewHolder {
        View itemView;
        TextView nameTv, hasSubTv;//  有子分类
        SdkCategoryOption option;


        public SubcategoryViewHolder(View itemView) {
            this.itemView = itemView;

            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            hasSubTv = (TextView) itemView.findViewById(R.id.has_subcategories_tv);
        }

        public void bind(SdkCategoryOption option) {
            String name = "";
            // The empty option is checked by identity and shown blank. Other options use the eShop
            // display name, or the category's own name when that display name is blank.
            if (option != SellFragment.emptyCategoryOption) {
                name = option.geteShopDisplayName();
                if (StringUtils.isBlank(name)) {
                    name = option.getSdkCategory().getName();
                }
            }
            nameTv.setText(name);
            // INVISIBLE, unlike GONE, keeps the label's space in the layout, so the row size stays
            // the same whatever the option.
            hasSubTv.setVisibility(View.INVISIBLE);


            this.option = option;
        }
    }

}
