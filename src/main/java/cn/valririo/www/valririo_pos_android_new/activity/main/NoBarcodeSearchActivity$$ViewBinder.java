/*
 * Connects NoBarcodeSearchActivity's view fields to its layout and releases them again. bind looks
 * up each of the six views by id in the source and casts it into the matching target field;
 * findRequiredView fails if an id is absent. For the clear button, the close area and the left
 * empty area, bind also installs a click listener that forwards to onViewClicked. unbind must run
 * after bind and nulls every field that bind set.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class NoBarcodeSearchActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.NoBarcodeSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onViewClicked'");
    target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
    // The debouncing listener drops rapid repeat clicks. All three clickable views share one
    // handler, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onViewClicked'");
    target.closeLl = finder.castView(view, R.id.close_ll, "field 'closeLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The list, root layout and keyword field get no listener here; the activity attaches the
    // list's item handler itself on each search.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    view = finder.findRequiredView(source, R.id.left_empty_ll, "field 'leftEmptyLl' and method 'onViewClicked'");
    target.leftEmptyLl = finder.castView(view, R.id.left_empty_ll, "field 'leftEmptyLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls the same six fields that bind assigned, so the activity no longer holds its view
   * hierarchy through them; reading a field afterwards yields null.
   */
  @Override public void unbind(T target) {
    target.keywordEt = null;
    target.clearIb = null;
    target.closeLl = null;
    target.listview = null;
    target.rootLl = null;
    target.leftEmptyLl = null;
  }
}
