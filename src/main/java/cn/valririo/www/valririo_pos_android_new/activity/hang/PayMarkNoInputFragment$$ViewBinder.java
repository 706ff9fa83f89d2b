/*
 * Wires the mark-number dialog's views for ButterKnife. bind looks up each required view by id,
 * casts it into the matching field of the target, and attaches debounced listeners to the confirm
 * and close controls that both forward to the target's onClick. unbind nulls every field that bind
 * assigned; the close control has no field, so it needs no clearing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.andreabaccega.widget.FormEditText;

public class PayMarkNoInputFragment$$ViewBinder<T extends PayMarkNoInputFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.mark_no_et, "field 'markNoEt'");
    target.markNoEt = (FormEditText) finder.castView(view, R.id.mark_no_et, "field 'markNoEt'");
    view = finder.findRequiredView(source, R.id.mark_no_ll, "field 'markNoLl'");
    target.markNoLl = (LinearLayout) finder.castView(view, R.id.mark_no_ll, "field 'markNoLl'");
    // The remark divider is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
    target.remarkDv = view;
    view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
    target.remarkEt = (EditText) finder.castView(view, R.id.remark_et, "field 'remarkEt'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = (LinearLayout) finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    // The confirm button is both kept as a field and given a click listener, so one lookup serves
    // both.
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = (Button) finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    // DebouncingOnClickListener drops clicks that arrive right after another, so a double tap on
    // confirm reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.single_btn_ll, "field 'singleBtnLl'");
    target.singleBtnLl = (LinearLayout) finder.castView(view, R.id.single_btn_ll, "field 'singleBtnLl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = (LinearLayout) finder.castView(view, R.id.root_rl, "field 'rootRl'");
    // Close is found only to attach its listener; onClick tells it apart from confirm by view id.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clears the nine view fields so the fragment no longer references the destroyed view tree.
    target.titleTv = null;
    target.markNoEt = null;
    target.markNoLl = null;
    target.remarkDv = null;
    target.remarkEt = null;
    target.remarkLl = null;
    target.confirmBtn = null;
    target.singleBtnLl = null;
    target.rootRl = null;
  }
}
