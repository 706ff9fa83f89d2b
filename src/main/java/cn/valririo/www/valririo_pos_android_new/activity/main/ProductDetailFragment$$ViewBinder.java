/*
 * Connects the product detail fragment to its inflated layout: each required view is looked up by
 * resource id, cast to the field's type and stored on the fragment. Sixteen of those views also
 * get a debounced click listener. Every listener forwards to the fragment's single onClick
 * handler. The binding framework calls bind once the layout exists and unbind when the views are
 * released, so the fragment's view fields are usable only between those two calls.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The type parameter allows a subclass of the fragment to reuse this binder, because bind and
 * unbind touch only fields and the onClick method that the base fragment declares.
 */
public class ProductDetailFragment$$ViewBinder<T extends ProductDetailFragment>
		implements ButterKnife.ViewBinder<T> {
	/**
	 * Lookup goes through the Finder, so the same code works whether source is a View, an Activity
	 * or a Dialog. The first missing or mistyped view throws, and bind stops there, leaving any
	 * later fields unset.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// Reused for each clickable view, so the listener is attached to the exact instance that
		// was just cast and stored, without a second lookup.
		View view;
		// findRequiredView throws instead of returning null if the id is absent from the layout.
		// The description string is text for that error message only and has no effect on the
		// lookup.
		view = finder.findRequiredView(source, R.id.picture_iv, "field 'pictureIv' and method 'onClick'");
		// castView casts to the declared field type. A layout element whose class doesn't match
		// fails here with the field description in the message, not later as a ClassCastException
		// in fragment code.
		target.pictureIv = finder.castView(view, R.id.picture_iv, "field 'pictureIv'");
		// The debouncing listener drops a click that arrives while an earlier debounced click is
		// still pending re-enable on the main thread, so a quick double tap on, say, the add
		// button produces one onClick call, not two.
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						// All clickable views share this one entry point, so the fragment's
						// onClick must branch on clickedView's id; adding a new clickable view
						// means adding a case there too.
						target.onClick(clickedView);
					}
				});
		// Plain fields get the lookup and cast in one expression because no listener is needed and
		// no temporary is kept.
		target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
		target.symbolTv = finder.castView(finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
		target.originalPriceTv = finder.castView(finder.findRequiredView(source, R.id.original_subtotal_tv, "field 'originalPriceTv'"), R.id.original_subtotal_tv, "field 'originalPriceTv'");
		view = finder.findRequiredView(source, R.id.discount_switch_tv, "field 'discountSwitchTv' and method 'onClick'");
		target.discountSwitchTv = finder.castView(view, R.id.discount_switch_tv, "field 'discountSwitchTv'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		target.barcodeTv = finder.castView(finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
		target.discountArrowIv = finder.castView(finder.findRequiredView(source, R.id.discount_arrow_iv, "field 'discountArrowIv'"), R.id.discount_arrow_iv, "field 'discountArrowIv'");
		target.discountRl = finder.castView(finder.findRequiredView(source, R.id.discount_rl, "field 'discountRl'"), R.id.discount_rl, "field 'discountRl'");
		// Assigned without castView, so the field receives the View exactly as the Finder returned
		// it.
		target.divider = finder.findRequiredView(source, R.id.divider, "field 'divider'");
		target.priceAfterDiscountTv = finder.castView(finder.findRequiredView(source, R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'"), R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'");
		target.priceSymbolTv = finder.castView(finder.findRequiredView(source, R.id.price_symbol_tv, "field 'priceSymbolTv'"), R.id.price_symbol_tv, "field 'priceSymbolTv'");
		target.priceEt = finder.castView(finder.findRequiredView(source, R.id.price_et, "field 'priceEt'"), R.id.price_et, "field 'priceEt'");
		// The field name ends in Et while the id is discount_tv; renaming either side requires
		// keeping this id in step with the layout, because the lookup uses only the id.
		target.discountEt = finder.castView(finder.findRequiredView(source, R.id.discount_tv, "field 'discountEt'"), R.id.discount_tv, "field 'discountEt'");
		view = finder.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onClick'");
		target.closeLl = finder.castView(view, R.id.close_ll, "field 'closeLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		target.closeIv = finder.castView(finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'"), R.id.close_iv, "field 'closeIv'");
		// Only the widget reference is stored; its adapter and layout manager must be set by the
		// fragment after bind returns.
		target.tagRcv = finder.castView(finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'"), R.id.tag_rcv, "field 'tagRcv'");
		view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
		target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
		target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		target.stockTv = finder.castView(finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'"), R.id.stock_tv, "field 'stockTv'");
		view = finder.findRequiredView(source, R.id.subtract_ib, "field 'subtractIb' and method 'onClick'");
		target.subtractIb = finder.castView(view, R.id.subtract_ib, "field 'subtractIb'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		// The quantity input is both stored and made clickable, so a tap on it reaches onClick as
		// well as any focus or text handling the fragment attaches itself.
		view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt' and method 'onClick'");
		target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		view = finder.findRequiredView(source, R.id.add_ib, "field 'addIb' and method 'onClick'");
		target.addIb = finder.castView(view, R.id.add_ib, "field 'addIb'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		view = finder.findRequiredView(source, R.id.add_ll, "field 'addLl' and method 'onClick'");
		target.addLl = finder.castView(view, R.id.add_ll, "field 'addLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		target.addTv = finder.castView(finder.findRequiredView(source, R.id.add_tv, "field 'addTv'"), R.id.add_tv, "field 'addTv'");
		target.subtotalTv = finder.castView(finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'"), R.id.subtotal_tv, "field 'subtotalTv'");
		target.discountStrTv = finder.castView(finder.findRequiredView(source, R.id.discount_str_tv, "field 'discountStrTv'"), R.id.discount_str_tv, "field 'discountStrTv'");
		target.percentSymbolTv = finder.castView(finder.findRequiredView(source, R.id.percent_symbol_tv, "field 'percentSymbolTv'"), R.id.percent_symbol_tv, "field 'percentSymbolTv'");
		// The container around the quantity controls has its own listener too, so taps on its
		// padding reach onClick with qty_rl as the view id, separate from the add and subtract
		// buttons inside it.
		view = finder.findRequiredView(source, R.id.qty_rl, "field 'qtyRl' and method 'onClick'");
		target.qtyRl = finder.castView(view, R.id.qty_rl, "field 'qtyRl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		// As with discountEt, the field name and the id suffix differ; only R.id.remark_tv decides
		// which view is found.
		target.remarkEt = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkEt'"), R.id.remark_tv, "field 'remarkEt'");
		// The root container is clickable as well, so a tap that no child consumes arrives at
		// onClick with root_ll as the view id.
		view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
		target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
		view = finder.findRequiredView(source, R.id.gift_btn, "field 'giftBtn' and method 'onClick'");
		target.giftBtn = finder.castView(view, R.id.gift_btn, "field 'giftBtn'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		view = finder.findRequiredView(source, R.id.price_ll, "field 'priceLl' and method 'onClick'");
		target.priceLl = finder.castView(view, R.id.price_ll, "field 'priceLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl' and method 'onClick'");
		target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		// From here the pet-related and time-unit views are bound without listeners; they are
		// required like the rest, so a layout variant lacking them makes bind throw.
		target.stockLl = finder.castView(finder.findRequiredView(source, R.id.stock_ll, "field 'stockLl'"), R.id.stock_ll, "field 'stockLl'");
		target.qtyLl = finder.castView(finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'"), R.id.qty_ll, "field 'qtyLl'");
		target.detailRl = finder.castView(finder.findRequiredView(source, R.id.detail_rl, "field 'detailRl'"), R.id.detail_rl, "field 'detailRl'");
		target.timeUnitTv = finder.castView(finder.findRequiredView(source, R.id.time_unit_tv, "field 'timeUnitTv'"), R.id.time_unit_tv, "field 'timeUnitTv'");
		target.sellPriceTimeUnitTv = finder.castView(finder.findRequiredView(source, R.id.sell_price_time_unit_tv, "field 'sellPriceTimeUnitTv'"), R.id.sell_price_time_unit_tv, "field 'sellPriceTimeUnitTv'");
		view = finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onClick'");
		target.clearTv = finder.castView(view, R.id.clear_tv, "field 'clearTv'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		view = finder.findRequiredView(source, R.id.peeling_tv, "field 'peelingTv' and method 'onClick'");
		target.peelingTv = finder.castView(view, R.id.peeling_tv, "field 'peelingTv'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		target.petLl = finder.castView(finder.findRequiredView(source, R.id.pet_ll, "field 'petLl'"), R.id.pet_ll, "field 'petLl'");
		// The id is pet_remine_ll while the field is petRemindLl; the lookup depends on the id
		// exactly as spelled.
		target.petRemindLl = finder.castView(finder.findRequiredView(source, R.id.pet_remine_ll, "field 'petRemindLl'"), R.id.pet_remine_ll, "field 'petRemindLl'");
		target.petSelectLl = finder.castView(finder.findRequiredView(source, R.id.pet_select_ll, "field 'petSelectLl'"), R.id.pet_select_ll, "field 'petSelectLl'");
		target.nextConsumeEt = finder.castView(finder.findRequiredView(source, R.id.next_consume_et, "field 'nextConsumeEt'"), R.id.next_consume_et, "field 'nextConsumeEt'");
		target.petSelectSp = finder.castView(finder.findRequiredView(source, R.id.pet_select_sp, "field 'petSelectSp'"), R.id.pet_select_sp, "field 'petSelectSp'");
	}

	/**
	 * Clears only the references held by the fragment; the click listeners set in bind stay on the
	 * views themselves.
	 */
	@Override
	public void unbind(T target) {
		// Nulls every field that bind assigned, one per field, so the fragment keeps no views
		// after its layout is released; code reading these fields after unbind sees null.
		target.pictureIv = null;
		target.nameTv = null;
		target.symbolTv = null;
		target.originalPriceTv = null;
		target.discountSwitchTv = null;
		target.barcodeTv = null;
		target.discountArrowIv = null;
		target.discountRl = null;
		target.divider = null;
		target.priceAfterDiscountTv = null;
		target.priceSymbolTv = null;
		target.priceEt = null;
		target.discountEt = null;
		target.closeLl = null;
		target.closeIv = null;
		target.tagRcv = null;
		target.remarkLl = null;
		target.guiderLl = null;
		target.stockTv = null;
		target.subtractIb = null;
		target.qtyEt = null;
		target.addIb = null;
		target.addLl = null;
		target.addTv = null;
		target.subtotalTv = null;
		target.discountStrTv = null;
		target.percentSymbolTv = null;
		target.qtyRl = null;
		target.remarkEt = null;
		target.rootLl = null;
		target.guiderTv = null;
		target.giftBtn = null;
		target.priceLl = null;
		target.discountLl = null;
		target.stockLl = null;
		target.qtyLl = null;
		target.detailRl = null;
		target.timeUnitTv = null;
		target.sellPriceTimeUnitTv = null;
		target.clearTv = null;
		target.peelingTv = null;
		target.petLl = null;
		target.petRemindLl = null;
		target.petSelectLl = null;
		target.nextConsumeEt = null;
		target.petSelectSp = null;
	}
}
