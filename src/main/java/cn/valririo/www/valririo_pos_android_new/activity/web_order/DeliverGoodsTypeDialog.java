/*
 * Shows a modal, single-choice list of cargo types for a delivery and returns the chosen entry's
 * type and type name through the callback inherited from BaseDialogFragment. newInstance puts the
 * list in the fragment arguments, and onCreateDialog reads it back, hands it to TypeAdapter, adds
 * DividerDecoration and wires the buttons. The field selectedPosition is shared: TypeViewHolder
 * writes it on a tap, TypeAdapter reads it to mark the checked row, and the confirm button reads
 * it to choose the result. Closing, abolishing and cancelling the dialog all call
 * callback.onConfirmCancel.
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
import android.support.annotation.NonNull;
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
import cn.valririo.www.vo.DeliverGoodsType;

import java.util.ArrayList;

/**
 * 选择配送物品类型的对话框
 */
public class DeliverGoodsTypeDialog extends BaseDialogFragment {
    /**
     * Read from the arguments in onCreateDialog; the confirm handler indexes into it with
     * selectedPosition, so it must match the list given to the adapter.
     */
    ArrayList<DeliverGoodsType.CargoTypesBean> cargoTypes=null;

    /**
     * The list travels in the fragment arguments under the key dataList; onCreateDialog depends on
     * that key being set.
     */
    public static DeliverGoodsTypeDialog newInstance(ArrayList<DeliverGoodsType.CargoTypesBean> dataList) {
        DeliverGoodsTypeDialog fragment = new DeliverGoodsTypeDialog();
        Bundle args = new Bundle();
        args.putSerializable("dataList", dataList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled, for example with the back key, giving that path
        // the same onConfirmCancel as the close and abolish buttons.
        if (callback != null) {
            callback.onConfirmCancel();
        }
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_deliver_goodstype, null, false);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Moves the window 89 pixels along the y axis from its gravity position.
        lp.y = 89;
        dialog.getWindow().setAttributes(lp);

        Button sureBtn = view.findViewById(R.id.sure_btn);
        Button abolishBtn = view.findViewById(R.id.abolish_btn);
        ImageView closeIb = view.findViewById(R.id.close_ib);

        // Taps outside are ignored, so only the close icon, the abolish button or a cancel such as
        // back can leave without a choice.
        dialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // One-pixel divider, no side insets, drawn under all rows but the last.
        recyclerView.addItemDecoration(new DividerDecoration(1, 0, 0));
        cargoTypes = (ArrayList<DeliverGoodsType.CargoTypesBean>) getArguments().getSerializable("dataList");
        recyclerView.setAdapter(new TypeAdapter(cargoTypes));

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });

        abolishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirmCancel();
                }
            }
        });

        // Nothing happens until a row is chosen or when no callback is set; the dialog stays open.
        // With a choice it dismisses, then sends callback.onResult an Intent whose extra type_id
        // holds the entry's getType() and whose extra type holds its getTypeName().
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (selectedPosition != -1) {
                        dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("type_id",cargoTypes.get(selectedPosition).getType());
                        intent.putExtra("type",cargoTypes.get(selectedPosition).getTypeName() );
                        callback.onResult(intent);
                    }
                }
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from the dialog_width_deliver_reason dimension and height wraps the content;
        // this is applied on each resume, after the dialog window exists.
        getDialog().getWindow().setLayout(getDimen(R.dimen.dialog_width_deliver_reason), ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Adapter position of the checked cargo type, -1 before any tap; written only by the row click
     * listener.
     */
    private int selectedPosition = -1;
    class TypeViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;

        public TypeViewHolder(View itemView, final TypeAdapter adapter) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.rb_reason);

            // Keeps exactly one row checked by redrawing the old and the new row. Example: with
            // row 1 checked, tapping row 3 notifies row 1, sets selectedPosition to 3 and notifies
            // row 3, so row 1 rebinds white and unchecked and row 3 pink and checked. A second tap
            // on row 3 is ignored.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != getAdapterPosition()) {
                        if (selectedPosition != -1) {
                            adapter.notifyItemChanged(selectedPosition);
                        }

                        selectedPosition = getAdapterPosition();
                        adapter.notifyItemChanged(selectedPosition);
                    }
                }
            };

            itemView.setOnClickListener(clickListener);
            // The radio button consumes its own clicks, so it shares the row's listener; without
            // it, tapping the button would mark it checked without changing selectedPosition.
            radioButton.setOnClickListener(clickListener);
        }
    }

    class TypeAdapter extends RecyclerView.Adapter {
        private ArrayList<DeliverGoodsType.CargoTypesBean> cargoTypes;

        public TypeAdapter(ArrayList<DeliverGoodsType.CargoTypesBean> cargoTypes) {
            this.cargoTypes = cargoTypes;
        }

        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deliver_goodstype, parent, false);
            return new TypeViewHolder(itemView, this);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((TypeViewHolder) holder, position);
        }

        /**
         * Shows getTypeName() as the row label and derives both the checked state and the
         * background from selectedPosition on every bind, so recycled rows don't carry over a
         * stale check.
         */
        public void bindItem(TypeViewHolder holder, int p) {
            holder.radioButton.setText(cargoTypes.get(p).getTypeName());
            holder.radioButton.setChecked(p == selectedPosition);

            if (p == selectedPosition) {
                holder.itemView.setBackgroundColor(ViewUtils.getColor(R.color.bg_item_pink));
            } else {
                holder.itemView.setBackgroundColor(ViewUtils.getColor(R.color.white));
            }
        }

        @Override
        public int getItemCount() {
            return cargoTypes.size();
        }
    }


    class DividerDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;
        private int paddingLeft;
        private int paddingRight;
        private Paint mPaint;

        public DividerDecoration(int height, int paddingLeft, int paddingRight) {
            this.dividerHeight = height;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ViewUtils.getColor(R.color.devider_dd));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds dividerHeight pixels of bottom space to every row except the last; onDraw fills
            // that space.
            if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Only attached children get a divider. For a child with bottom 200, bottomMargin 0,
            // translationY 0 and dividerHeight 1, the rectangle covers y 200 to 201, between the
            // child's padding edges narrowed by paddingLeft and paddingRight.
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getPaddingLeft() + paddingLeft;
                final int right = child.getWidth() - child.getPaddingRight()
                        - paddingRight;
                // Including translationY keeps the divider under a row while the row is animating.
                final int top = child.getBottom() + params.bottomMargin
                        + Math.round(ViewCompat.getTranslationY(child));
                final int bottom = top + dividerHeight;

                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
