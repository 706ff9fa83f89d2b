/*
 * Connects MainSearchFragment's view fields to the views of its inflated layout, and sends taps on
 * selected views to the fragment's single onClick handler. bind walks a fixed sequence of resource
 * ids. For each one it looks the view up in source through the ButterKnife Finder, casts it to the
 * field's declared type and stores it on target. For the views that also need click handling it
 * installs a DebouncingOnClickListener that forwards to target.onClick. unbind later clears the
 * same fields so the fragment stops referencing those views; bind must run once the layout exists,
 * before the fragment reads any of these fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * Generic over T so one binder also serves subclasses of MainSearchFragment. It keeps no state of
 * its own, so everything it produces lives in the fields of the target passed to each call.
 */
public class MainSearchFragment$$ViewBinder<T extends MainSearchFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs top to bottom with no recovery. findRequiredView throws when an id is absent from
     * source, and the description string names the field in the message. So a layout missing any
     * one of these ids makes bind stop there, with earlier fields already assigned and later ones
     * left as they were.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Display-only fields are found and cast in one expression. castView checks the found view
        // against the field's type and fails with the same field description if the layout holds a
        // different widget class. menuIv gets no listener here; menu taps reach onClick only
        // through menuLl below.
        target.menuIv = finder.castView((View) finder.findRequiredView(source, R.id.menu_iv, "field 'menuIv'"), R.id.menu_iv, "field 'menuIv'");

        // For a view that is both a field and a click source, the lookup is held in the reused
        // local view so the same instance is cast into the field and given the listener. The
        // description names both uses so a failure points at either.
        View view = (View) finder.findRequiredView(source, R.id.menu_ll, "field 'menuLl' and method 'onClick'");
        target.menuLl = finder.castView(view, R.id.menu_ll, "field 'menuLl'");
        // DebouncingOnClickListener shares one enabled flag across all its instances. A click
        // disables it and a post to the main thread re-enables it, so a second tap on this or any
        // other debounced view arriving before then is dropped rather than forwarded.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                // Every listener in this method calls the same target.onClick with the clicked
                // view, so the fragment must tell sources apart from the view it receives. Any
                // view given a listener further down reaches this same handler.
                target.onClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.net_state_ib, "field 'netStateIb' and method 'onClick'");
        target.netStateIb = finder.castView(view, R.id.net_state_ib, "field 'netStateIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // noticeIb is stored without a listener, unlike noticeLl further down. A change that needs
        // taps on this exact view would have to attach one.
        target.noticeIb = finder.castView((View) finder.findRequiredView(source, R.id.notice_ib, "field 'noticeIb'"), R.id.notice_ib, "field 'noticeIb'");

        view = (View) finder.findRequiredView(source, R.id.scan_mode_ib, "field 'scanModeIb' and method 'onClick'");
        target.scanModeIb = finder.castView(view, R.id.scan_mode_ib, "field 'scanModeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // helpTv is a text view but is wired exactly like the layout containers: field plus
        // forwarded click.
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // A run of display-only fields. Each is required, so the layout must contain every one of
        // these ids or bind throws at the first missing one.
        target.couponIv = finder.castView((View) finder.findRequiredView(source, R.id.coupon_iv, "field 'couponIv'"), R.id.coupon_iv, "field 'couponIv'");
        target.couponTv = finder.castView((View) finder.findRequiredView(source, R.id.coupon_tv, "field 'couponTv'"), R.id.coupon_tv, "field 'couponTv'");
        target.saleLs = finder.castView((View) finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'"), R.id.sale_ls, "field 'saleLs'");
        target.qtyTv = finder.castView((View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        target.subtotalTv = finder.castView((View) finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'"), R.id.subtotal_tv, "field 'subtotalTv'");
        target.discountTv = finder.castView((View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
        target.amountTv = finder.castView((View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        // checkoutLl forwards to the shared handler; because of the shared debounce flag, a fast
        // double tap yields one onClick call, not two.
        view = (View) finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl' and method 'onClick'");
        target.checkoutLl = finder.castView(view, R.id.checkout_ll, "field 'checkoutLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // No text listener is attached to keywordEt here, so nothing in this binder reacts to
        // typing in it. Only clearBtn, searchIb and clearIb below route through onClick.
        target.keywordEt = finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        target.checkoutActionTv = finder.castView((View) finder.findRequiredView(source, R.id.checkout_action_tv, "field 'checkoutActionTv'"), R.id.checkout_action_tv, "field 'checkoutActionTv'");
        target.symbolTv = finder.castView((View) finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");

        // clearBtn and clearIb further down are separate ids and separate fields, yet both land in
        // the same onClick.
        view = (View) finder.findRequiredView(source, R.id.clear_btn, "field 'clearBtn' and method 'onClick'");
        target.clearBtn = finder.castView(view, R.id.clear_btn, "field 'clearBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.search_ib, "field 'searchIb' and method 'onClick'");
        target.searchIb = finder.castView(view, R.id.search_ib, "field 'searchIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // modeTv receives the listener while modeLl on the next statement is stored only, so taps
        // on the container outside modeTv do not reach onClick through this binder.
        view = (View) finder.findRequiredView(source, R.id.mode_tv, "field 'modeTv' and method 'onClick'");
        target.modeTv = finder.castView(view, R.id.mode_tv, "field 'modeTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.modeLl = finder.castView((View) finder.findRequiredView(source, R.id.mode_ll, "field 'modeLl'"), R.id.mode_ll, "field 'modeLl'");
        target.titleRl = finder.castView((View) finder.findRequiredView(source, R.id.title_rl, "field 'titleRl'"), R.id.title_rl, "field 'titleRl'");
        target.barcodeTv = finder.castView((View) finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.info1Tv = finder.castView((View) finder.findRequiredView(source, R.id.info_1_tv, "field 'info1Tv'"), R.id.info_1_tv, "field 'info1Tv'");
        target.info2Tv = finder.castView((View) finder.findRequiredView(source, R.id.info_2_tv, "field 'info2Tv'"), R.id.info_2_tv, "field 'info2Tv'");
        target.info3Tv = finder.castView((View) finder.findRequiredView(source, R.id.info_3_tv, "field 'info3Tv'"), R.id.info_3_tv, "field 'info3Tv'");
        target.infoQtyTv = finder.castView((View) finder.findRequiredView(source, R.id.info_qty_tv, "field 'infoQtyTv'"), R.id.info_qty_tv, "field 'infoQtyTv'");
        target.cartRl = finder.castView((View) finder.findRequiredView(source, R.id.cart_rl, "field 'cartRl'"), R.id.cart_rl, "field 'cartRl'");
        target.noticeCntTv = finder.castView((View) finder.findRequiredView(source, R.id.notice_cnt_tv, "field 'noticeCntTv'"), R.id.notice_cnt_tv, "field 'noticeCntTv'");

        // noticeLl is the notice click source; noticeCntTv above and noticeIb earlier are stored
        // only.
        view = (View) finder.findRequiredView(source, R.id.notice_ll, "field 'noticeLl' and method 'onClick'");
        target.noticeLl = finder.castView(view, R.id.notice_ll, "field 'noticeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The customer text views and customerDetailLl are display-only; among the customer views,
        // only customerRl below gets a listener.
        target.customerNameTv = finder.castView((View) finder.findRequiredView(source, R.id.customer_name_tv, "field 'customerNameTv'"), R.id.customer_name_tv, "field 'customerNameTv'");
        target.customerBalanceTv = finder.castView((View) finder.findRequiredView(source, R.id.customer_balance_tv, "field 'customerBalanceTv'"), R.id.customer_balance_tv, "field 'customerBalanceTv'");
        target.customerPointTv = finder.castView((View) finder.findRequiredView(source, R.id.customer_point_tv, "field 'customerPointTv'"), R.id.customer_point_tv, "field 'customerPointTv'");
        target.customerUsePointTv = finder.castView((View) finder.findRequiredView(source, R.id.customer_use_point_tv, "field 'customerUsePointTv'"), R.id.customer_use_point_tv, "field 'customerUsePointTv'");
        target.customerDetailLl = finder.castView((View) finder.findRequiredView(source, R.id.customer_detail_ll, "field 'customerDetailLl'"), R.id.customer_detail_ll, "field 'customerDetailLl'");

        view = (View) finder.findRequiredView(source, R.id.customer_rl, "field 'customerRl' and method 'onClick'");
        target.customerRl = finder.castView(view, R.id.customer_rl, "field 'customerRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // customerDv skips castView and is assigned the plain View. That compiles only while the
        // field's type is View or a supertype of it, so narrowing the field means switching to the
        // castView form used elsewhere.
        target.customerDv = (View) finder.findRequiredView(source, R.id.customer_dv, "field 'customerDv'");

        // couponLl is clickable, while couponIv and couponTv above and customerCouponLl below are
        // stored only.
        view = (View) finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl' and method 'onClick'");
        target.couponLl = finder.castView(view, R.id.coupon_ll, "field 'couponLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.customerCouponLl = finder.castView((View) finder.findRequiredView(source, R.id.customer_coupon_ll, "field 'customerCouponLl'"), R.id.customer_coupon_ll, "field 'customerCouponLl'");
        target.customerIv = finder.castView((View) finder.findRequiredView(source, R.id.customer_iv, "field 'customerIv'"), R.id.customer_iv, "field 'customerIv'");
        target.loginTv = finder.castView((View) finder.findRequiredView(source, R.id.login_tv, "field 'loginTv'"), R.id.login_tv, "field 'loginTv'");

        // noCodeIb and modeNoCodeIb are two different ids bound to two fields, each forwarding to
        // onClick.
        view = (View) finder.findRequiredView(source, R.id.no_code_ib, "field 'noCodeIb' and method 'onClick'");
        target.noCodeIb = finder.castView(view, R.id.no_code_ib, "field 'noCodeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.mode_no_code_ib, "field 'modeNoCodeIb' and method 'onClick'");
        target.modeNoCodeIb = finder.castView(view, R.id.mode_no_code_ib, "field 'modeNoCodeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // timeFilterLl takes the clicks; the time filter children stored next carry no listener.
        view = (View) finder.findRequiredView(source, R.id.time_filter_ll, "field 'timeFilterLl' and method 'onClick'");
        target.timeFilterLl = finder.castView(view, R.id.time_filter_ll, "field 'timeFilterLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.timeFilterGbLl = finder.castView((View) finder.findRequiredView(source, R.id.time_filter_gb_ll, "field 'timeFilterGbLl'"), R.id.time_filter_gb_ll, "field 'timeFilterGbLl'");
        target.timeFilterUnselectTv = finder.castView((View) finder.findRequiredView(source, R.id.time_filter_unselect_tv, "field 'timeFilterUnselectTv'"), R.id.time_filter_unselect_tv, "field 'timeFilterUnselectTv'");
        target.timeFilterSelectedTv = finder.castView((View) finder.findRequiredView(source, R.id.time_filter_selected_tv, "field 'timeFilterSelectedTv'"), R.id.time_filter_selected_tv, "field 'timeFilterSelectedTv'");
        target.mainSearchBottomLl = finder.castView((View) finder.findRequiredView(source, R.id.main_search_bottom_ll, "field 'mainSearchBottomLl'"), R.id.main_search_bottom_ll, "field 'mainSearchBottomLl'");
        // Three more required display-only fields, cast to whatever types the fragment declares
        // for them.
        target.tvKuan = finder.castView((View) finder.findRequiredView(source, R.id.tv_kuan, "field 'tvKuan'"), R.id.tv_kuan, "field 'tvKuan'");
        target.tvJian = finder.castView((View) finder.findRequiredView(source, R.id.tv_jian, "field 'tvJian'"), R.id.tv_jian, "field 'tvJian'");
        target.tvZone = finder.castView((View) finder.findRequiredView(source, R.id.tv_zone, "field 'tvZone'"), R.id.tv_zone, "field 'tvZone'");

        // nextStepTv joins the shared click path like the views above.
        view = (View) finder.findRequiredView(source, R.id.next_step_tv, "field 'nextStepTv' and method 'onClick'");
        target.nextStepTv = finder.castView(view, R.id.next_step_tv, "field 'nextStepTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // From here the anonymous listeners carry @Override and name their parameter view,
        // shadowing the method's local view. The local is reassigned throughout bind, so it could
        // not be captured anyway; each listener must forward its own parameter, which is the
        // clicked view.
        view = (View) finder.findRequiredView(source, R.id.label_print_ll, "field 'labelPrintLl' and method 'onClick'");
        target.labelPrintLl = finder.castView(view, R.id.label_print_ll, "field 'labelPrintLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // labelPrintTv and print_label_iv are stored only; label print taps come through
        // labelPrintLl above.
        target.labelPrintTv = finder.castView((View) finder.findRequiredView(source, R.id.label_print_tv, "field 'labelPrintTv'"), R.id.label_print_tv, "field 'labelPrintTv'");
        target.print_label_iv = finder.castView((View) finder.findRequiredView(source, R.id.print_label_iv, "field 'print_label_iv'"), R.id.print_label_iv, "field 'print_label_iv'");

        // Three more plain View fields assigned without castView, under the same type rule noted
        // at customerDv.
        target.noCodeLine = (View) finder.findRequiredView(source, R.id.no_code_line, "field 'noCodeLine'");
        target.noticeLine = (View) finder.findRequiredView(source, R.id.notice_line, "field 'noticeLine'");
        target.netStateLine = (View) finder.findRequiredView(source, R.id.net_state_line, "field 'netStateLine'");
        // noBarcodeIb forwards to onClick; noBarcodeLine after it is another plain View field.
        view = (View) finder.findRequiredView(source, R.id.no_barcode_ib, "field 'noBarcodeIb' and method 'onClick'");
        target.noBarcodeIb = finder.castView(view, R.id.no_barcode_ib, "field 'noBarcodeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.noBarcodeLine = (View) finder.findRequiredView(source, R.id.no_barcode_line, "field 'noBarcodeLine'");
        // customerSideVp and clearHangLl are cast to their declared field types and get no
        // listener; hangDv is a plain View like customerDv.
        target.customerSideVp = finder.castView((View) finder.findRequiredView(source, R.id.customer_side_vp, "field 'customerSideVp'"), R.id.customer_side_vp, "field 'customerSideVp'");
        target.clearHangLl = finder.castView((View) finder.findRequiredView(source, R.id.clear_hang_ll, "field 'clearHangLl'"), R.id.clear_hang_ll, "field 'clearHangLl'");
        target.hangDv = (View) finder.findRequiredView(source, R.id.hang_dv, "field 'hangDv'");
        // hangBtn is the hang click source wired through the shared handler.
        view = (View) finder.findRequiredView(source, R.id.hang_btn, "field 'hangBtn' and method 'onClick'");
        target.hangBtn = finder.castView(view, R.id.hang_btn, "field 'hangBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // scan_mode_rl takes the clicks, while scan_mode_iv and scan_mode_tv are stored only. This
        // is separate from scanModeIb, which was wired near the top.
        view = (View) finder.findRequiredView(source, R.id.scan_mode_rl, "field 'scan_mode_rl' and method 'onClick'");
        target.scan_mode_rl = finder.castView(view, R.id.scan_mode_rl, "field 'scan_mode_rl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.scan_mode_iv = finder.castView((View) finder.findRequiredView(source, R.id.scan_mode_iv, "field 'scan_mode_iv'"), R.id.scan_mode_iv, "field 'scan_mode_iv'");
        target.scan_mode_tv = finder.castView((View) finder.findRequiredView(source, R.id.scan_mode_tv, "field 'scan_mode_tv'"), R.id.scan_mode_tv, "field 'scan_mode_tv'");
        // wholesaleModeCb gets no listener here, so its checked-state changes are not routed
        // through onClick by this binder.
        target.wholesaleModeCb = finder.castView((View) finder.findRequiredView(source, R.id.wholesale_mode_cb, "field 'wholesaleModeCb'"), R.id.wholesale_mode_cb, "field 'wholesaleModeCb'");
        target.lineWholeSale = (View) finder.findRequiredView(source, R.id.line_wholesale, "field 'lineWholeSale'");
        target.discountPriceTv = finder.castView((View) finder.findRequiredView(source, R.id.discount_price_tv, "field 'discountPriceTv'"), R.id.discount_price_tv, "field 'discountPriceTv'");
        target.discountLl = finder.castView((View) finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'"), R.id.discount_ll, "field 'discountLl'");
        target.quick_cash_fl = finder.castView((View) finder.findRequiredView(source, R.id.quick_cash_fl, "field 'quick_cash_fl'"), R.id.quick_cash_fl, "field 'quick_cash_fl'");
        // quick_cash_dv and mode_no_barcode_line are plain View fields, following the same
        // assignment rule as the other uncast views.
        target.quick_cash_dv = (View) finder.findRequiredView(source, R.id.quick_cash_dv, "field 'quick_cash_dv'");
        target.keyword_ll = finder.castView((View) finder.findRequiredView(source, R.id.keyword_ll, "field 'keyword_ll'"), R.id.keyword_ll, "field 'keyword_ll'");
        target.mode_no_barcode_line = (View) finder.findRequiredView(source, R.id.mode_no_barcode_line, "field 'mode_no_barcode_line'");
        // Last click source; if a view is added after it, both the assignment here and the null
        // reset in unbind need a matching line.
        view = (View) finder.findRequiredView(source, R.id.mode_no_barcode_ib, "field 'mode_no_barcode_ib' and method 'onClick'");
        target.mode_no_barcode_ib = finder.castView(view, R.id.mode_no_barcode_ib, "field 'mode_no_barcode_ib'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    /**
     * Only nulls fields. The listeners set in bind stay on the views and the views stay in their
     * layout, so the target merely drops its references. After this, any fragment code that reads
     * these fields sees null.
     */
    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind assigns, in the same order. A field added to bind without
        // a matching line here keeps its old view referenced after unbind.
        target.menuIv = null;
        target.menuLl = null;
        target.netStateIb = null;
        target.noticeIb = null;
        target.scanModeIb = null;
        target.helpTv = null;
        target.couponIv = null;
        target.couponTv = null;
        target.saleLs = null;
        target.qtyTv = null;
        target.subtotalTv = null;
        target.discountTv = null;
        target.amountTv = null;
        target.checkoutLl = null;
        target.keywordEt = null;
        target.checkoutActionTv = null;
        target.symbolTv = null;
        target.clearBtn = null;
        target.searchIb = null;
        target.clearIb = null;
        target.modeTv = null;
        target.modeLl = null;
        target.titleRl = null;
        target.barcodeTv = null;
        target.nameTv = null;
        target.info1Tv = null;
        target.info2Tv = null;
        target.info3Tv = null;
        target.infoQtyTv = null;
        target.cartRl = null;
        target.noticeCntTv = null;
        target.noticeLl = null;
        target.customerNameTv = null;
        target.customerBalanceTv = null;
        target.customerPointTv = null;
        target.customerUsePointTv = null;
        target.customerDetailLl = null;
        target.customerRl = null;
        target.customerDv = null;
        target.couponLl = null;
        target.customerCouponLl = null;
        target.customerIv = null;
        target.loginTv = null;
        target.noCodeIb = null;
        target.modeNoCodeIb = null;
        target.timeFilterLl = null;
        target.timeFilterGbLl = null;
        target.timeFilterUnselectTv = null;
        target.timeFilterSelectedTv = null;
        target.mainSearchBottomLl = null;
        target.tvKuan = null;
        target.tvJian = null;
        target.tvZone = null;
        target.nextStepTv = null;
        target.labelPrintLl = null;
        target.labelPrintTv = null;
        target.print_label_iv = null;
        target.noCodeLine = null;
        target.noticeLine = null;
        target.netStateLine = null;
        target.noBarcodeIb = null;
        target.noBarcodeLine = null;
        target.customerSideVp = null;
        target.clearHangLl = null;
        target.hangDv = null;
        target.hangBtn = null;
        target.scan_mode_rl = null;
        target.scan_mode_iv = null;
        target.scan_mode_tv = null;
        target.wholesaleModeCb = null;
        target.lineWholeSale = null;
        target.discountPriceTv = null;
        target.discountLl = null;
        target.quick_cash_fl = null;
        target.quick_cash_dv = null;
        target.keyword_ll = null;
        target.mode_no_barcode_line = null;
        target.mode_no_barcode_ib = null;
    }
}
