/*
 * Connects the labelling fragment's layout views to its fields and sends clicks on four of them to
 * its onViewClicked method. bind looks up each view by id in the source, casts it to the field's
 * type and stores it on the target. For the back, discard, all-products and return-to-previous
 * views, bind also attaches a click listener that forwards the clicked view. unbind sets every
 * field that bind filled back to null, so bind must run before any of these fields are read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiSingleLabelFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiSingleLabelFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The same variable holds each clickable view in turn, because the view is needed twice: once
    // to assign the field and once to attach the listener.
    View view;
    // findRequiredView fails with this description in its message if the layout has no back_ll, so
    // each id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onViewClicked'");
    target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
    // DebouncingOnClickListener ignores clicks that arrive right after an accepted one, so a quick
    // double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that have no click handler are found and cast in a single expression.
    target.titleRl = finder.castView(finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
    target.img = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
    target.progressTv = finder.castView(finder.findRequiredView(source, R.id.progress_tv, "field 'progressTv'"), R.id.progress_tv, "field 'progressTv'");
    target.collectTime = finder.castView(finder.findRequiredView(source, R.id.collect_time, "field 'collectTime'"), R.id.collect_time, "field 'collectTime'");
    target.itemLs = finder.castView(finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'"), R.id.item_ls, "field 'itemLs'");
    target.courseLl = finder.castView(finder.findRequiredView(source, R.id.course_ll, "field 'courseLl'"), R.id.course_ll, "field 'courseLl'");
    target.contentRl = finder.castView(finder.findRequiredView(source, R.id.content_rl, "field 'contentRl'"), R.id.content_rl, "field 'contentRl'");
    // All four clickable views share onViewClicked, which tells them apart by the clicked view's
    // id.
    view = finder.findRequiredView(source, R.id.discard_tv, "field 'discardTv' and method 'onViewClicked'");
    target.discardTv = finder.castView(view, R.id.discard_tv, "field 'discardTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.all_product_tv, "field 'allProductTv' and method 'onViewClicked'");
    target.allProductTv = finder.castView(view, R.id.all_product_tv, "field 'allProductTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.return_to_previous_tv, "field 'returnToPreviousTv' and method 'onViewClicked'");
    target.returnToPreviousTv = finder.castView(view, R.id.return_to_previous_tv, "field 'returnToPreviousTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling each field stops the fragment from keeping references to views from a destroyed
    // layout.
    target.backLl = null;
    target.titleRl = null;
    target.img = null;
    target.progressTv = null;
    target.collectTime = null;
    target.itemLs = null;
    target.courseLl = null;
    target.contentRl = null;
    target.discardTv = null;
    target.allProductTv = null;
    target.returnToPreviousTv = null;
  }
}
