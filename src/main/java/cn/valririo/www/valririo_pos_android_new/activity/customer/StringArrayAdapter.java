/*
 * Shows an array of strings as plain TextViews built in code, one per row. Each row gets a
 * clickable background, the form text color, a 50 dp minimum height and a left padding read from
 * the form_item_padding dimension. setDisabled switches every row between enabled and disabled.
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

public class StringArrayAdapter extends BaseAdapter {
    private Activity activity;
    private String[] items;
    private int paddingLeft;
    private boolean disabled = false;

    public StringArrayAdapter(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
        // The padding is resolved to pixels once, when the adapter is created, rather than for
        // every row.
        paddingLeft = ViewUtils.dimensionToPixelSize(activity, R.dimen.form_item_padding);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextView rows.
        TextView tv = (TextView) convertView;
        // Styling is applied only when the view is first created. Recycled rows keep it, and only
        // their text and enabled state change.
        if (tv == null) {
            tv = new TextView(parent.getContext());
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            tv.setBackgroundResource(R.drawable.clickable_item_bg);
            tv.setTextColor(ViewUtils.getColor(R.color.form_clickable_item_text));
            tv.setMinHeight(ViewUtils.dpToPx(50));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // With no unit given, the size of 20 is read as scaled pixels.
            tv.setTextSize(20);
            tv.setPadding(paddingLeft, 0, 0, 0);
        }

        tv.setText(items[position]);

        // Set on every call so that recycled rows follow the current flag.
        if (disabled) {
            tv.setEnabled(false);
        } else {
            tv.setEnabled(true);
        }

        return tv;
    }

    /**
     * Does not call notifyDataSetChanged, so the change shows only as rows are next drawn.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
