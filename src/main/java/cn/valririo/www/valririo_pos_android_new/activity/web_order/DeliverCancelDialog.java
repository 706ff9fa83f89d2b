/*
 * Shows a dialog listing delivery-order cancel reasons and reports either the chosen reason or a
 * dismissal through the inherited callback. newInstance puts the list in the fragment arguments,
 * and onCreateDialog reads it back into reasons and hands it to ReasonAdapter. The field
 * selectedIndex is shared by the row click listeners, the adapter's binding and the confirm
 * button: rows write it, binding paints from it, and confirm reads it. The close icon, the abolish
 * button and a system cancel all call onConfirmCancel, while confirm calls onResult only once a
 * row is selected.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.DeliverOrderCancelReason;

import java.util.ArrayList;

/**
 * 外送订单取消原因弹框
 */
public class DeliverCancelDialog extends BaseDialogFragment {
    /**
     * Filled in onCreateDialog from the "dataList" argument; the adapter holds the same list, so
     * the index the confirm button reads matches the row that was bound.
     */
    ArrayList<DeliverOrderCancelReason> reasons = null;

    /**
     * Passes the list through the fragment arguments under "dataList", the same key onCreateDialog
     * reads, so the list is available again when the dialog is rebuilt from its arguments.
     */
    public static DeliverCancelDialog newInstance(ArrayList<DeliverOrderCancelReason> dataList) {
        DeliverCancelDialog fragment = new DeliverCancelDialog();
        Bundle args = new Bundle();
        args.putSerializable("dataList", dataList);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reached on a system cancel such as the back key; touches outside are turned off below, so
     * they never land here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onConfirmCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_deliver_cancel, null, false);
        dialog.setContentView(view);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.y = 89;

        dialog.getWindow().setAttributes(wl);



        Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
        Button abolishBtn = (Button) view.findViewById(R.id.abolish_btn);
        ImageView closeIb = (ImageView) view.findViewById(R.id.close_ib);
        // Outside touches do nothing, so only the close icon, the abolish button or a system
        // cancel can leave without a reason.
        dialog.setCanceledOnTouchOutside(false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new DividerDecoration(1, 0, 0));

        reasons = (ArrayList<DeliverOrderCancelReason>) this.getArguments().getSerializable("dataList");
        ReasonAdapter adapter = new ReasonAdapter(reasons);
        rv.setAdapter(adapter);

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling dismiss() does not trigger onCancel, so the close icon and the abolish
                // button must invoke the callback themselves.
                DeliverCancelDialog.this.dismiss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });

        abolishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliverCancelDialog.this.dismiss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }

            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no row picked (selectedIndex still -1) or with no callback is ignored
                // and the dialog stays open; for example, with the third row picked, index 2
                // supplies both extras.
                if (callback != null && selectedIndex != -1) {
                    DeliverCancelDialog.this.dismiss();
                    Intent data = new Intent();
                    data.putExtra("reason_id", reasons.get(selectedIndex).getId());
                    data.putExtra("reason", reasons.get(selectedIndex).getReason());
                    callback.onResult(data);
                }
            }
        });

        return dialog;
    }

    /**
     * Runs on every resume: it fixes the window width to the dimension resource and lets the
     * height follow the content.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(getDimen(R.dimen.dialog_width_deliver_reason), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Position of the picked row in reasons, or -1 while none is picked; a row cannot be unpicked,
     * only replaced.
     */
    private int selectedIndex = -1;

    class ReasonViewHolder extends RecyclerView.ViewHolder {

        public RadioButton reasonRadio;

        public ReasonViewHolder(final View itemView, final ReasonAdapter adapter) {
            super(itemView);

            reasonRadio = (RadioButton) itemView.findViewById(R.id.rb_reason);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already picked does nothing. Otherwise both the old
                    // and the new position are rebound: with row 1 picked and row 3 tapped, rows 1
                    // and 3 refresh, row 1 turning white and unchecked and row 3 pink and checked.
                    if (selectedIndex != getAdapterPosition()) {
                        if (selectedIndex != -1) {
                            adapter.notifyItemChanged(selectedIndex);
                        }
                        selectedIndex = getAdapterPosition();
                        adapter.notifyItemChanged(selectedIndex);
                    }
                }
            };

            itemView.setOnClickListener(listener);
            // The same listener sits on the row and on the radio, so either tap moves the
            // selection through selectedIndex rather than letting the radio keep its own checked
            // state.
            reasonRadio.setOnClickListener(listener);
        }
    }

    class ReasonAdapter extends RecyclerView.Adapter<ReasonViewHolder> {
        private ArrayList<DeliverOrderCancelReason> reasons;


        public ReasonAdapter(ArrayList<DeliverOrderCancelReason> reasons) {
            this.reasons = reasons;
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deliver_cancel, parent, false);
            return new ReasonViewHolder(view, this);
        }


        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            holder.reasonRadio.setText(reasons.get(position).getReason());
            // Rows are recycled, so the check state and the background are set on every bind from
            // selectedIndex, not left from a previous row.
            holder.reasonRadio.setChecked(position == selectedIndex);
            if (position == selectedIndex) {
                holder.itemView.setBackgroundColor(ViewUtils.getColor(R.color.bg_item_pink));
            } else {
                holder.itemView.setBackgroundColor(ViewUtils.getColor(R.color.white));
            }
        }


        @Override
        public int getItemCount() {
            return reasons.size();
        }
    }

    /**
     * Leaves a gap of dividerHeight below every row except the last and paints that gap in the
     * divider color.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {
        private Paint mPaint;
        private int dividerHeight;
        private int paddingLeft;
        private int paddingRight;

        public DividerDecoration(int dividerHeight, int paddingLeft, int paddingRight) {
            this.dividerHeight = dividerHeight;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ViewUtils.getColor(R.color.devider_dd));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The last adapter position gets no bottom offset, so no divider follows the final
            // row.
            if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1)
                outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                    continue;
                }
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                int left = child.getPaddingLeft() + paddingLeft;
                int right = child.getWidth() - child.getPaddingRight() - paddingRight;

                // The divider starts at the child's bottom plus its bottom margin and current Y
                // translation, so it follows rows while they animate. With dividerHeight 1 and a
                // child bottom of 120, the rectangle spans 120 to 121.
                int top = child.getBottom() + layoutParams.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
                int bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

}
