/*
 * Lets the user cover a payment amount with one or more prepaid cards looked up by number. A
 * search sends the typed number to the server and checks the returned card's status, rule dates,
 * balance and duplicates. It then adds the card to cards with its share of the amount set as
 * thisTimeUse, and updateTotals sums these shares for the remaining-amount display. Confirming
 * turns each listed card into a PrepaidCardCost in prepaidCardCosts, and onBackPressed hands that
 * list to the PaymentCallback. A row can be selected by tapping it and removed with the cancel
 * button.
 */
package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.PrepaidCardRuleDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.config.Constants;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.SdkPrepaidCardRule;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.vo.PrepaidCardCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预付卡支付
 */
public class PrepaidCardPayFragment extends BaseFragment {
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.prepaid_card_list)
    ListView prepaidCardList;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.total_amount)
    TextView totalAmount;
    @Bind(R.id.reamin_amount)
    TextView reaminAmount;
    @Bind(R.id.use_cards)
    TextView useCards;
    @Bind(R.id.search_btn)
    Button searchBtn;

    //卡数据列表
    List<PrepaidCard> cards = new ArrayList<>();
    //支付金额
    private BigDecimal payAmount;
    /**
     * Stays null until the first card is added; a new adapter is created and set on each
     * successful add.
     */
    CardListAdapter cardAdapter;
    private PaymentCallback payCallback;
    /**
     * Points to an entry of cards or is null. Tapping a row toggles it, and the cancel button
     * removes the card it points to.
     */
    private PrepaidCard selectedCard;
    /**
     * Filled only when the payment is confirmed, so leaving without confirming passes the list as
     * it is, empty unless a confirm already ran.
     */
    List<PrepaidCardCost> prepaidCardCosts = new ArrayList<>();

    /**
     * Must be called before onBackPressed runs, since payCallback is used there without a null
     * check.
     */
    public void setResultCallback(PaymentCallback paymentCallback) {
        this.payCallback = paymentCallback;
    }

    public interface PaymentCallback {
        /**
         * 预付卡数据
         */
        void onPay(List<PrepaidCardCost> prepaidCardCosts);
    }

    /**
     * The amount travels as text in the arguments and onCreateView reads it back with new
     * BigDecimal, so NumberUtil.format must produce a plain decimal string.
     */
    public static PrepaidCardPayFragment newInstance(BigDecimal payAmount) {
        Bundle args = new Bundle();
        PrepaidCardPayFragment fragment = new PrepaidCardPayFragment();
        args.putString("amount", NumberUtil.format(payAmount));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prepaid_card_pay, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        Bundle bundle = getArguments();
        payAmount = new BigDecimal(bundle.getString("amount"));
        // No card is listed yet, so the remaining amount equals the full amount and the used count
        // is zero.
        updateTotals(payAmount, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Only the key-down of an enter or centre key starts a search and is consumed, so one
        // press searches once; other keys fall through to the text field.
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    //回车键事件
                    search();
                    return true;
                } else {
                    return false;
                }
            }
        });

        prepaidCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again clears the selection, and tapping another row
                // selects it; the check is by reference to entries of cards.
                if (selectedCard == cards.get(position)) {
                    selectedCard = null;
                } else {
                    selectedCard = cards.get(position);
                }
                // cardAdapter is set by now, because rows exist only after a card was added.
                cardAdapter.notifyDataSetChanged();

            }
        });
        return rootView;
    }

    /**
     * Does nothing on an empty field; otherwise it queries with the cleaned text, moves the cursor
     * to the end and hides the keyboard.
     */
    private void search() {
        String keyword = keywordEt.getText().toString();

        if (keyword == null || keyword.length() <= 0){
            return;
        }
        // Quotes and line breaks are removed from the number before it is sent.
        String cleanKeyword = keyword.replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "");
        
        if (keywordEt.length() > 0) {
            keywordEt.setSelection(keywordEt.length());
            queryCard(cleanKeyword);
            KeyboardUtil.hideKeyboard(keywordEt);
        }
    }

    /**
     * The remaining amount is payAmount minus the sum of thisTimeUse over all listed cards; e.g.
     * paying 100 with cards using 70 and 30 shows 0. The used argument is only the count shown in
     * the has_use text.
     */
    private void updateTotals(BigDecimal payAmount, int used) {
        BigDecimal useTotals = BigDecimal.ZERO;
        for (PrepaidCard card : cards) {
            useTotals = useTotals.add(card.getThisTimeUse());
        }

        totalAmount.setText(NumberUtil.format(payAmount));
        reaminAmount.setText(NumberUtil.format(payAmount.subtract(useTotals)));
        useCards.setText(getString(R.string.has_use, used));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the keyword field on every resume, so input goes straight to the search
        // box.
        keywordEt.requestFocus();
    }

    @OnClick({R.id.search_btn, R.id.clear_ib, R.id.cancel_btn, R.id.ok_btn, R.id.close_ib})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.clear_ib:
                keywordEt.setText("");
                keywordEt.requestFocus();
                break;
            case R.id.cancel_btn:
                //取消
                if (selectedCard!=null){
                    // Removing the card frees its share. Totals are recomputed from the remaining
                    // cards and the selection is cleared. Nothing happens when no row is selected.
                    cards.remove(selectedCard);
                    cardAdapter.notifyDataSetChanged();
                    updateTotals(payAmount, cards.size());
                    selectedCard = null;
                }
                break;
            case R.id.ok_btn:
                //提交支付
                //确定实用吗？
                if(cards!=null && cards.size()<=0){
                    showToastRes(R.string.pls_choose_prepaid_card);
                    return;
                }
                // Payment needs at least one listed card and a second confirmation in a dialog.
                WarningDialogFragment dialogFragment = WarningDialogFragment.ofTitleAndMessage(getString(R.string.prepaidcard_confirm_again), getString(R.string.confirm_card_pay));
                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // On confirm each card becomes a cost whose amount is its thisTimeUse and
                        // whose balance is what stays on the card; e.g. a balance of 50 using 30
                        // records 20.
                        for (PrepaidCard card : cards) {
                            PrepaidCardCost prepaidCardCost = new PrepaidCardCost();
                            prepaidCardCost.setAmount(card.getThisTimeUse());
                            prepaidCardCost.setUid(card.getUid());
                            prepaidCardCost.setCardNumber(card.getCardNumber());
                            prepaidCardCost.setBalance(card.getBalance().subtract( card.getThisTimeUse()));
                            prepaidCardCosts.add(prepaidCardCost);
                        }
                        // The cost list is complete before the activity is asked to go back.
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });
                dialogFragment.showInFragment(this);
                break;
            // Closing builds no costs.
            case R.id.close_ib:
                //关闭
                getActivity().onBackPressed();
                break;
            case R.id.search_btn:
                search();
                break;
            default:
                break;
        }
    }


    /**
     * 查询预付卡
     *
     * @param cardNumber
     */
    private void queryCard(String cardNumber) {
        showDefaultLoading();
        RequestHelper.cancelAll(getActivity());
        String tag = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/prepaidCard/queryPrepaidCard");
        // The shared extras are copied into a new map, so adding the card number leaves
        // ApiUrlConfig.extras unchanged.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("number", cardNumber);
        RequestHelper.send(tag, getActivity(), params, null, 111, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                hideLoading();
                LogUtil2.printLong("PrepaidCardPayFragment...." + result.getRaw());
                // A null raw body ends with only the refocus below, and no message is shown.
                if (result.getRaw() != null) {
                    //存在，正常操作，不存在，提示消息错误
                    PrepaidCard card = JsonUtils.parseObjectAt(result.getRaw(), "data", PrepaidCard.class);
                    if (card != null) {
                        LogUtil2.printLong("PrepaidCardPayFragment...." + card.toString());
                        // Another card is refused once the listed cards' shares already reach the
                        // payment amount.
                        BigDecimal sum = BigDecimal.ZERO;
                        for (PrepaidCard prepaidCard : cards) {
                            sum = sum.add(prepaidCard.getThisTimeUse());
                        }

                        if (sum.compareTo(payAmount) >= 0) {
                            showToastRes(R.string.do_not_add_excess);
                            return;
                        }
                        // Only cards whose enable value is 1 go on; others get the not-activated
                        // message.
                        if (card.getEnable() == 1) {
                            // The card's rule is looked up locally by its rule uid. Without a
                            // matching rule the date checks are skipped, and the row later shows
                            // only the card number.
                            ArrayList<SdkPrepaidCardRule> cardRuleList = PrepaidCardRuleDao.getInstance().query("uid=?", new String[]{card.getRuleUid() + ""});
                            if (cardRuleList != null && cardRuleList.size() > 0) {
                                card.setSdkPrepaidCardRule(cardRuleList.get(0));
                                //判断预付卡是否已过期
                                //判断预付卡起始时间
                                String beginDate = card.getSdkPrepaidCardRule().getBeginDateTime();
                                String endDate = card.getSdkPrepaidCardRule().getEndDateTime();
                                String nowData = DateUtils.getNowDateTimeString();
                                // Both checks call DateUtils.compare with the expected earlier
                                // time first: now against the end date, then the begin date
                                // against now. An empty date skips its check.
                                if (!TextUtils.isEmpty(endDate) && !DateUtils.compare(nowData, endDate)) {
                                    showToast(getString(R.string.prepaid_card_expired));
                                    return;
                                }
                                if (!TextUtils.isEmpty(beginDate)) {
                                    boolean compareData = DateUtils.compare(beginDate, nowData);
                                    // The first ten characters of the begin date go into the
                                    // not-yet-valid message, so a non-empty begin date must have
                                    // at least ten.
                                    String beginStr = beginDate.substring(0, 10);
                                    if (!compareData) {
                                        showToast(getString(R.string.card_is_not_yet_valid, beginStr));
                                        return;
                                    }
                                }
                            }
                            // A zero or negative balance is rejected before any share is set.
                            if (card.getBalance().compareTo(BigDecimal.ZERO)<=0){
                                showToastRes(R.string.lack_of_balance);
                                return;
                            }
                            // The card covers the smaller of its balance and the still-unpaid
                            // amount. E.g. paying 100 with 30 already covered, a balance of 50
                            // uses 50 and a balance of 90 uses 70.
                            if (card.getBalance().compareTo(payAmount.subtract(sum)) >= 0) {
                                card.setThisTimeUse( payAmount.subtract(sum));
                            }else {
                                card.setThisTimeUse( card.getBalance());
                            }
                            // A card number already in the list is refused, compared with equals,
                            // after its share was computed but before the card is added.
                            if(cards!=null && cards.size()>0) {
                                for (PrepaidCard card1 : cards) {
                                    if (card1.getCardNumber().equals(card.getCardNumber())) {
                                        showToast(getString(R.string.card_already_in_list));
                                        return;
                                    }
                                }
                            }
                            // The new card becomes the selected row, and totals are refreshed with
                            // the new count.
                            cards.add(card);
                            selectedCard = card;
                            cardAdapter = new CardListAdapter();
                            prepaidCardList.setAdapter(cardAdapter);
                            updateTotals(payAmount, cards.size());
                        } else {
                            showToast(getString(R.string.the_card_is_not_activated));
                        }
                    } else {
                        showToast(getString(R.string.prepaid_card_can_not_find));
                    }
                }
                // Focus is restored after every successful response, whatever the outcome, so the
                // next number can be entered.
                keywordEt.requestFocus();
            }

            // On failure only the loading indicator and the focus are restored; no message is
            // shown here.
            @Override
            public void error(ApiRespondData result) {
                hideLoading();
                keywordEt.requestFocus();
            }
        });
    }

    /**
     * Renders cards as rows showing the number, the rule's end date, the balance and this
     * payment's share, and marks the selected card's row as activated.
     */
    class CardListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a card is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.adapter_prepaid_card_pay, null);
            }
            // The holder is kept on the row's tag; a fresh row gets a new holder, which is stored
            // once bind runs.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(v);
            }
            PrepaidCard card = cards.get(position);
            // A row is rebound only when its holder last showed a different card object, since a
            // card's shown values are set before it is added.
            if (viewHolder.boundCard == null || viewHolder.boundCard != card) {
                viewHolder.bind(position);
                v.setTag(viewHolder);
            }

            /** 判断当前选中的卡 */
            if (selectedCard != null && selectedCard.getCardNumber() == card.getCardNumber()) {
                // Activation is set both ways on every call, because a recycled row may still
                // carry the state of the card it showed before.
                viewHolder.rootLl.setActivated(true);
            } else {
                viewHolder.rootLl.setActivated(false);
            }
            return v;
        }

        class ViewHolder {
            TextView cardNumberTv;
            TextView expiryDateTv;
            TextView faceValueTv;
            TextView sellPriceTv;
            LinearLayout rootLl;
            PrepaidCard boundCard;

            ViewHolder(View view) {

                cardNumberTv = (TextView) view.findViewById(R.id.card_number_tv);
                expiryDateTv = (TextView) view.findViewById(R.id.expiry_date_tv);
                faceValueTv = (TextView) view.findViewById(R.id.face_value_tv);
                sellPriceTv = (TextView) view.findViewById(R.id.sellprice_tv);
                rootLl = (LinearLayout) view.findViewById(R.id.root_ll);
            }

            /**
             * The bound card is recorded so getView can skip rebinding for the same card.
             */
            void bind(int position) {
                PrepaidCard card = cards.get(position);
                boundCard = card;
                cardNumberTv.setText(card.getCardNumber());
                // Without a rule, only the card number is shown.
                if (card.getSdkPrepaidCardRule() != null) {
                    String endDate = card.getSdkPrepaidCardRule().getEndDateTime();
                    // Only an end date longer than ten characters is shown, cut to its first ten;
                    // a shorter or null date leaves the field blank.
                    if (endDate != null && endDate.length() > 10) {
                        endDate = endDate.substring(0, 10);
                        expiryDateTv.setText(endDate);
                    } else {
                        expiryDateTv.setText("");
                    }
                    // The face value field shows the card's current balance, and the sell price
                    // field shows this payment's share.
                    faceValueTv.setText(Constants.currencySymbol + NumberUtil.format(card.getBalance()));
                    //售卖价格
                    sellPriceTv.setText(Constants.currencySymbol + NumberUtil.format(card.getThisTimeUse()));
                } else {
                    expiryDateTv.setText("");
                    faceValueTv.setText("");
                    sellPriceTv.setText("");
                }

            }

        }

    }

    /**
     * 点击返回
     */
    @Override
    public boolean onBackPressed() {
        LogUtil2.printLong("PrepaidCardPayFragment....onBackPressed");
        // The current prepaidCardCosts is delivered on every back press, empty when nothing was
        // confirmed.
        payCallback.onPay(prepaidCardCosts);
        return super.onBackPressed();
    }
    @Override
    public void onDestroyView() {
        // Pending requests are cancelled and the keyboard is hidden first. ButterKnife then
        // unbinds, nulling the view fields, before the base class destroys the view.
        RequestHelper.cancelAll(getActivity());
        KeyboardUtil.hideKeyboard(keywordEt);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
