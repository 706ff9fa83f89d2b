/*
 * Connects the fields of MessageStockWarnCtgFragment to views in its inflated layout by id, and
 * sends taps on the left button, the right button and the select-all icon to the fragment's
 * onClick. bind must run after the layout is inflated, and unbind clears every field that bind
 * set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MessageStockWarnCtgFragment$$ViewBinder<T extends MessageStockWarnCtgFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the layout, and the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'");
    target.titleLl = finder.castView(view, R.id.title_ll, "field 'titleLl'");
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    // divider is declared as a plain View, so it needs no cast.
    target.divider = view;
    view = finder.findRequiredView(source, R.id.messages_recycle_view, "field 'messagesRecycleView'");
    target.messagesRecycleView = finder.castView(view, R.id.messages_recycle_view, "field 'messagesRecycleView'");
    view = finder.findRequiredView(source, R.id.msg_null_tv, "field 'msgNullTv'");
    target.msgNullTv = finder.castView(view, R.id.msg_null_tv, "field 'msgNullTv'");
    view = finder.findRequiredView(source, R.id.msg_null_rl, "field 'msgNullRl'");
    target.msgNullRl = finder.castView(view, R.id.msg_null_rl, "field 'msgNullRl'");
    view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn' and method 'onClick'");
    target.leftBtn = finder.castView(view, R.id.left_btn, "field 'leftBtn'");
    // Taps go through a debouncing listener, so rapid repeated taps are collapsed before they
    // reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_btn, "field 'rightBtn' and method 'onClick'");
    target.rightBtn = finder.castView(view, R.id.right_btn, "field 'rightBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.select_all_iv, "field 'selectAllIv' and method 'onClick'");
    target.selectAllIv = finder.castView(view, R.id.select_all_iv, "field 'selectAllIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulls every bound field so the fragment holds no views after unbind; any later use of them
    // sees null.
    target.titleLl = null;
    target.divider = null;
    target.messagesRecycleView = null;
    target.msgNullTv = null;
    target.msgNullRl = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.selectAllIv = null;
  }
}
