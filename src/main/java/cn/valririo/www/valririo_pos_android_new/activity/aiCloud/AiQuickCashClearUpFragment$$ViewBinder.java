/*
 * Finds the seven views of the clear-up screen and stores them in the target's fields. Clicks on
 * back, close, move, delete and the content area all go to the target's single onViewClicked,
 * which switches on the view id. unbind nulls all seven fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiQuickCashClearUpFragment$$ViewBinder<T extends AiQuickCashClearUpFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field and method text when the layout lacks this id,
    // so a missing view is caught at bind time instead of surfacing later as a null field.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // Clicks are debounced, so a second tap that comes before the first has been handled is
    // dropped. For example, a quick double tap on delete does not run the delete branch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
    target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The grid and the counter label get no click listener here; the fragment sets the grid's item
    // listener itself in onCreateView.
    target.gridview = finder.castView(finder.findRequiredView(source, R.id.gridview, "field 'gridview'"), R.id.gridview, "field 'gridview'");
    target.chooseNumTv = finder.castView(finder.findRequiredView(source, R.id.choose_num_tv, "field 'chooseNumTv'"), R.id.choose_num_tv, "field 'chooseNumTv'");
    view = finder.findRequiredView(source, R.id.move_tv, "field 'moveTv' and method 'onViewClicked'");
    target.moveTv = finder.castView(view, R.id.move_tv, "field 'moveTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.delete_tv, "field 'deleteTv' and method 'onViewClicked'");
    target.deleteTv = finder.castView(view, R.id.delete_tv, "field 'deleteTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The content area is clickable too, so a tap there reaches onViewClicked the same way the
    // close icon does.
    view = finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
    target.contentRl = finder.castView(view, R.id.content_rl, "field 'contentRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // These fields must match those set in bind, so that no view outlives the fragment's view.
    target.backTv = null;
    target.closeIv = null;
    target.gridview = null;
    target.chooseNumTv = null;
    target.moveTv = null;
    target.deleteTv = null;
    target.contentRl = null;
  }
}
