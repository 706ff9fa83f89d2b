/*
 * Shows payment methods in a RecyclerView and tracks the chosen one in a list that the click path
 * keeps to at most one position. A click first asks PayMethodChecker whether the position may be
 * chosen. It then moves the selection, redraws the old and new rows, and tells the callback, if
 * one is set, whether the method's code is one of the combined-payment codes. Last, it reports the
 * choice to checker.onSelected. In negative mode only the method with code 1 stays enabled. The
 * attach and detach callbacks only log and then defer to the base adapter.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

public class PayMethodAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PayMethodHolder productHolder = (PayMethodHolder) viewHolder;
        bindHolder(productHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The cast holds because this adapter only creates PayMethodHolders.
        attachHolder((PayMethodHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((PayMethodHolder) holder);
    }

    private List<SdkCustomerPayMethod> payMethods;
    private PayMethodChecker checker;
    /**
     * 选中的位置
     */
    private List<Integer> selectedPositions = new ArrayList<>(4);
    private PayMethodCallback listener;

    private boolean allEnabled = true;

    private boolean negative;

    /**
     * 设置是否负值提单, 用于混合支付
     */
    public void setNegative(boolean negative) {
        // Redraws only when the mode actually changes, because every row's enabled state depends
        // on it.
        if (this.negative != negative) {
            this.negative = negative;

            notifyDataSetChanged();
        }
    }

    public PayMethodAdapter(List<SdkCustomerPayMethod> payMods, PayMethodChecker checker) {
        this.payMethods = payMods;
        this.checker = checker;
    }

    /**
     * Returns the live list, so callers see selection changes and any change they make affects the
     * adapter.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public PayMethodHolder createHolder(ViewGroup viewGroup, int i) {
        View adapterView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pay_method, viewGroup, false);
        return new PayMethodHolder(adapterView);
    }

    public void bindHolder(PayMethodHolder holder, final int position) {
        // A display name id of 0 means there is no string resource, so the raw API name is shown
        // instead.
        int nameResId = payMethods.get(position).getDisplayNameId();
        if (nameResId != 0) {
            holder.nameView.setText(nameResId);
        } else {
            holder.nameView.setText(payMethods.get(position).getApiName());
        }

        LogUtil2.printLong("name=" + payMethods.get(position).getName());

        // The listener captures the position passed to this bind. A new one is set on each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A veto from the checker returns before any selection state changes or any row is
                // redrawn.
                if (!checker.canSelect(position)) {
                    return;
                }

                LogUtil2.printLong("isNegative = " + negative);
                LogUtil2.printLong("position = " + position);
                // The previous selection is removed and redrawn before the new one is added. For
                // example, choosing 2 and then 5 removes 2, redraws 2, adds 5 and redraws 5.
                // Choosing 5 again removes it and adds it back, so it stays selected.
                if (selectedPositions.size() > 0) {
                    Integer selectedPosition = selectedPositions.get(0);
                    selectedPositions.remove(0);
                    if (selectedPosition != null) {
                        notifyItemChanged(selectedPosition);
                    }
                }

                selectedPositions.add(position);
                notifyItemChanged(position);
                Integer clickCode = payMethods.get(position).getCode();
                LogUtil2.printLong("clickCode = " + clickCode);

                // Codes 11, 12, 13 and 16 go to onCombinePaySelected. Every other code goes to
                // onNormalPaySelected.
                if (clickCode == 11 || clickCode == 13 || clickCode == 12 || clickCode == 16) {
                    if (listener != null) {
                        listener.onCombinePaySelected();
                    }
                } else {
                    if (listener != null) {
                        listener.onNormalPaySelected();
                    }
                }

                // Called after the selection list and the callback are updated, so the checker
                // sees the new selection.
                checker.onSelected(position);
            }
        });


        // The selected look is set on the name view and is reset for rows that are not chosen,
        // because holders are recycled.
        if (selectedPositions.contains(position)) {
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setSelected(false);
        }

        LogUtil2.printLong("combinePay allEnabled = " + allEnabled);
        // In negative mode, the method with code 1 stays enabled and every other method is
        // disabled on both the name and the row. Outside that mode, all rows are enabled.
        if (negative) {
            Integer code = payMethods.get(position).getCode();
            LogUtil2.printLong("combinePay code = " + code);
            if (code == 1) {
                holder.nameView.setEnabled(true);
                holder.itemView.setEnabled(true);
            } else {
                holder.nameView.setEnabled(false);
                holder.itemView.setEnabled(false);
            }
        } else {
            holder.nameView.setEnabled(true);
            holder.itemView.setEnabled(true);
        }
    }

    public void detachHolder(PayMethodHolder holder) {
        LogUtil2.printLong("onViewDetachedFromWindow holder = " + holder);
        super.onViewDetachedFromWindow(holder);
    }


    public void attachHolder(PayMethodHolder holder) {
        LogUtil2.printLong("onViewAttachedToWindow holder = " + holder);
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        LogUtil2.printLong("size = " + payMethods.size());
        return payMethods.size();
    }


    public class PayMethodHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public PayMethodHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * canSelect gates each click. onSelected is told the chosen position after the adapter has
     * updated its own selection.
     */
    public static interface PayMethodChecker {
        boolean canSelect(int position);

        /**
         * 选中一个支付方式
         */
        boolean onSelected(int position);
    }

    /**
     * Receives which kind of payment the clicked method belongs to, decided by its code.
     */
    public static interface PayMethodCallback {
        void onNormalPaySelected();

        void onCombinePaySelected();
    }
}
