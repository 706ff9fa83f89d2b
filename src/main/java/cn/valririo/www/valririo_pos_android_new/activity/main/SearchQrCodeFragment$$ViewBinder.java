/*
 * Wires the scanner fragment's layout views into its fields and sends clicks on four buttons to
 * its onClick, then clears those fields again on unbind. bind looks up each id in the source view
 * and casts it to the field's type, except for three fields declared as plain View, which are
 * assigned directly. Click handlers are wrapped in ButterKnife's DebouncingOnClickListener, which
 * drops a second click that arrives before the first has been handled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SearchQrCodeFragment$$ViewBinder<T extends SearchQrCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the inflated layout, so each of these ids
    // must exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeView'");
    target.barcodeView = finder.castView(view, R.id.barcodeView, "field 'barcodeView'");
    // The same looked-up view is used for the field and for the click listener, so the listener is
    // attached to exactly the button stored in changeCameraIb.
    view = finder.findRequiredView(source, R.id.change_camera_ib, "field 'changeCameraIb' and method 'onClick'");
    target.changeCameraIb = finder.castView(view, R.id.change_camera_ib, "field 'changeCameraIb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // All four listeners call the same target.onClick, which tells the buttons apart by view
          // id.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.flash_ib, "field 'flashIb' and method 'onClick'");
    target.flashIb = finder.castView(view, R.id.flash_ib, "field 'flashIb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.search_ib, "field 'searchIb' and method 'onClick'");
    target.searchIb = finder.castView(view, R.id.search_ib, "field 'searchIb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'");
    target.titleLl = finder.castView(view, R.id.title_ll, "field 'titleLl'");
    view = finder.findRequiredView(source, R.id.change_camera_dv, "field 'changeCameraDv'");
    // No cast is needed because changeCameraDv, flashDv and searchDv are declared as View.
    target.changeCameraDv = view;
    view = finder.findRequiredView(source, R.id.flash_dv, "field 'flashDv'");
    target.flashDv = view;
    view = finder.findRequiredView(source, R.id.search_dv, "field 'searchDv'");
    target.searchDv = view;
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    target.barcodeView = null;
    target.changeCameraIb = null;
    target.flashIb = null;
    target.searchIb = null;
    target.closeIb = null;
    target.titleLl = null;
    target.changeCameraDv = null;
    target.flashDv = null;
    target.searchDv = null;
    target.rootLl = null;
  }
}
