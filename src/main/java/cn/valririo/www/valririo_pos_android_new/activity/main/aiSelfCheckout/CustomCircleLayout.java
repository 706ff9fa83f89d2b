/*
 * Keeps a circular hole in this layout's background aligned with its child circle_ll. The
 * background that was set from attributes is wrapped in a HoleMaskDrawable, and after every layout
 * pass a circle is rebuilt from the child's bounds and handed to that drawable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 扩展RelativeLayout，每次布局时更新挖空路径
 */
public class CustomCircleLayout extends RelativeLayout {


  private HoleMaskDrawable circleBackground;
  private Context mContext;

  public CustomCircleLayout(Context context) {
    super(context);
    mContext = context;
    initView(context, null, 0);
  }

  public CustomCircleLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initView(context, attrs, 0);
  }

  public CustomCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs, defStyleAttr);
  }

  private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
    // The super constructor has already applied any XML background, so getBackground here returns
    // it for wrapping.
    circleBackground = new HoleMaskDrawable(getBackground());
    setBackground(circleBackground);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    LogUtil2.printLong("CustomLayout.....onLayout");

    updateCirclePath();
  }

  @Override
  public void addView(View child) {
    super.addView(child);
  }

  /**
   * The layout must contain a LinearLayout with id circle_ll, or the lookup or cast below fails.
   * Example: left 100, top 50, width 200, height 300 gives centre (200, 200) and radius 100. The
   * radius uses only the width.
   */
  private void updateCirclePath() {
    Path circlePath = new Path();


    // 获取LinearLayout在CustomCircleLayout中的位置
    LinearLayout llayout = (LinearLayout) this.findViewById(R.id.circle_ll);
    int llayoutX = llayout.getLeft() + llayout.getWidth() / 2;
    int llayoutY = llayout.getTop() + llayout.getHeight() / 2;

    // 在LinearLayout的中心添加一个圆形路径
    circlePath.addCircle(llayoutX, llayoutY, llayout.getWidth() / 2, Path.Direction.CW);

    // 将挖空路径设置给背景Drawable
    circleBackground.setHolePath(circlePath);

  }
}
