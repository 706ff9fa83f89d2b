/*
 * Fills the birthday list fragment's six view fields from views looked up by id in the given
 * source, and nulls them again on unbind. Each lookup uses findRequiredView, so an id missing from
 * the layout stops binding with a message that names the field. castView then assigns the view to
 * the field's type. ButterKnife.bind in the fragment's onCreateView leads here, and
 * ButterKnife.unbind in onDestroyView leads to unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MessageBirthdayCtgFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.message.MessageBirthdayCtgFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup; each lookup is followed by the cast into the
    // matching target field.
    View view;
    view = finder.findRequiredView(source, R.id.messages_recycle_view, "field 'messagesRecycleView'");
    target.messagesRecycleView = finder.castView(view, R.id.messages_recycle_view, "field 'messagesRecycleView'");
    view = finder.findRequiredView(source, R.id.msg_null_rl, "field 'msgNullRl'");
    target.msgNullRl = finder.castView(view, R.id.msg_null_rl, "field 'msgNullRl'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv'");
    target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
    view = finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'");
    target.telTv = finder.castView(view, R.id.tel_tv, "field 'telTv'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
  }

  /**
   * Nulls every field that bind set, so the fragment no longer holds views from its destroyed
   * layout.
   */
  @Override
  public void unbind(T target) {
    target.messagesRecycleView = null;
    target.msgNullRl = null;
    target.nameTv = null;
    target.birthdayTv = null;
    target.telTv = null;
    target.balanceTv = null;
  }
}
