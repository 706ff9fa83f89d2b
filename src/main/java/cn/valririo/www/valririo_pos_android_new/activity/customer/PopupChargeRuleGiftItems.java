/*
 * Shows, inside a fragment, the gifts attached to a charge rule, one row per
 * SyncChargeRuleGiftItem passed to newInstance. The list travels through the arguments and is read
 * back in onCreateView after ButterKnife has bound the views. It then feeds GiftItemAdapter, whose
 * row holders build each label from the gift type and query the card rule and coupon tables where
 * needed. Both the close and OK buttons leave through the activity's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.config.Constants;
import cn.valririo.www.database.PromotionCouponTable;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.io.Serializable;
import java.util.List;

public class PopupChargeRuleGiftItems extends BaseFragment {

    @Bind(R.id.gift_lv)
    ListView giftLv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;


    /**
     * Set in onCreateView and read by the adapter; getCount fails if this list is null.
     */
    private List<SyncChargeRuleGiftItem> giftItems;
    private GiftItemAdapter giftAdapter;

    public static PopupChargeRuleGiftItems newInstance(List<SyncChargeRuleGiftItem> giftItems) {
        PopupChargeRuleGiftItems fragment = new PopupChargeRuleGiftItems();
        Bundle args = new Bundle();
        // The cast needs a list implementation that is Serializable, such as ArrayList; the list
        // is read back under the same key in onCreateView.
        args.putSerializable("giftitem", (Serializable) giftItems);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_gift_items, container, false);
        ButterKnife.bind(this, rootView);

        giftItems = (List<SyncChargeRuleGiftItem>) getArguments().getSerializable("giftitem");
        giftAdapter = new GiftItemAdapter();
        giftLv.setAdapter(giftAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is destroyed, so they no longer point at the
        // old layout.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.ok_btn:
                // Both buttons close the screen the same way, through the activity's back handling
                // rather than by removing the fragment directly.
                getActivity().onBackPressed();
                break;
        }
    }

    class GiftItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftItems.size();
        }

        @Override
        public Object getItem(int i) {
            return giftItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are inflated without a parent, and a recycled view offered by the list is
            // reused.
            if (convertView == null) {
                convertView = View.inflate(viewGroup.getContext(), R.layout.adapter_gift_item, null);
            }

            // The holder lives in the row's tag; a fresh row has none, so one is created and
            // stored after binding.
            GiftItemViewHolder holder = (GiftItemViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new GiftItemViewHolder(convertView);
            }

            // Binding is skipped when a recycled row already shows this position; position starts
            // at -1, so a new holder always binds once.
            if (holder.position != i) {
                holder.bindData(i);
                convertView.setTag(holder);
            }
            return convertView;
        }

        class GiftItemViewHolder {
            TextView giftTv;
            TextView dateTv;

            int position = -1;

            GiftItemViewHolder(View view) {
                giftTv = (TextView) view.findViewById(R.id.gift_tv);
                dateTv = (TextView) view.findViewById(R.id.date_tv);
            }

            void bindData(int position) {
                LogUtil2.printLong("bindView position = " + position);
                String giftName = "";
                // The date line is reset to hidden and blank first, so a recycled row never keeps
                // the previous gift's date.
                dateTv.setVisibility(View.GONE);
                dateTv.setText("");

                // 赠送类型(0、赠送余额；1、赠送卡；2、赠送积分；3、优惠券)
                switch (giftItems.get(position).getGiftType()) {
                    case 0:
                        // Balance gift: the amount follows the currency symbol in brackets, for
                        // example the label, then "(", the symbol, "50" and ")" for an amount of
                        // 50.
                        giftName = ViewUtils.getString(R.string.customer_gift_remain) +
                                "(" + Constants.currencySymbol + giftItems.get(position).getGiftAmount() + ")";
                        break;
                    // Card gift: the card rule is looked up by uid and only the first match is
                    // used. With no match the name stays empty and dateTv stays hidden.
                    case 1:
                        List<SyncShoppingCardRule> shoppingCardRules = ShoppingCardRuleDao.getInstance().
                                query("uid=?", new String[]{giftItems.get(position).getGiftShoppingCardRuleUid() + ""});

                        if (shoppingCardRules.size() > 0) {
                            giftName = shoppingCardRules.get(0).getName() + "(" + Constants.currencySymbol +
                                    giftItems.get(position).getGiftAmount() + ")";
                            String rewardText = "";
                            dateTv.setVisibility(View.VISIBLE);
                            // rewardType 1, 2 and 3 pick the day, week and month wording; any
                            // other value hides the date line, though its text is still set below.
                            switch (giftItems.get(position).getRewardType()) {
                                case 1:
                                    rewardText = ViewUtils.getString(R.string.customer_gift_day);
                                    break;

                                case 2:
                                    rewardText = ViewUtils.getString(R.string.customer_gift_week);
                                    break;

                                case 3:
                                    rewardText = ViewUtils.getString(R.string.customer_gift_month);
                                    break;

                                default:
                                    dateTv.setVisibility(View.GONE);
                                    break;
                            }

                            // The date line joins the use text, reward times, unit, back text,
                            // reward cycle and unit again; for times 2, cycle 1 and type 3 it
                            // reads the use text, "2", the month wording, the back text, "1", then
                            // the month wording again.
                            String date = ViewUtils.getString(R.string.customer_gift_use)
                                    + giftItems.get(position).getRewardTimes() + rewardText
                                    + ViewUtils.getString(R.string.customer_gift_back_recle)
                                    + giftItems.get(position).getRewardCycle() + rewardText;

                            dateTv.setText(date);
                        }

                        break;
                    case 2:
                        // 赠送积分
                        giftName = giftItems.get(position).getGiftPoint() +
                                ViewUtils.getString(R.string.customer_gift_point);

                        break;
                    case 3:
                        // Coupon gift: only the first coupon with a matching uid is named; a null
                        // or empty result leaves the name empty.
                        List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCoupons(
                                "uid=?", new String[]{giftItems.get(position).getGiftCouponUid() + ""});
                        if (coupons != null && coupons.size() > 0) {
                            giftName = ViewUtils.getString(R.string.customer_gift_coupons) +
                                    "[" + coupons.get(0).getName() + "]";
                        }
                        break;
                }

                // A gift type not handled by the switch shows an empty name.
                giftTv.setText(giftName);
                // Recorded last, so getView can skip rebinding this holder for the same position.
                this.position = position;
            }
        }
    }
}
