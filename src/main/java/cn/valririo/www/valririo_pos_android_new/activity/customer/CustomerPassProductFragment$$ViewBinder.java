/*
 * Wires the views of CustomerPassProductFragment to its fields and click handling. bind looks up
 * each required view by id in the source, casts it to the type of its target field, and stores it
 * there. Eight of the twelve views also get a DebouncingOnClickListener that forwards the click to
 * target.onClick, which dispatches on the view id. unbind nulls all twelve fields so the fragment
 * holds no views after teardown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerPassProductFragment$$ViewBinder<T extends CustomerPassProductFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent; the description
    // string names the field and method in that error.
    view = finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = finder.castView(view, R.id.back_tv, "field 'backTv'");
    // The debouncing listener drops clicks that arrive right after one it just handled before
    // forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'");
    target.titleRl = finder.castView(view, R.id.title_rl, "field 'titleRl'");
    view = finder.findRequiredView(source, R.id.tittle_dv, "field 'tittleDv'");
    // The field is a plain View, so no cast is needed.
    target.tittleDv = view;
    // The product_list view is stored in the cardList field.
    view = finder.findRequiredView(source, R.id.product_list, "field 'cardList'");
    target.cardList = finder.castView(view, R.id.product_list, "field 'cardList'");
    view = finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
    target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
    view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
    target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.buy_btn, "field 'buyBtn' and method 'onClick'");
    target.buyBtn = finder.castView(view, R.id.buy_btn, "field 'buyBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.back_card_btn, "field 'backCardBtn' and method 'onClick'");
    target.backCardBtn = finder.castView(view, R.id.back_card_btn, "field 'backCardBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.enable_tv, "field 'enableTv' and method 'onClick'");
    target.enableTv = finder.castView(view, R.id.enable_tv, "field 'enableTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.used_tv, "field 'usedTv' and method 'onClick'");
    target.usedTv = finder.castView(view, R.id.used_tv, "field 'usedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.expired_tv, "field 'expiredTv' and method 'onClick'");
    target.expiredTv = finder.castView(view, R.id.expired_tv, "field 'expiredTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the same twelve fields that bind filled.
    target.backTv = null;
    target.helpTv = null;
    target.titleRl = null;
    target.tittleDv = null;
    target.cardList = null;
    target.printCb = null;
    target.printTv = null;
    target.buyBtn = null;
    target.backCardBtn = null;
    target.enableTv = null;
    target.usedTv = null;
    target.expiredTv = null;
  }
}
