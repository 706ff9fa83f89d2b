/*
 * Wires a PrepaidCardPayFragment to its inflated layout for ButterKnife. bind looks up each
 * required view by id and casts it into the matching fragment field, and for the five buttons it
 * also routes clicks to the fragment's onViewClicked. unbind clears the same ten fields. The
 * fragment's onDestroyView reaches unbind through ButterKnife.unbind, so the fields hold no views
 * after that.
 */
package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PrepaidCardPayFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails binding with an error naming the field when an id is missing, so every
   * id here must exist in the inflated layout.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.keywordEt = finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
    View view;
    // Views that also get a click handler go through the shared local view, so one lookup feeds
    // both the field and the listener.
    view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onViewClicked'");
    target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
    // The debouncing listener ignores rapid repeat clicks, so a double tap on a button reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        // The clicked view is passed on, and onViewClicked tells the buttons apart by its id.
        target.onViewClicked(v);
      }
    });
    target.prepaidCardList = finder.castView((View) finder.findRequiredView(source, R.id.prepaid_card_list, "field 'prepaidCardList'"), R.id.prepaid_card_list, "field 'prepaidCardList'");
    view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    // The three amount and count text views are display only and get no listener.
    target.totalAmount = finder.castView((View) finder.findRequiredView(source, R.id.total_amount, "field 'totalAmount'"), R.id.total_amount, "field 'totalAmount'");
    target.reaminAmount = finder.castView((View) finder.findRequiredView(source, R.id.reamin_amount, "field 'reaminAmount'"), R.id.reamin_amount, "field 'reaminAmount'");
    target.useCards = finder.castView((View) finder.findRequiredView(source, R.id.use_cards, "field 'useCards'"), R.id.use_cards, "field 'useCards'");
    view = (View) finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'onViewClicked'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Each field set in bind is set to null here, so a field added to bind needs a matching line
   * here.
   */
  @Override
  public void unbind(T target) {
    target.keywordEt = null;
    target.clearIb = null;
    target.prepaidCardList = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.closeIb = null;
    target.totalAmount = null;
    target.reaminAmount = null;
    target.useCards = null;
    target.searchBtn = null;
  }
}
