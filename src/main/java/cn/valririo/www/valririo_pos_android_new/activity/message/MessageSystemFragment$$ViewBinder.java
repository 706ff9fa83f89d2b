/*
 * Connects the four text fields of MessageSystemFragment to views in its layout by id. bind needs
 * the inflated layout and throws when an id is missing, and unbind sets all four fields back to
 * null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MessageSystemFragment$$ViewBinder<T extends MessageSystemFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.type_tv, "field 'typeTv'");
    target.typeTv = finder.castView(view, R.id.type_tv, "field 'typeTv'");
    view = finder.findRequiredView(source, R.id.crate_time_tv, "field 'crateTimeTv'");
    target.crateTimeTv = finder.castView(view, R.id.crate_time_tv, "field 'crateTimeTv'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.content_tv, "field 'contentTv'");
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.typeTv = null;
    target.crateTimeTv = null;
    target.contentTv = null;
  }
}
