/*
 * Feeds a grid of category cells from a list of category options, padding that list with two
 * shared sentinel options so the last grid row is filled and, for cashiers with dispatch
 * permission, an add cell follows the real categories. The constructor adds to the caller's list
 * before keeping it. getView recycles each cell through a holder that rebinds only when the option
 * at that position differs by identity. setSelectedPosition decides which cell shows as activated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Shared sentinel entries that bind recognises by reference, never by content: spacerOption
     * renders a blank cell, addOption renders only the add icon.
     */
    public static final SdkCategoryOption spacerOption = new SdkCategoryOption();
    public static final SdkCategoryOption addOption = new SdkCategoryOption();

    /**
     * -1 matches no position, so no cell starts activated.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<SdkCategoryOption> categoryList;

    /**
     * Appends padding to the passed list itself, so the caller sees the added sentinels; a
     * columnNum of zero would throw ArithmeticException in the modulo below.
     */
    public CategoryAdapter(Context context,  List<SdkCategoryOption> categoryList, int columnNum) {
        int categoryCount = GlobalState.categoryOptions.size();
        // The count comes from GlobalState.categoryOptions, not from categoryList. With 4 columns
        // and 7 categories, 7 % 4 = 3 and spaceCnt = 1; with 8 categories the remainder is 0 and
        // spaceCnt = 4, a whole extra row.
        int spaceCnt = columnNum - categoryCount % columnNum;
        LogUtil2.printLong("spaceCnt = " + spaceCnt);

        // With permission the first padding slot is the add cell and the rest are spacers, so a
        // full last row still gets a new row (8 categories, 4 columns: add plus 3 spacers).
        if (AppSettings.hasDispatchPermission()) {//有新增权限
            for (int i = 0; i < spaceCnt; i++) {
                if (i == 0) {
                    categoryList.add(addOption);
                } else {
                    categoryList.add(spacerOption);
                }
            }
        } else if (categoryCount % columnNum > 0) {
            //如果没有访问
            for (int i = 0; i < spaceCnt; i++) {
                categoryList.add(spacerOption);
            }
        }

        // A list still empty here gets one row of spacers so the grid keeps its shape.
        if (!ListUtil.isNotEmpty(categoryList)) {
            for (int i = 0; i < columnNum; i++) {
                categoryList.add(spacerOption);
            }
        }

        this.context = context;
        this.categoryList = categoryList;
    }

    //默认构造
    public CategoryAdapter(Context context, List<SdkCategoryOption> categoryList) {
        this(context, categoryList, SellFragment.categoryColumns);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return categoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_category, parent, false);
        }

        CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new CategoryViewHolder(convertView);
        }

        SdkCategoryOption option = categoryList.get(position);

        //数据变化时重新绑定
        if (holder.boundOption == null || holder.boundOption != option) {
            holder.bind(option);
            convertView.setTag(holder);
        }

        // Both branches run on every call so a recycled view never keeps the activated state of
        // the row it showed before.
        if (position != selectedPosition) {
            convertView.setActivated(false);
        } else {
            convertView.setActivated(true);
        }

        return convertView;
    }

    class CategoryViewHolder {
        View itemView;
        TextView nameTv;
        TextView hasSubcategoriesTv;
        ImageView addCategoryIv;

        SdkCategoryOption boundOption;

        public CategoryViewHolder(View itemView) {
            this.itemView = itemView;
            nameTv = itemView.findViewById(R.id.name_tv);
            hasSubcategoriesTv = itemView.findViewById(R.id.has_subcategories_tv);
            addCategoryIv = itemView.findViewById(R.id.add_category_iv);
        }

        public void bind(SdkCategoryOption option) {
            if (option == addOption) {
                // INVISIBLE rather than GONE keeps the text views' space in the layout while only
                // the add icon shows.
                nameTv.setVisibility(View.INVISIBLE);
                hasSubcategoriesTv.setVisibility(View.INVISIBLE);
                addCategoryIv.setVisibility(View.VISIBLE);
                boundOption = option;
            } else {
                nameTv.setVisibility(View.VISIBLE);
                hasSubcategoriesTv.setVisibility(View.VISIBLE);
                addCategoryIv.setVisibility(View.GONE);

                if (option == spacerOption) {
                    nameTv.setText("");
                    hasSubcategoriesTv.setVisibility(View.INVISIBLE);
                } else {
                    // 品类名称
                    String eShopName = option.geteShopDisplayName();
                    if (StringUtils.isNullOrEmpty(eShopName)) {
                        eShopName = option.getSdkCategory().getName();
                    }
                    nameTv.setText(eShopName);

                    // 品类是否有下级
                    Long uid = option.getSdkCategory().getUid();
                    // The subcategory marker shows only when the global map holds a non-empty
                    // option list under this category's uid.
                    List<SdkCategoryOption> options = GlobalState.categoryOptionMap.get(uid);
                    if (options != null && options.size() > 0) {
                        hasSubcategoriesTv.setVisibility(View.VISIBLE);
                    } else {
                        hasSubcategoriesTv.setVisibility(View.INVISIBLE);
                    }
                }

                boundOption = option;
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the same position again skips the refresh; passing -1 clears the activated cell.
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

}
