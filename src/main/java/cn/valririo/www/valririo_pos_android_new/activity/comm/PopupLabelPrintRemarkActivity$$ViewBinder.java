/*
 * Looks up each view the label print activity needs by id in the given source, casts it to its
 * field type and stores it on the target, with the finder reporting failure when a required view
 * is absent or of the wrong type. The close and OK buttons also get click listeners that both
 * forward to the target's single onClick, which tells them apart by view id. unbind clears every
 * field so the activity stops holding its views once it is torn down.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import me.grantland.widget.AutofitTextView;

public class PopupLabelPrintRemarkActivity$$ViewBinder<T extends PopupLabelPrintRemarkActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The description string is what the finder reports if this view is missing or cannot be cast,
    // naming the field that failed to bind.
    target.nameTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    View view;
    // The view is kept in a local so one lookup serves both the field cast and the click listener
    // registration.
    view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // DebouncingOnClickListener ignores clicks that follow another too quickly, so rapid repeated
    // taps are not all forwarded to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.contentGv = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.content_gv, "field 'contentGv'"), R.id.content_gv, "field 'contentGv'");
    target.remarkEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
    target.percentTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.percent_tv, "field 'percentTv'"), R.id.percent_tv, "field 'percentTv'");
    target.remarkLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'"), R.id.remark_ll, "field 'remarkLl'");
    target.rootLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'"), R.id.root_ll, "field 'rootLl'");
    view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Reached through ButterKnife.unbind in the activity's onDestroy; dropping the references lets
    // the view tree be collected.
    target.nameTv = null;
    target.closeIb = null;
    target.contentGv = null;
    target.remarkEt = null;
    target.percentTv = null;
    target.remarkLl = null;
    target.rootLl = null;
    target.okBtn = null;
  }
}
