/*
 * Binds each SdkCustomer in the adapter's list to one row of five text views, whose contents
 * change with AppSettings.industryIndex. createHolder inflates the row and wraps it in
 * BirthdayViewHolder. bindHolder passes the customer at the row's position to bindCustomer, and
 * every row shares a single view type. bindCustomer reads the setting on each bind, so rows bound
 * after the setting changes follow the new layout while rows already on screen keep the old one
 * until they are rebound.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.database.PetTypeDao;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPetType;

import java.util.List;

/**
 * One row per birthday customer. The meaning of some columns depends on AppSettings.industryIndex.
 */
public class BirthdayCustomerAdapter extends BaseRecyclerViewAdapter<SdkCustomer> {

    public BirthdayCustomerAdapter(List<SdkCustomer> dataList, RecyclerView relativeRv) {
        super(dataList, relativeRv);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passes the parent so the row gets its layout parameters, but false for attach, because
        // the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_birthday, parent, false);
        return new BirthdayViewHolder(view);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        BirthdayViewHolder viewHolder = (BirthdayViewHolder) holder;
        viewHolder.bindCustomer(mDataList.get(position));
    }

    @Override
    public int getViewType(int pos) {
        // A single layout serves every row, so view type 0 is returned for all positions.
        return 0;
    }

    /**
     * Finds the five views once per inflated row, so rebinding a recycled row only has to set
     * text.
     */
    class BirthdayViewHolder extends RecyclerView.ViewHolder {
        private TextView numTv;
        private TextView nameTv;
        private TextView birthdayTv;
        private TextView telTv;
        private TextView balanceTv;

        public BirthdayViewHolder(View itemView) {
            super(itemView);

            numTv = (TextView) itemView.findViewById(R.id.customer_num_tv);
            nameTv = (TextView) itemView.findViewById(R.id.customer_name_tv);
            birthdayTv = (TextView) itemView.findViewById(R.id.customer_birthday_tv);
            telTv = (TextView) itemView.findViewById(R.id.customer_tel_tv);
            balanceTv = (TextView) itemView.findViewById(R.id.customer_balance_tv);
        }

        public void bindCustomer(SdkCustomer c) {
            // Each branch sets all five views. Holders are recycled, so a view that was skipped
            // would keep the text of a previous customer.
            if (AppSettings.industryIndex == 5) {
                numTv.setText(c.getNumber());

                nameTv.setText(c.getPetName());

                String birthday = c.getPetBirthDay();
                if (birthday != null) {
                    // Drops a midnight time suffix so only the date part shows. A value without
                    // that suffix is left as it is, and null becomes empty text.
                    birthday = birthday.replaceAll(" 00:00:00", "");
                } else {
                    birthday = "";
                }
                birthdayTv.setText(birthday);

                // The pet type id is looked up in the local table. An id with no row gives an
                // empty third column instead of stale text.
                SdkPetType sdkPetType = PetTypeDao.getInstance().queryById(c.getPetType());
                if (sdkPetType == null) {
                    telTv.setText("");
                } else {
                    telTv.setText(sdkPetType.getTypeName());
                }

                // In this branch the last column shows the phone number rather than a balance.
                balanceTv.setText(c.getTel());
            } else if (AppSettings.industryIndex == 4) {
                numTv.setText(c.getNumber());
                nameTv.setText(c.getName());
                String babyBirthDay = c.getBabyBirthDay();
                if (babyBirthDay != null) {
                    babyBirthDay = babyBirthDay.replaceAll(" 00:00:00", "");
                } else {
                    babyBirthDay = "";
                }
                birthdayTv.setText(babyBirthDay);
                telTv.setText(c.getTel());
                // Here the balance is formatted without the currency symbol that the default
                // branch adds.
                balanceTv.setText(NumberUtil.format(c.getMoney()));
            } else {
                numTv.setText(c.getNumber());
                nameTv.setText(c.getName());

                String birthday = c.getLunarBirthday();
                // The lunar birthday is preferred. When it is null or empty, the plain birthday is
                // shown as it is, without stripping any time suffix.
                if (!TextUtils.isEmpty(birthday)) {
                    birthday = birthday.replaceAll(" 00:00:00", "");
                    birthdayTv.setText(birthday);
                } else {
                    birthdayTv.setText(c.getBirthday());
                }
                telTv.setText(c.getTel());
                balanceTv.setText(Constants.currencySymbol + NumberUtil.format(c.getMoney()));
            }
        }
    }
}
