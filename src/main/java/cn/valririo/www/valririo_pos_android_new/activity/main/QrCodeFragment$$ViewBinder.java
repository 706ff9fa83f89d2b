/*
 * Connects the scanner page's views to the fields of QrCodeFragment, and releases them again. bind
 * looks up every required view by id. It casts the camera view, the buttons and the layouts to
 * their field types. The camera switch, flash, search and close buttons each get a click listener
 * that forwards to target.onClick. unbind nulls all eleven fields, so the fragment holds no views
 * after its layout is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class QrCodeFragment$$ViewBinder<T extends QrCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeView'");
    target.barcodeView = finder.castView(view, R.id.barcodeView, "field 'barcodeView'");
    // The description names both the field and the click method, for the error raised if the id is
    // missing.
    view = finder.findRequiredView(source, R.id.change_camera_ib, "field 'changeCameraIb' and method 'onClick'");
    target.changeCameraIb = finder.castView(view, R.id.change_camera_ib, "field 'changeCameraIb'");
    // Debounced, so rapid repeated taps are forwarded to onClick only once; this keeps camera
    // switching from running twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.flash_ib, "field 'flashIb' and method 'onClick'");
    target.flashIb = finder.castView(view, R.id.flash_ib, "field 'flashIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_ib, "field 'searchIb' and method 'onClick'");
    target.searchIb = finder.castView(view, R.id.search_ib, "field 'searchIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'");
    target.titleLl = finder.castView(view, R.id.title_ll, "field 'titleLl'");
    view = finder.findRequiredView(source, R.id.change_camera_dv, "field 'changeCameraDv'");
    // The field is declared as a plain View, so no cast is needed.
    target.changeCameraDv = view;
    view = finder.findRequiredView(source, R.id.flash_dv, "field 'flashDv'");
    target.flashDv = view;
    view = finder.findRequiredView(source, R.id.search_dv, "field 'searchDv'");
    target.searchDv = view;
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
    view = finder.findRequiredView(source, R.id.qr_ll, "field 'qrLL'");
    target.qrLL = finder.castView(view, R.id.qr_ll, "field 'qrLL'");
  }

  @Override
  public void unbind(T target) {
    // Reached through ButterKnife.unbind in QrCodeFragment.onDestroyView. After this,
    // RestartScanHandler finds barcodeView null and stops re-arming.
    target.barcodeView = null;
    target.changeCameraIb = null;
    target.flashIb = null;
    target.searchIb = null;
    target.closeIb = null;
    target.titleLl = null;
    target.changeCameraDv = null;
    target.flashDv = null;
    target.searchDv = null;
    target.contentLl = null;
    target.qrLL = null;
  }
}
