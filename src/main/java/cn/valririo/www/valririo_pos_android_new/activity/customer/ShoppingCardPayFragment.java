/*
 * Builds its whole screen in code from two arguments, the amount to pay and the list of card
 * costs, which newInstance stores in the Bundle. The title shows the amount, and each list row
 * describes one card. Tapping a row pops the fragment and hands the matching ShoppingCardCost to
 * the callback, while the cancel text only pops it. The callback is a plain field set through
 * setResultCallback and is not kept in the arguments.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.config.Constants;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.ShoppingCardCost;

/**
 * 结账时选择用哪张购物卡支付：列出可用的购物卡(名称、余额、有效期)，点选一张后回调并关闭。
 */
public class ShoppingCardPayFragment extends BaseFragment {

    public interface Callback {
        void onShoppingCardSelected(ShoppingCardCost shoppingCardCost);
    }

    private static final String ARG_AMOUNT = "initialAmount";
    private static final String ARG_COSTS = "costs";

    private Callback callback;

    public static ShoppingCardPayFragment newInstance(BigDecimal initialAmount, ArrayList<ShoppingCardCost> costs) {
        ShoppingCardPayFragment fragment = new ShoppingCardPayFragment();
        Bundle args = new Bundle();
        // Both values go in as Serializable, which is why the list parameter is an ArrayList.
        args.putSerializable(ARG_AMOUNT, initialAmount);
        args.putSerializable(ARG_COSTS, costs);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BigDecimal amount = (BigDecimal) getArguments().getSerializable(ARG_AMOUNT);
        final List<ShoppingCardCost> costs = (List<ShoppingCardCost>) getArguments().getSerializable(ARG_COSTS);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes taps, so they do not reach the views beneath this screen.
        root.setClickable(true);

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(getString(R.string.shopping_card_pay_title) + Constants.currencySymbol + NumberUtil.formatAmount(amount));
        titleTv.setTextSize(20);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 24, 0, 24);
        root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> rows = new ArrayList<>();
        if (costs != null) {
            for (ShoppingCardCost cost : costs) {
                // Each row shows name, balance and, only when present, the expiry; rows follow the
                // order of costs, so a list position maps straight to costs.get(position).
                rows.add(cost.getName() + "    " + getString(R.string.balance_str) + Constants.currencySymbol + NumberUtil.formatAmount(cost.getBalance())
                        + (cost.getExpireDateTime() == null ? "" : "    " + getString(R.string.valid_to_colon) + cost.getExpireDateTime()));
            }
        }
        ListView cardLv = new ListView(getActivity());
        cardLv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        cardLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pops the fragment first and then calls back; the listener still holds costs and
                // callback, so the callback runs after the pop.
                getActivity().onBackPressed();
                if (callback != null) {
                    callback.onShoppingCardSelected(costs.get(position));
                }
            }
        });
        // Height 0 with weight 1 makes the list fill the space between the title and the cancel
        // text.
        root.addView(cardLv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView cancelTv = new TextView(getActivity());
        cancelTv.setText(R.string.cancel);
        cancelTv.setTextSize(20);
        cancelTv.setGravity(Gravity.CENTER);
        cancelTv.setPadding(0, 24, 0, 24);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        root.addView(cancelTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
