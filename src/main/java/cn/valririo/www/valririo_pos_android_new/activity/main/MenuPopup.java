/*
 * Builds and shows a popup grid of function-menu entries, and turns a tap on an entry into an
 * integer action code for the caller. The constructor picks a label array from AppSettings, sizes
 * the grid from the label count, item dimensions and screen height, and posts creation of the
 * inner adapter; show() and close() open and dismiss the ActivityPopupWindow. The adapter pads the
 * grid to whole rows, and its view holders pick each cell's icon, badge count from
 * GlobalState.pendingMessages and enabled state by label. onItemClick matches the tapped label
 * against string resources and calls OnMenuItemListener.onMenuItemSelected with the matching code,
 * so menuItems is the shared state that ties positions, labels and codes together.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.List;

/**
 * 功能菜单弹出框
 */
public class MenuPopup implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Chooses the item list by edition (the mode, managerCommFunction) first; industry
     * (industryIndex) is only consulted when the mode is none of 1, 3, 4 or 5.
     */
    private GridView gridView;
    private PopupWindow popupWindow;
    private MenuAdapter menuAdapter;
    /**
     * Column cap; the constructor raises it to 6 when there are more than 15 labels.
     */
    private int DEFAULT_COLUMN = 5;
    /**
     * Column count actually used for the width, the row count, the grid and the adapter; it
     * shrinks to the label count when there are fewer labels than the cap.
     */
    private int columnCount = DEFAULT_COLUMN;
    private OnMenuItemListener listener;
    private Activity activity;
    /**
     * Labels in grid order; a position indexes this array, and positions at or past its length are
     * padding cells.
     */
    private String[] menuItems;

    /**
     * Sizing runs in a fixed order: choose labels, choose the column cap, clamp columns to the
     * label count, derive rows, then derive width and height. The label array must be non-empty,
     * since a zero column count would make the row arithmetic divide by zero.
     */
    public MenuPopup(Activity activity, OnMenuItemListener listener) {
        if (AppSettings.managerCommFunction == 3) {
            menuItems = ViewUtils.getStringArray(R.array.system_menu_hys);
        } else if (AppSettings.managerCommFunction == 4 || AppSettings.managerCommFunction == 1) {
            menuItems = ViewUtils.getStringArray(R.array.system_menu_hys_buy);
        } else if (AppSettings.managerCommFunction == 5) {
            menuItems = ViewUtils.getStringArray(R.array.system_menu_self);
        } else if (AppSettings.industryIndex == 0) {
            menuItems = ViewUtils.getStringArray(R.array.system_menu_retail);
        } else if (AppSettings.industryIndex == 5) {
            menuItems = ViewUtils.getStringArray(R.array.system_menu_pet_new);
        } else if (AppSettings.industryIndex == 7) {
            menuItems = ViewUtils.getStringArray(R.array.system_menu_fresh);
        } else {
            menuItems = ViewUtils.getStringArray(R.array.system_menu);
        }

        // More than 15 labels switch the cap to 6 columns, e.g. 16 labels become 3 rows of 6
        // instead of 4 rows of 5.
        if (menuItems.length > 15) {
            DEFAULT_COLUMN = 6;
            columnCount = DEFAULT_COLUMN;
        }

        this.activity = activity;
        this.listener = listener;
        final View view = LayoutInflater.from(activity).inflate(R.layout.pop_menu, null);
        final LinearLayout rootRl = (LinearLayout) view.findViewById(R.id.root_rl);
        final LinearLayout popLl = (LinearLayout) view.findViewById(R.id.pop_ll);
        ImageButton closeIb = (ImageButton) view.findViewById(R.id.close_ib);
        gridView = (GridView) view.findViewById(R.id.menu_gv);

        // e.g. 3 labels with a cap of 5 give 3 columns, so the popup is only as wide as its items.
        if (menuItems.length < DEFAULT_COLUMN) {
            columnCount = menuItems.length;
        }

        // Ceiling division: 17 labels in 6 columns give 17/6 = 2 plus 1 = 3 rows, while 12 labels
        // in 6 columns give exactly 2.
        int rowCount;
        if (menuItems.length % columnCount == 0) {
            rowCount = menuItems.length / columnCount;
        } else {
            rowCount = menuItems.length / columnCount + 1;
        }


        LogUtil2.printLong("columnCount = " + columnCount);
        // Adds one pixel per gap between columns: 6 columns of width w give 6w + 5.
        int popWidth = columnCount * ViewUtils.dimensionToPixelSize(activity, R.dimen.system_menu_item_width) + columnCount - 1;

        int itemHeight = ViewUtils.dimensionToPixelSize(activity, R.dimen.system_menu_item_height);
        Point point = KeyboardUtil.getScreenSize(activity);
        // Vertical space reserved outside the grid: twice the top margin plus 20 pixels.
        int topTemp = ViewUtils.dimensionToPixelSize(activity, R.dimen.menu_margin_top) * 2 + 20;
        int extraHeight = 20;
        // limit the rows to the screen height; the extra height is only kept when rows are cut
        if (itemHeight * rowCount + topTemp > point.y) {
            rowCount = (point.y - topTemp) / itemHeight;
        } else {
            extraHeight = 0;
        }
        // Height adds one pixel per gap between rows, plus the extra 20 when rows were cut. E.g.
        // item height 100, top margin 40 (reserve 100) and screen height 400: 4 rows need 500, so
        // rows become 300/100 = 3 and the height is 300 + 2 + 20 = 322.
        int menuGvHeight = itemHeight * rowCount + rowCount - 1 + extraHeight;

        LogUtil2.printLong("popWidth = " + popWidth);
        LogUtil2.printLong("menuGvHeight = " + menuGvHeight);
        // Only the inner panel gets the computed width; the popup itself is created full screen
        // below.
        ViewGroup.LayoutParams layoutParams = popLl.getLayoutParams();
        layoutParams.width = popWidth;
        popLl.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = gridView.getLayoutParams();
        layoutParams1.height = menuGvHeight;
        gridView.setLayoutParams(layoutParams1);
        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener(this);

        closeIb.setOnClickListener(this);

        // The adapter is created in a posted runnable, so it is attached after the inflated view's
        // queued work runs rather than during construction. Until then menuAdapter is null and
        // show() skips re-attaching it.
        rootRl.post(new Runnable() {
            @Override
            public void run() {
                menuAdapter = new MenuAdapter();
                menuAdapter.setColumnCount(columnCount);
                gridView.setAdapter(menuAdapter);
            }
        });

        // The window covers the full screen and is centered on the decor view by show(); the
        // dismiss listener does nothing.
        popupWindow = new ActivityPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setAnimationStyle(R.style.popStyle);
    }

    /**
     * False when no window exists or the window is dismissed.
     */
    public boolean isShown() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * A call while the popup is already showing is ignored. Re-setting the adapter makes the grid
     * rebuild its cells, so icons, enabled states and badge counts are recomputed from the current
     * settings and pending messages each time the menu opens.
     */
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            if (menuAdapter != null) {
                gridView.setAdapter(menuAdapter);
            }
        }
    }

    /**
     * Dismisses only a showing popup, so repeated calls do nothing.
     */
    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Maps the tapped label to an action code. The codes follow no positional order (e.g. stock
     * flow in sends 16, flow out sends 9) and must match what the listener expects. Each label is
     * compared against every resource string in turn rather than in an else chain.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Padding cells past the end of the label array keep an empty label.
        String menu = "";
        if (position < menuItems.length) {
            menu = menuItems[position];
        }
        LogUtil2.printLong("MenuPop onItemClick menu = " + menu);
        // The popup is dismissed before the listener runs, and only for a non-blank label, so
        // tapping a padding cell leaves it open.
        if (!StringUtils.isBlank(menu)) {
            popupWindow.dismiss();
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_handover))) {
            listener.onMenuItemSelected(0);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_open_cash_box))) {
            listener.onMenuItemSelected(1);
        }

        // Returns open only when at least one enabled pay method has a code other than 3, 11 or 13
        // and outside Defaults.emptyIntArrayAlt; otherwise a toast is shown and no action code is
        // sent.
        if (menu.equals(ViewUtils.getString(R.string.menu_product_back))) {
            // Trace: a snapshot with an enabled method of code 3 and a disabled method of code 2
            // finds no candidate, so the toast is shown. A single enabled method with code 2 that
            // is not in the array sets the flag and sends action code 2.
            boolean cashPaymentExists = false;
            List<SdkCustomerPayMethod> payMethodSnapshot = GlobalState.payMethodSnapshot;
            // The scan stops at the first qualifying method; a method whose code is listed in the
            // array is skipped and the scan continues.
            for (SdkCustomerPayMethod sdkCustomerPayMethod : payMethodSnapshot) {
                Integer code = sdkCustomerPayMethod.getCode();
                if (sdkCustomerPayMethod.getEnable() == 1
                        && code != 3
                        && code != 11
                        && code != 13) {
                    boolean isOutside = false;
                    for (int payMethod : Defaults.emptyIntArrayAlt) {
                        if (code == payMethod) {
                            isOutside = true;
                            break;
                        }
                    }

                    if (isOutside) {
                        continue;
                    }
                    cashPaymentExists = true;
                    break;
                }
            }

            // The toast replaces the action: code 2 reaches the listener only when the scan found
            // a qualifying method.
            if (!cashPaymentExists) {
                PosApplication.getInstance().showResToastShort(R.string.need_refund_payment);
            } else {
                listener.onMenuItemSelected(2);
            }
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_add_customer))) {
            listener.onMenuItemSelected(3);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_ticket_history))) {
            listener.onMenuItemSelected(4);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_product_add))) {
            listener.onMenuItemSelected(5);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_product_check))) {
            listener.onMenuItemSelected(6);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_product_check_zero))) {
            listener.onMenuItemSelected(7);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_product_request))) {
            listener.onMenuItemSelected(8);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_product_flow_in))) {
            listener.onMenuItemSelected(16);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_product_flow_out))) {
            listener.onMenuItemSelected(9);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_product_flow_sync))) {
            listener.onMenuItemSelected(13);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_web_order))) {
            listener.onMenuItemSelected(14);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_produce))) {
            listener.onMenuItemSelected(10);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_discard))) {
            listener.onMenuItemSelected(11);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_setting))) {
            listener.onMenuItemSelected(12);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_msg_center))) {
            listener.onMenuItemSelected(15);
        }


        if (menu.equals(ViewUtils.getString(R.string.menu_label_print))) {
            listener.onMenuItemSelected(17);
        }

        if (menu.equals(ViewUtils.getString(R.string.cash_income_expense))) {
            listener.onMenuItemSelected(18);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_language))) {
            listener.onMenuItemSelected(19);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_appointment))) {
            listener.onMenuItemSelected(20);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_pet))) {
            listener.onMenuItemSelected(21);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_prepaidcard))) {
            listener.onMenuItemSelected(22);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_check_stock))) {
            listener.onMenuItemSelected(23);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_product_edit))) {
            listener.onMenuItemSelected(25);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_order_hexiao))) {
            listener.onMenuItemSelected(24);
        }

        if (menu.equals(ViewUtils.getString(R.string.menu_package_print))) {
            listener.onMenuItemSelected(26);
        }
    }

    /**
     * In the shown code this listener is registered only on the close button.
     */
    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }

    /**
     * Pads the grid to full rows with blank cells, and binds each cell through a holder cached in
     * the view tag.
     */
    class MenuAdapter extends BaseAdapter {
        /**
         * Overwritten by setColumnCount before the adapter is attached; it must equal the grid's
         * column count for the padding to fill the last row.
         */
        private int columnCount = 5;

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        @Override
        public int getCount() {
            // Rounds up to a multiple of the column count: 17 labels in 6 columns give 17 + (6 -
            // 5) = 18 cells, the last one blank.
            int count = menuItems.length;
            if (count % columnCount != 0) {
                count = count + (columnCount - count % columnCount);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates with the parent for layout parameters but without attaching; recycled views
            // are reused as they come.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_menu, parent, false);
            }

            // A fresh holder starts at position -1, so it is always bound before being stored in
            // the tag.
            MenuViewHolder menuViewHolder = (MenuViewHolder) convertView.getTag();
            if (menuViewHolder == null) {
                menuViewHolder = new MenuViewHolder(convertView);
            }

            // A recycled view already showing this position is not rebound, so its badge keeps its
            // old count until the grid rebuilds its cells.
            if (menuViewHolder.position != position) {
                menuViewHolder.bind(position);
                convertView.setTag(menuViewHolder);
            }
            return convertView;
        }

        class MenuViewHolder {
            RelativeLayout rootLl;
            ImageView icon;
            TextView titleView;
            TextView countView;
            /**
             * Position last bound, or -1 before the first bind.
             */
            int position = -1;

            public MenuViewHolder(View itemView) {
                rootLl = (RelativeLayout) itemView.findViewById(R.id.root_rl);
                icon = (ImageView) itemView.findViewById(R.id.menu_iv);
                titleView = (TextView) itemView.findViewById(R.id.menu_tv);
                countView = (TextView) itemView.findViewById(R.id.cnt_tv);
            }

            /**
             * Sets the title, icon, badge and enabled state from the label at this position, by
             * comparing the label with each resource string.
             */
            void bind(int position) {
                this.position = position;
                // Re-enables the cell first, because a recycled view may have been disabled for
                // quick add or quick edit product.
                rootLl.setEnabled(true);
                if (position < menuItems.length) {
                    String menu = menuItems[position];
                    titleView.setText(menu);

                    if (menu.equals(ViewUtils.getString(R.string.menu_handover))) {
                        icon.setImageResource(R.drawable.menu_handover);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_open_cash_box))) {
                        icon.setImageResource(R.drawable.menu_open_cashbox);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_back))) {
                        icon.setImageResource(R.drawable.menu_return_product);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_add_customer))) {
                        icon.setImageResource(R.drawable.menu_customer);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_ticket_history))) {
                        icon.setImageResource(R.drawable.menu_history_receipt);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_add))) {
                        icon.setImageResource(R.drawable.menu_add_product);
                        // Quick add product stays visible but disabled when the setting is off.
                        if (!AppSettings.enableQuickAddProduct) {
                            rootLl.setEnabled(false);
                        } else {
                            rootLl.setEnabled(true);
                        }
                    }


                    if (menu.equals(ViewUtils.getString(R.string.menu_product_check))) {
                        icon.setImageResource(R.drawable.menu_check);
                    }


                    if (menu.equals(ViewUtils.getString(R.string.menu_product_check_zero))) {
                        icon.setImageResource(R.drawable.menu_check_zero);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_request))) {
                        icon.setImageResource(R.drawable.menu_flow_request);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_flow_in))) {
                        icon.setImageResource(R.drawable.menu_flow_in);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_flow_out))) {
                        icon.setImageResource(R.drawable.menu_flow_out);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_flow_sync))) {
                        icon.setImageResource(R.drawable.menu_flow_sync);
                        // The badge shows the pending count and hides at zero or below; web orders
                        // and the message center follow the same pattern.
                        int count = GlobalState.pendingMessages.getMsgFlowSyncCount();
                        countView.setText(String.valueOf(count));
                        if (count > 0) {
                            countView.setVisibility(View.VISIBLE);
                        } else {
                            countView.setVisibility(View.GONE);
                        }
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_web_order))) {
                        icon.setImageResource(R.drawable.menu_web_order);
                        int count = GlobalState.pendingMessages.getMsgWebOrderCount();
                        countView.setText(String.valueOf(count));
                        if (count > 0) {
                            countView.setVisibility(View.VISIBLE);
                        } else {
                            countView.setVisibility(View.GONE);
                        }
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_msg_center))) {
                        icon.setImageResource(R.drawable.menu_msg_center);
                        // The message center badge leaves out web order messages, which have their
                        // own badge; e.g. a total of 7 with 2 web orders shows 5.
                        int count = GlobalState.pendingMessages.getTotalCount() - GlobalState.pendingMessages.getMsgWebOrderCount();
                        countView.setText(String.valueOf(count));
                        if (count > 0) {
                            countView.setVisibility(View.VISIBLE);
                        } else {
                            countView.setVisibility(View.GONE);
                        }
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_produce))) {
                        icon.setImageResource(R.drawable.menu_produce);
                    }


                    if (menu.equals(ViewUtils.getString(R.string.menu_discard))) {
                        icon.setImageResource(R.drawable.menu_discard);
                    }


                    if (menu.equals(ViewUtils.getString(R.string.menu_setting))) {
                        icon.setImageResource(R.drawable.menu_setting);
                    }

                    // Every other label hides the badge, so a recycled view never carries a count
                    // over from a badge item.
                    if (!menu.equals(ViewUtils.getString(R.string.menu_product_flow_sync))
                            && !menu.equals(ViewUtils.getString(R.string.menu_web_order))
                            && !menu.equals(ViewUtils.getString(R.string.menu_msg_center))) {
                        countView.setVisibility(View.GONE);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_label_print))) {
                        icon.setImageResource(R.drawable.menu_label_print);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.cash_income_expense))) {
                        icon.setImageResource(R.drawable.menu_cash_income_expense);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_language))) {
                        icon.setImageResource(R.drawable.menu_language);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_appointment))) {
                        icon.setImageResource(R.drawable.menu_appointment);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_pet))) {
                        icon.setImageResource(R.drawable.menu_pet);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_prepaidcard))) {
                        icon.setImageResource(R.drawable.menu_prepaidcard);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_check_stock))) {
                        icon.setImageResource(R.drawable.menu_stock_search);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_order_hexiao))) {
                        icon.setImageResource(R.drawable.menu_hexiao);
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_product_edit))) {
                        icon.setImageResource(R.drawable.menu_edit_product);
                        // Only disables the cell; the enabled default comes from the reset at the
                        // start of bind.
                        if (!AppSettings.enableQuickEditProduct) {
                            rootLl.setEnabled(false);
                        }
                    }

                    if (menu.equals(ViewUtils.getString(R.string.menu_package_print))) {
                        icon.setImageResource(R.drawable.menu_package_print);
                    }
                } else {
                    // Padding cell: empty title, the grid_px image and no badge.
                    titleView.setText("");
                    icon.setImageResource(R.drawable.grid_px);
                    countView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Implemented by the caller; it receives the integer action codes sent by onItemClick.
     */
    public interface OnMenuItemListener {
        /**
         * called when a menu item is selected
         *
         * @param position action code of the selected menu item
         */
        public void onMenuItemSelected(int position);
    }
}
