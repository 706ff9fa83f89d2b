/*
 * Layout for an empty-data state that inflates empty_layout into itself and exposes setters for
 * its text, image, text size and colors. Every constructor chains to the three-argument one, so
 * the child views are always looked up before any setter runs.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

/**
 * 空视图
 */
public class EmptyView extends RelativeLayout {

    /**
     * 数据为空时，显示的文字
     */
    private TextView emptyTv;
    /**
     * 数据为空时，显示的图片
     */
    private ImageView emptyIv;
    /**
     * 数据为空时的布局
     */
    private RelativeLayout emptyRl;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 空视图的初始化
     */
    private void initView(Context context) {
        // Attaching to this view puts the layout's views directly inside it.
        LayoutInflater.from(context).inflate(R.layout.empty_layout, this);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        emptyIv = (ImageView) findViewById(R.id.empty_iv);
        emptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
    }

    // 设置显示提示语
    public void setEmptyText(String text) {
        emptyTv.setText(text);
    }

    // 设置显示图片
    public void setEmptyImageResource(int res) {
        emptyIv.setImageResource(res);
    }

    // 设置背景颜色
    public void setEmptyBgColor(int color) {
        // The color argument is passed to ViewUtils.getColor, as DividerItemDecoration does with a
        // color resource id.
        emptyRl.setBackgroundColor(ViewUtils.getColor(color));
    }

    // 设置显示提示语的大小
    public void setEmptyTextSize(float size) {
        // The size is read in dip, not sp, so it does not follow the system font scale.
        emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    // 设置显示提示语的颜色
    public void setEmptyTextColor(int color) {
        emptyTv.setTextColor(ViewUtils.getColor(color));
    }
}
