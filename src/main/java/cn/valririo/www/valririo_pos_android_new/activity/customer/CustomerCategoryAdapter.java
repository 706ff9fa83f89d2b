/*
 * Fills a list with one plain TextView row per customer category, each showing the category name
 * and its formatted discount joined by a slash. The constructor reads the left padding once from
 * the activity's dimensions, so every row that getView creates uses the same inset. Rows are built
 * in code rather than inflated, and a recycled row passed in as convertView is reused as it is.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerCategory;

public class CustomerCategoryAdapter extends BaseAdapter {

    /**
     * Backing array read by getCount, getItem and getView; it must be non-null, since getCount
     * reads its length directly.
     */
    private SdkCustomerCategory[] Categories;
    private Activity activity;
    private int paddingLeft;
    /**
     * -1 matches no row, so every row created while this holds its starting value is marked not
     * activated.
     */
    private int selectedPosition = -1;

    public CustomerCategoryAdapter(Activity activity, SdkCustomerCategory[] Categories) {
        this.activity = activity;
        this.Categories = Categories;
        paddingLeft = ViewUtils.dimensionToPixelSize(activity, R.dimen.form_item_padding);
    }

    @Override
    public int getCount() {
        return Categories.length;
    }

    @Override
    public Object getItem(int position) {
        return Categories[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the same array is in
        // place.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(parent.getContext());
            // -1 for both sides is MATCH_PARENT, so a new row fills the width the list gives it.
            textView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
            textView.setBackgroundResource(R.drawable.clickable_item_bg);
            textView.setTextColor(ViewUtils.getColor(R.color.form_clickable_item_text));
            textView.setMinHeight(ViewUtils.dpToPx(50));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(20);
            textView.setPadding(paddingLeft, 0, 0, 0);
            if (position == selectedPosition) {
                textView.setActivated(true);
            } else {
                textView.setActivated(false);
            }
        }

        SdkCustomerCategory Category = Categories[position];
        // The row reads the name, a slash, then the discount as NumberUtil.formatDecimal renders
        // it, with no spaces in between.
        String text = Category.getName() + "/" + NumberUtil.formatDecimal(Category.getDiscount());
        textView.setText(text);
        return textView;
    }
}
