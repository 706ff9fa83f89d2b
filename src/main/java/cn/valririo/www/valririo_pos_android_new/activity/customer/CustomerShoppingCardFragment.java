/*
 * Lists a member's shopping cards, opens a spending popup for a card that passes its usability
 * checks, and starts a card purchase behind a cashier permission check. newInstance puts the
 * customer and the card list into the argument bundle, and onCreateView reads them back. The card
 * list is replaced later when the popup reports a balance change or when a purchase event arrives
 * on the bus, and each replacement installs a new adapter. The adapter's view holders load each
 * card rule's name and allowed categories from the local database and store them in
 * cachedCardData. The item click handler reads that cache, so a card's popup can open only after
 * its row has been bound.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ShoppingCardData;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.refactor.library.SmoothCheckBox;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员购物卡列表。
 */

public class CustomerShoppingCardFragment extends BaseFragment {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.product_list)
    ListView cardList;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.print_tv)
    TextView printTv;

    private SdkCustomer sdkCustomer;
    /**
     * Cards in display order; the adapter and the item click both index this list by list
     * position, and every replacement is paired with a new adapter.
     */
    private List<SdkShoppingCard> shoppingCards;
    private ShoppingCardAdapter cardAdapter;
    /**
     * Cache of rule name and category list, keyed by shoppingCardRuleUid, filled by bindCard and
     * read by the item click. Entries are only ever added, so each rule keeps the data from its
     * first read for the life of this fragment.
     */
    private List<ShoppingCardData> cachedCardData = new ArrayList<>(16);

    /**
     * The list is cast to Serializable for the bundle, so callers must pass a serializable
     * implementation such as ArrayList, or the cast throws ClassCastException.
     */
    public static CustomerShoppingCardFragment newInstance(SdkCustomer sdkCustomer, List<SdkShoppingCard> sdkShoppingCards) {
        CustomerShoppingCardFragment fragment = new CustomerShoppingCardFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        args.putSerializable("shoppingCards", (Serializable) sdkShoppingCards);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_shopping_card, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle args = getArguments();
        sdkCustomer = (SdkCustomer) args.getSerializable("sdkCustomer");
        //noinspection unchecked
        shoppingCards = (List<SdkShoppingCard>) args.getSerializable("shoppingCards");

        // Printing starts switched on; the checkbox is read only when a card popup opens, and its
        // state is passed along as the popup's print flag.
        printCb.setChecked(true);

        // Passed to the spending popup; when a balance changes it keeps only cards whose balance
        // is above zero and sets a new adapter so the list redraws.
        final PopShoppingCardFragment.OnBalanceChangedListener listener = new PopShoppingCardFragment.OnBalanceChangedListener() {
            @Override
            public void onBalanceChanged() {
                //仅保留余额大于零的购物卡
                {
                    // For cards with balances 50, 0 and 12.5, the new list keeps the first and
                    // third cards in their original order.
                    List<SdkShoppingCard> readyCards = new ArrayList<>(shoppingCards.size());
                    for (SdkShoppingCard card : shoppingCards) {
                        if (card.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                            readyCards.add(card);
                        }
                    }
                    shoppingCards = readyCards;
                }

                cardAdapter = new ShoppingCardAdapter();
                cardList.setAdapter(cardAdapter);
            }
        };

        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A card cannot be opened while the current sale already holds items in
                // resultPlus; the cashier sees a warning instead.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    showToastRes(R.string.selling_warning);
                    return;
                }

                LogUtil2.printLong("CustomerShoppingCardFragment = " + position);
                // position indexes shoppingCards directly, which matches the rows because the
                // adapter draws from the same list.
                SdkShoppingCard shoppingCard = shoppingCards.get(position);
                if (shoppingCard.getEnable() == 0) {
                    showToastRes(R.string.shopping_card_invalid);
                    return;
                }
                {
                    // Start and expiry are compared as strings, which orders them in time only
                    // when both sides share the same zero-padded, largest-unit-first layout; a
                    // blank value skips that check.
                    String start = shoppingCard.getStartUseDateTime();
                    if (!StringUtils.isBlank(start)) {
                        String now = DateUtils.getNowDateTimeString();
                        if (start.compareTo(now) > 0) {
                            showToastRes(R.string.shopping_card_not_yet_effective);
                            return;
                        }
                    }
                }
                {
                    String end = shoppingCard.getExpireDateTime();
                    if (!StringUtils.isBlank(end)) {
                        String now = DateUtils.getNowDateTimeString();
                        if (end.compareTo(now) < 0) {
                            showToastRes(R.string.shopping_card_expired);
                            return;
                        }
                    }
                }
                // A card with a zero or negative balance is refused even if it is enabled and
                // within its dates.
                if (shoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
                    showToastRes(R.string.shopping_card_not_enough);
                    return;
                }

                // Category data exists only if bindCard found rows for this card's rule. When that
                // query returned nothing, no entry is cached, so the click does nothing and shows
                // no message.
                String name = null;
                List<SdkCategory> sdkCategories = null;
                for (ShoppingCardData cardData : cachedCardData) {
                    if (cardData.shoppingCardRuleUid == shoppingCard.getShoppingCardRuleUid()) {
                        name = cardData.name;
                        sdkCategories = cardData.sdkCategories;
                        break;
                    }
                }
                if (sdkCategories != null) {
                    // The listener and the current checkbox state go to the popup, so it can call
                    // back into onBalanceChanged and knows whether to print.
                    FragmentNavigator.showPopShoppingCard(((BaseActivity) getActivity()), sdkCustomer, name, sdkCategories, shoppingCard, listener, printCb.isChecked());
                }
            }
        });


        // Initial adapter over the card list taken from the arguments.
        cardAdapter = new ShoppingCardAdapter();
        cardList.setAdapter(cardAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.print_tv, R.id.buy_shopping_card_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.help_tv:
                ViewUtils.showToast(((BaseActivity) getActivity()), R.string.help_hint);
                break;
            case R.id.print_tv:
                // Tapping the print label toggles the checkbox as if the checkbox itself had been
                // tapped.
                printCb.performClick();
                break;
            case R.id.buy_shopping_card_btn: {
                // Buying needs this permission id. A logged-in cashier without it gets a dialog
                // where another cashier can authorize; only onVerified opens the purchase screen,
                // and cancelling does nothing.
                long authUid = 1376285462371437378L;
                if (GlobalState.cashierData.getLoginCashier().hasAuth(authUid)) {
                    FragmentNavigator.openBuyShoppingCard(((BaseActivity) getActivity()), sdkCustomer);
                } else {
                    CashierAuthDialog cashierDialog = CashierAuthDialog.newInstance(authUid);
                    cashierDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            FragmentNavigator.openBuyShoppingCard(((BaseActivity) getActivity()), sdkCustomer);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierDialog.showInFragment(this);
                }
            }
        }
    }

    /**
     * 获取会员当前购物卡列表
     */
    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        // Only purchase events are handled. The event's card list replaces the current one as it
        // is, without the positive-balance filter used by the popup callback, and a new adapter
        // redraws the list.
        switch (event.getType()) {
            case CustomerEvent.TYPE_BUY_SHOPPING_CARD:
                shoppingCards = event.getSdkShoppingCards();
                cardAdapter = new ShoppingCardAdapter();
                cardList.setAdapter(cardAdapter);
                break;
        }
    }

    /**
     * Draws each card row from shoppingCards, delegating the text to a holder kept in the row's
     * tag.
     */
    class ShoppingCardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows an empty list instead of failing.
            if (shoppingCards == null) {
                return 0;
            }
            return shoppingCards.size();
        }

        @Override
        public Object getItem(int position) {
            return shoppingCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not follow a card when the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_shopping_card, null);
            }
            // The holder travels with a recycled row through its tag; a row without one gets a new
            // holder.
            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            // Binding runs only when the holder last showed a different position, which skips the
            // cache lookup and text setup when the same row is drawn again. A new holder starts at
            // -1, so it always binds once.
            if (holder.position != position) {
                holder.bindCard(position);
                convertView.setTag(holder);
            }

            // The enabled state is recomputed on every call because it depends on the current
            // time. A row is disabled when the card is switched off, has no positive balance, has
            // not started yet, or has expired, matching the item click checks.
            SdkShoppingCard shoppingCard = shoppingCards.get(position);
            String end = shoppingCard.getExpireDateTime();
            String start = shoppingCard.getStartUseDateTime();
            if (shoppingCard.getEnable() == 0
                    || shoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0
                    || (!StringUtils.isBlank(start) && start.compareTo(DateUtils.getNowDateTimeString()) > 0)
                    || (!StringUtils.isBlank(end) && end.compareTo(DateUtils.getNowDateTimeString()) < 0)) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }

            return convertView;
        }

        class ViewHolder2 {
            /**
             * -1 marks a holder that has not shown any card yet.
             */
            int position = -1;
            TextView nameTv;
            TextView areaTv;
            TextView expiryDateTv;
            TextView balanceTv;
            TextView productListTv;

            ViewHolder2(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                areaTv = (TextView) convertView.findViewById(R.id.area_tv);
                expiryDateTv = (TextView) convertView.findViewById(R.id.expiry_date_tv);
                balanceTv = (TextView) convertView.findViewById(R.id.balance_tv);
                productListTv = (TextView) convertView.findViewById(R.id.product_list_tv);
            }


            /**
             * Fills the row for the card at position, loading the rule's name and categories from
             * the database on first use and caching them.
             */
            void bindCard(int position) {
                SdkShoppingCard shoppingCard = shoppingCards.get(position);
                ShoppingCardData cardData = null;
                for (ShoppingCardData temp : cachedCardData) {
                    if (temp.shoppingCardRuleUid == shoppingCard.getShoppingCardRuleUid()) {
                        cardData = temp;
                        break;
                    }
                }

                if (cardData == null) {
                    // The join returns one row per category linked to the card's rule, keeping
                    // only an enabled rule and enabled categories. For example, two such
                    // categories give two rows, each with the rule name in column 0 and a category
                    // name and uid in columns 1 and 2.
                    String sql = "SELECT scr.name, ctg.name, ctg.uid FROM shoppingcardrule scr "
                            + "JOIN shoppingcardbasis scb ON scr.uid=scb.shoppingCardRuleUid "
                            + "JOIN category ctg ON scb.categoryUid=ctg.uid "
                            + "WHERE scr.uid=" + shoppingCard.getShoppingCardRuleUid() + " AND scr.enable=1 AND ctg.enable=1";
                    Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery(sql, null);
                    LogUtil2.printLong("cursor.count = " + cursor.getCount());
                    List<SdkCategory> sdkCategories = new ArrayList<>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // The cache entry is created from the first row only; later rows just add
                        // their category.
                        if (cardData == null) {
                            cardData = new ShoppingCardData();
                            cardData.name = cursor.getString(0);
                            cardData.shoppingCardRuleUid = shoppingCard.getShoppingCardRuleUid();
                        }
                        SdkCategory sdkCategory = new SdkCategory(cursor.getLong(2));
                        sdkCategory.setName(cursor.getString(1));
                        sdkCategories.add(sdkCategory);
                    }
                    cursor.close();

                    // With zero rows nothing is cached, so the query runs again each time this
                    // card's row is bound.
                    if (cardData != null) {
                        cardData.sdkCategories = sdkCategories;
                        cachedCardData.add(cardData);
                    }
                }

                // Without rule data, an enabled card still shows its dates and balance under an
                // unknown-name label. A disabled card shows only the invalid label with its other
                // texts cleared. In both cases the category line is hidden.
                if (cardData == null) {
                    if (shoppingCard.getEnable() == 1) {
                        String start = shoppingCard.getStartUseDateTime();
                        // Only the first ten characters of a date-time are shown, so "yyyy-MM-dd
                        // HH:mm:ss" becomes "yyyy-MM-dd". A null start falls back to the purchase
                        // time, which is assumed non-null.
                        if (start != null) {
                            if (start.length() > 10) {
                                start = start.substring(0, 10);
                            }
                        } else {
                            start = shoppingCard.getPurchaseDateTime();
                            if (start.length() > 10) {
                                start = start.substring(0, 10);
                            }
                        }
                        String end = shoppingCard.getExpireDateTime();
                        if (end != null) {
                            if (end.length() > 10) {
                                end = end.substring(0, 10);
                            }
                        } else {
                            // A null expiry shows the never-expired text instead of a date.
                            end = ViewUtils.getString(R.string.never_expired);
                        }
                        nameTv.setText(getString(R.string.shopping_card_unknow));
                        areaTv.setText("");
                        expiryDateTv.setText(start + "\n" + end);
                        balanceTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(shoppingCard.getBalance()));
                    } else {
                        nameTv.setText(R.string.shopping_card_invalid);
                        areaTv.setText("");
                        expiryDateTv.setText("");
                        balanceTv.setText("");
                    }
                    productListTv.setVisibility(View.INVISIBLE);
                } else {
                    nameTv.setText(cardData.name);

                    // Category names are joined with ", " and the trailing separator is then
                    // removed: categories A and B build "A, B, ", which ends as "A, B".
                    StringBuilder builder = new StringBuilder(32);
                    for (SdkCategory sdkCategory : cardData.sdkCategories) {
                        builder.append(sdkCategory.getName()).append(", ");
                    }
                    // 去掉末尾的 ", "
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    areaTv.setText(builder.toString());
                    // Same date trimming and fallbacks as in the no-rule-data branch.
                    String start = shoppingCard.getStartUseDateTime();
                    if (start != null) {
                        if (start.length() > 10) {
                            start = start.substring(0, 10);
                        }
                    } else {
                        start = shoppingCard.getPurchaseDateTime();
                        if (start.length() > 10) {
                            start = start.substring(0, 10);
                        }
                    }
                    String end = shoppingCard.getExpireDateTime();
                    if (end != null) {
                        if (end.length() > 10) {
                            end = end.substring(0, 10);
                        }
                    } else {
                        end = ViewUtils.getString(R.string.never_expired);
                    }
                    expiryDateTv.setText(start + "\n" + end);
                    balanceTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(shoppingCard.getBalance()));

                    // Shown again here because a recycled row may have been hidden by the
                    // no-rule-data branch.
                    productListTv.setVisibility(View.VISIBLE);
                }
                // Recorded last, so getView skips rebinding until this holder is asked for another
                // position.
                this.position = position;
            }
        }
    }
}
