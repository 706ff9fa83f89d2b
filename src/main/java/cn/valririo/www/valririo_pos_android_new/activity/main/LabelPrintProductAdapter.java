/*
 * Lists products queued for label printing, one row each, showing a two-digit number, the name, a
 * spec tag, and a quantity with print status. getView reuses row views and their holders. It
 * rebinds the product only when the row now shows a different one, and it refreshes the number and
 * status on every call. Status comes from the shared GlobalState.printEvents list and is matched
 * to a row by job class LabelPrintJob and product uid, so redrawing the list is what picks up new
 * print progress.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkProduct;

import java.text.DecimalFormat;
import java.util.List;

public class LabelPrintProductAdapter extends BaseAdapter {
    private Context context;
    /**
     * The pattern "00." pads to two digits and always shows the separator, so position 0 prints as
     * "01." and position 11 as "12.".
     */
    private DecimalFormat numberFormat = new DecimalFormat("00.");
    private List<Product> products;
    private LayoutInflater inflater;

    public LabelPrintProductAdapter(Context context, List<Product> products) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        if (products == null) {
            return 0;
        }

        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its product if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_label_print_product, parent, false);
        }

        // The holder is stored in the view's tag, so a recycled view keeps its holder and skips
        // the view lookups.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        Product product = products.get(position);

        // This is a reference comparison: a row that already shows this same object skips the name
        // and tag work.
        if (viewHolder.product == null || viewHolder.product != product) {
            viewHolder.bindProduct(product, position);
        }
        // The number is set on every call because the product check above can skip bindProduct
        // even when the row has moved to a new position.
        viewHolder.noTv.setText("" + numberFormat.format(position + 1));

        viewHolder.bindState();

        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.no_tv)
        TextView noTv;
        @Bind(R.id.plu_name_tv)
        TextView pluNameTv;
        @Bind(R.id.tag_tv)
        TextView tagTv;
        @Bind(R.id.remark_tv)
        TextView remarkTv;
        @Bind(R.id.sale_ll)
        LinearLayout saleLl;
        @Bind(R.id.amount_state_tv)
        TextView amountStateTv;
        @Bind(R.id.detail_rl)
        LinearLayout detailRl;
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;

        Product product = null;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        void bindProduct(Product product, int no) {
            this.product = product;
            SdkProduct sdkProduct = this.product.getSdkProduct();
            pluNameTv.setText(sdkProduct.getName());
            noTv.setText("" + numberFormat.format(no + 1));

            bindTag();
        }

        private void bindTag() {
            // When the spec text is empty or null, the tag is set to GONE, which removes its space
            // from the row.
            String tagStr = SellingManager.getSpecDescription(product.getSdkProduct());
            if (!TextUtils.isEmpty(tagStr)) {
                tagTv.setText(tagStr);
                tagTv.setVisibility(View.VISIBLE);
            } else {
                tagTv.setVisibility(View.GONE);
            }
        }

        /**
         * Only the first matching event counts. Its status 0 to 4 picks the label and the colour,
         * and the text shows the event's qty above the label; for example, qty 3 with status 2
         * reads "3" and then the in-progress label. A status outside 0 to 4 keeps the waiting
         * label and leaves whatever colour the row last had.
         */
        void bindState() {
            boolean eventOn = false;
            String stateStr = context.getString(R.string.job_print_wait);
            for (int i = 0; i < GlobalState.printEvents.size(); i++) {
                PrintEvent event = GlobalState.printEvents.get(i);
                if (event.getClazz() == LabelPrintJob.class && event.getUid() == product.getSdkProduct().getUid()) {
                    switch (event.getStatus()) {
                        case 0:
                            stateStr = context.getString(R.string.job_print_wait);
                            amountStateTv.setTextColor(Color.parseColor("#000000"));
                            break;
                        case 1:
                            stateStr = context.getString(R.string.job_print_start);
                            amountStateTv.setTextColor(Color.parseColor("#0099cc"));
                            break;
                        case 2:
                            stateStr = context.getString(R.string.job_print_ing);
                            amountStateTv.setTextColor(Color.parseColor("#0099cc"));
                            break;
                        case 3:
                            stateStr = context.getString(R.string.job_print_finish);
                            amountStateTv.setTextColor(Color.parseColor("#cccccc"));
                            break;
                        case 4:
                            stateStr = context.getString(R.string.job_print_error);
                            amountStateTv.setTextColor(Color.parseColor("#fb3c43"));
                            break;
                    }

                    amountStateTv.setText("" + event.getQty() + "\n" + stateStr);
                    eventOn = true;
                    break;
                }
            }

            // With no matching event, the row shows the product's own quantity with the waiting
            // label in black.
            if (!eventOn) {
                amountStateTv.setText(product.getQty() + "\n" + stateStr);
                amountStateTv.setTextColor(Color.parseColor("#000000"));
            }
        }
    }
}
