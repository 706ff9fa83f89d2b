/*
 * Renders the checkout's pay-method buttons in a RecyclerView and tracks the chosen ones as
 * adapter positions in selectedPositions. In single mode a tap replaces the one selection; in
 * combine mode two methods can be held, and a method that isCombinable accepts is the one swapped
 * out when a new one is picked. selectPosition, run from each row's click listener, first asks the
 * PositionChecker whether the tap is allowed, then updates the selection and refreshes the
 * affected rows. Afterwards it reports back through the checker and, in single mode, through the
 * SelectionListener. onBindViewHolder turns the selection, the combine flag and allEnabled into
 * each button's selected and enabled state, and SpacingDecoration puts the gaps between buttons.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式按钮适配器
 *
 */
public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.PayMethodHolder> {

    /**
     * Positions kept in selectedPositions and comboPositions are indexes into this list, so they
     * only stay meaningful while its order is unchanged.
     */
    private List<SdkCustomerPayMethod> payMethods;
    /**
     * Kept in the order the methods were picked, so index 0 is the oldest entry; never grows past
     * two entries.
     */
    private List<Integer> selectedPositions = new ArrayList<>(4);
    /**
     * When true, two methods can be selected together, and onBindViewHolder disables a fixed set
     * of codes plus any method with a surcharge.
     */
    private boolean combinePay;
    /**
     * Applied to every row that combine mode does not already force off.
     */
    private boolean allEnabled = true;
    private SelectionListener listener;
    private PositionChecker checker;

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Leaving combine mode with two selections trims to one: the loop removes a combinable entry
     * by index (the int overload of remove), and if neither entry was combinable the older one at
     * index 0 goes. Example: selected [2, 5] with only position 5 combinable leaves [2]. Every row
     * is then rebound so enabled states follow the new mode.
     */
    public void setCombinePay(boolean combinePay) {
        this.combinePay = combinePay;
        if (!combinePay && selectedPositions.size() == 2) {
            boolean remove = false;
            for (int i = 0; i < selectedPositions.size(); i++) {
                Integer position = selectedPositions.get(i);
                int code = payMethods.get(position).getCode();
                if (isCombinable(payMethods.get(position))) {
                    selectedPositions.remove(i);
                    remove = true;
                }
            }

            if (!remove) {
                selectedPositions.remove(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only redraws rows and leaves the selection alone; onBindViewHolder reads the flag for each
     * row.
     */
    public void setAllEnabled(boolean allEnabled) {
        this.allEnabled = allEnabled;
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * A method counts as combinable when its code is one of the fixed codes listed, when it is a
     * general open pay, or when its code is in GlobalState.rechargeExcludeCodes.
     */
    public boolean isCombinable(SdkCustomerPayMethod payMethod) {
        int code = payMethod.getCode();
        return code == 11
                || code == 13
                || code == 14
                || code == 15
                || code == -10000
                || code == -10004
                || payMethod.isGeneralOpenPay()
                || GlobalState.rechargeExcludeCodes.contains(payMethod.getCode());
    }

    /**
     * Scans in selection order and returns the first combinable position, or -1 if there is none.
     * Example: selected [1, 4] with only position 4 combinable gives 4.
     */
    public int findCombinablePosition() {
        int p = -1;
        for (Integer position : selectedPositions) {
            if (isCombinable(payMethods.get(position))) {
                p = position;
                break;
            }
        }
        return p;
    }

    /**
     * Called only for taps in single mode: onSurchargeSelected (always with false) for the fixed
     * surcharge codes or a method with a surcharge, onNormalSelected otherwise.
     */
    public interface SelectionListener {
        void onNormalSelected();

        void onSurchargeSelected(boolean battery);
    }

    /**
     * canSelect can veto a tap before anything changes; onPositionSelected is told the tapped
     * position afterwards, and its result is not read here.
     */
    public interface PositionChecker {
        boolean canSelect(int position);
        boolean onPositionSelected(int position);
    }

    /**
     * comboPositions is declared below, but field initializers run before this body, so the list
     * exists when it is filled here.
     */
    public PayMethodAdapter(List<SdkCustomerPayMethod> payMethods
            , PositionChecker checker) {
        this.payMethods = payMethods;
        this.checker = checker;
        for (int i = 0; i < payMethods.size(); i++) {
            int code = payMethods.get(i).getCode();
            if (isCombinable(payMethods.get(i))) {
                comboPositions.add(i);
            }
        }
    }

    private List<Integer> comboPositions = new ArrayList<>(4);

    /**
     * When set, a row with code 48 is drawn selected without being in selectedPositions; the
     * setter does not refresh, so already bound rows keep their look until rebound.
     */
    private boolean extraSelectable = false;

    public boolean isExtraSelectable() {
        return extraSelectable;
    }

    public void setExtraSelectable(boolean extraSelectable) {
        this.extraSelectable = extraSelectable;
    }

    public PayMethodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pay_method, parent, false);
        return new PayMethodHolder(v);
    }

    public void onBindViewHolder(final PayMethodHolder holder, final int position) {
        // A resource id of 0 means there is no display name, so the API name text is shown
        // instead.
        int nameResId = payMethods.get(position).getDisplayNameId();
        if (nameResId != 0) {
            holder.nameView.setText(nameResId);
        } else {
            holder.nameView.setText(payMethods.get(position).getApiName());
        }

        // The listener captures the position given at this bind; each rebind installs a new one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });

        if (selectedPositions.contains(position)) {
            holder.nameView.setSelected(true);
        } else if (extraSelectable && payMethods.get(position).getCode() == 48) {
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setSelected(false);
        }

        LogUtil2.printLong("combinePay allEnabled = " + allEnabled);

        // In combine mode the listed codes and any method with a surcharge are disabled whatever
        // allEnabled says; all other rows follow allEnabled.
        if (combinePay) {
            Integer code = payMethods.get(position).getCode();

            LogUtil2.printLong("combinePay code = " + code);

            // 组合支付时禁用这些支付方式
            if (code == 12
                    || code == 16
                    || code == 49
                    || code == 79
                    || code == 78
                    || payMethods.get(position).hasSurcharge()
                    ) {
                holder.nameView.setEnabled(false);
                holder.itemView.setEnabled(false);
            } else {
                holder.nameView.setEnabled(allEnabled);
                holder.itemView.setEnabled(allEnabled);
            }
        } else {
            holder.nameView.setEnabled(allEnabled);
            holder.itemView.setEnabled(allEnabled);
        }
    }

    /**
     * Returns at once if the checker vetoes the tap, so neither the selection nor any listener is
     * touched.
     */
    public void selectPosition(int position) {
        if (!checker.canSelect(position)) {
            return;
        }

        LogUtil2.printLong("combinePay = " + combinePay);
        LogUtil2.printLong("position = " + position);

        if (combinePay) {
            //选择多种支付方式的情况下
            if (selectedPositions.size() == 2) {
                LogUtil2.printLong("222 position = " + position);
                //已经选择了两种支付方式

                if (selectedPositions.contains(position)) {
                    //取消已选择的支付方式
                    int index = selectedPositions.indexOf(position);
                    selectedPositions.remove(index);
                    notifyItemChanged(position);
                } else {
                    LogUtil2.printLong("code = " + payMethods.get(position).getCode());
                    //加入一个新的支付方式
                    Integer removePosition = selectedPositions.get(0);

                    int combinable = findCombinablePosition();
                    if (combinable != -1) {
                        removePosition = combinable;
                    }

                    LogUtil2.logError("jd", "removePosition ::: " + removePosition);
                    // removePosition is an Integer, so this calls remove(Object) and deletes the
                    // matching value, not the entry at that index.
                    selectedPositions.remove(removePosition);
                    if (removePosition != null) {
                        notifyItemChanged(removePosition);
                    }
                    selectedPositions.add(position);
                    notifyItemChanged(position);
                }

            } else {
                // 当前支付方式是合并支付的方式 或者是 还没选择

                if (selectedPositions.size() > 0) {
                    Integer selectedPos = selectedPositions.get(0);
                    SdkCustomerPayMethod selectedPayMethod = payMethods.get(selectedPos);
                    SdkCustomerPayMethod clickPayMethod = payMethods.get(position);
                    // Tapping a method with the same code as the first selection changes nothing
                    // and returns before the checker is told.
                    if (selectedPayMethod.getCode().equals(clickPayMethod.getCode())) {
                        return;
                    }

                    // Two combinable methods replace each other instead of being combined;
                    // otherwise the tap becomes a further selection. Example: [2] with 2
                    // combinable, tapping combinable 5 gives [5], tapping non-combinable 7 gives
                    // [2, 7].
                    if (isCombinable(selectedPayMethod) && isCombinable(clickPayMethod)) {
                        selectedPositions.remove(selectedPos);
                        notifyItemChanged(selectedPos);
                    }
                }
                selectedPositions.add(position);
                notifyItemChanged(position);
            }
        } else {
            //如果选择非合并的支付方式 则删除已选的支付方式
            if (selectedPositions.size() > 0) {
                Integer removePosition = selectedPositions.get(0);
                selectedPositions.remove(0);
                if (removePosition != null) {
                    notifyItemChanged(removePosition);
                }
            }
            selectedPositions.add(position);
            notifyItemChanged(position);

            Integer clickCode = payMethods.get(position).getCode();
            LogUtil2.printLong("clickCode = " + clickCode);

            if (clickCode == 12
                    || clickCode == 16
                    || clickCode == 49
                    ||clickCode==79
                    || clickCode == 78
                    || payMethods.get(position).hasSurcharge()) {
                if (listener != null) {
                    listener.onSurchargeSelected(false);
                }
            } else {
                if (listener != null) {
                    listener.onNormalSelected();
                }
            }
        }

        // Reached for every accepted tap in both modes except the same-code return above.
        checker.onPositionSelected(position);
    }

    public int getItemCount() {
        LogUtil2.printLong("size = " + payMethods.size());
        return payMethods.size();
    }

    public void onViewDetachedFromWindow(PayMethodHolder holder) {
        LogUtil2.printLong("onViewDetachedFromWindow holder = " + holder);
        super.onViewDetachedFromWindow(holder);
    }

    public void onViewAttachedToWindow(PayMethodHolder holder) {
        LogUtil2.printLong("onViewAttachedToWindow holder = " + holder);
        super.onViewAttachedToWindow(holder);
    }

    public class PayMethodHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public PayMethodHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Gives every item a 10 dp right gap except the last, judged by the payMethods size, so the
     * final button has no trailing space.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private List<SdkCustomerPayMethod> payMethods;

        public SpacingDecoration(List<SdkCustomerPayMethod> payMethods) {
            this.payMethods = payMethods;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == payMethods.size() - 1) {
                outRect.right = 0;
            } else {
                outRect.right = ViewUtils.dpToPx(10);
            }
        }
    }
}
