/*
 * Presents charge rules in a ListView with at most one rule selected at a time, and marks the
 * selected row by its activated state. toggleRule switches the selection and refreshes the rows,
 * while clearSelection drops the selection without refreshing them. Each row keeps a holder in its
 * view tag and rebuilds its text only when the row's rule uid changes. The "more" area is shown
 * only for gift-pack rules. Tapping it forwards an item click to the list. If that rule was not
 * already selected, the tap also loads its gift items and opens them in a popup fragment on the
 * hosting activity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.database.ChargeRuleGiftItemTable;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.NumberUtil;

import java.util.List;

public class ChargeRuleAdapter extends BaseAdapter {
    private List<ChargeRule> rules;
    /**
     * Compared by reference with ==, so a rule with the same content but held in a different
     * object does not count as selected.
     */
    private ChargeRule selectedRule;
    private Context context;
    /**
     * Used only to turn a tap on a row's "more" area into an item click at that row's position.
     */
    private ListView listView;

    /**
     * @param rule
     * @return 是否有选中
     */
    public boolean toggleRule(ChargeRule rule) {
        // Tapping the selected rule again deselects it. For example, toggleRule(A) then
        // toggleRule(A) leaves the selection null and returns false.
        if (selectedRule == rule) {
            selectedRule = null;
        } else {
            selectedRule = rule;
        }

        notifyDataSetChanged();

        return selectedRule != null;
    }

    /**
     * 清除选中
     */
    public void clearSelection() {
        // No notifyDataSetChanged here, so rows already on screen keep their activated look until
        // the list next redraws them.
        if (selectedRule != null) {
            selectedRule = null;
        }
    }

    /**
     * The context must be a BaseActivity, because getView casts it to one to add the gift popup
     * fragment.
     */
    ChargeRuleAdapter(List<ChargeRule> rules, Context context, ListView listView) {
        this.rules = rules;
        this.context = context;
        this.listView = listView;
    }


    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_recharge_rule, null);
        }

        final ChargeRule rule = rules.get(position);

        // A freshly inflated view has no tag, so a new holder is made for it. A recycled view
        // brings back the holder of whatever rule it showed before.
        ChargeRuleHolder ruleHolder = (ChargeRuleHolder) convertView.getTag();
        if (ruleHolder == null) {
            ruleHolder = new ChargeRuleHolder(convertView);
        }
        // A new holder has ruleUid -1, so it is always bound unless a rule's uid is also -1. A
        // recycled holder that already shows this rule skips the rebuild.
        if (ruleHolder.ruleUid != rule.getUid()) {
            ruleHolder.bind(rule);
            convertView.setTag(ruleHolder);
        }

        // Recomputed on every call, because a recycled view may still carry the activated state of
        // another row.
        if (selectedRule != null && rule == selectedRule) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        // Set again on each call so the listener captures this row's position and rule rather than
        // those of an earlier use of the view.
        ruleHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches pass the tap to the list as an item click with a null view and id
                // 0. Only a rule that was not already selected also gets the popup.
                if (selectedRule != null && rule == selectedRule) {
                    listView.performItemClick(null, position, 0);
                } else {
                    listView.performItemClick(null, position, 0);

                    // Gift items are read from the table by this rule's uid, passed as a string
                    // argument to the "chargeRuleUid=?" selection.
                    PopupChargeRuleGiftItems fragment = PopupChargeRuleGiftItems.newInstance(ChargeRuleGiftItemTable.getInstance().queryGiftItems("chargeRuleUid=?", new String[]{rule.getUid() + ""}));
                    ((BaseActivity) context).addFragment(fragment);
                }
            }
        });

        return convertView;
    }


    class ChargeRuleHolder {
        TextView amountView;
        TextView infoView;
        LinearLayout moreView;
        /**
         * -1 marks a holder that has not been bound yet.
         */
        long ruleUid = -1;

        ChargeRuleHolder(View convertView) {
            amountView = (TextView) convertView.findViewById(R.id.amount_tv);
            infoView = (TextView) convertView.findViewById(R.id.info_tv);
            moreView = (LinearLayout) convertView.findViewById(R.id.ll_more);
        }

        void bind(ChargeRule rule) {
            amountView.setText(Constants.currencySymbol + NumberUtil.formatAmount(rule.getRequireAmount()));

            StringBuilder infoBuilder = new StringBuilder(32);
            infoBuilder.append(ViewUtils.getString(R.string.recharge_str));
            infoBuilder.append(Constants.currencySymbol);
            // Charge type 0 shows the plain amount. Any other type appends the charge
            // shopping-card rule name in square brackets after the amount.
            if (rule.getChargeType() == 0) {
                infoBuilder.append(NumberUtil.formatAmount(rule.getRequireAmount()));
            } else {
                infoBuilder.append(NumberUtil.formatAmount(rule.getRequireAmount())
                        + "[" + rule.getChargeShoppingCardRuleName() + "]");
            }
            infoBuilder.append(ViewUtils.getString(R.string.gift_str));

            // Hidden first so that a recycled view which showed a gift-pack row does not keep the
            // "more" area visible for other gift types.
            moreView.setVisibility(View.GONE);

            // Gift type 0 shows a currency amount, 2 shows points with a suffix, 3 shows the
            // coupons label, and 4 shows the packs label and the "more" area. Every other value,
            // type 1 included, shows the gift amount with the gift shopping-card rule name in
            // brackets.
            if (rule.getGiftType() == 0) {
                infoBuilder.append(Constants.currencySymbol + NumberUtil.formatAmount(rule.getGiftAmount()));
            } else if (rule.getGiftType() == 2) {
                infoBuilder.append(NumberUtil.formatAmount(rule.getGiftPoint()) + ViewUtils.getString(R.string.customer_gift_point));
            } else if (rule.getGiftType() == 3) {
                infoBuilder.append(ViewUtils.getString(R.string.customer_gift_coupons));
            } else if (rule.getGiftType() == 4) {
                infoBuilder.append(ViewUtils.getString(R.string.customer_gift_packs));
                moreView.setVisibility(View.VISIBLE);
            } else {
                infoBuilder.append(Constants.currencySymbol + NumberUtil.formatAmount(rule.getGiftAmount())
                        + "[" + rule.getGiftShoppingCardRuleName() + "]");
            }

            infoView.setText(infoBuilder.toString());
            // Recorded last, so getView's uid check matches only a holder whose text was fully
            // built for this rule.
            ruleUid = rule.getUid();
        }
    }


}
