/*
 * Shows the products queued for label printing, one row per product with its name, spec
 * description and a two-line quantity and print-status text. getView reuses row views and keeps a
 * LabelPrintViewHolder in each row's tag. The holder rebinds the name only when the row shows a
 * different Product object, but it recomputes the tag and the print status on every call. The
 * status comes from scanning the shared GlobalState.printEvents list for the first LabelPrintJob
 * event whose uid equals the product's SdkProduct uid.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class LabelPrintAdapter extends BaseAdapter {

    private Context context;
    private List<Product> products;
    private LayoutInflater inflater;

    public LabelPrintAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (products != null) {
            return products.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LabelPrintViewHolder viewHolder;
        // getCount returns 0 for a null list, so the list never asks for a row in that case and
        // this get is only reached with a non-null list.
        Product product = products.get(position);

        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_search_label_print_product, parent, false);
        } else {
            view = convertView;
        }

        // A freshly inflated view has no tag yet, so it gets a new holder here; a recycled view
        // brings back the holder it was last bound with.
        viewHolder = (LabelPrintViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new LabelPrintViewHolder();
        }
        // Products are compared by reference, so an equal but distinct Product object still
        // triggers a full rebind of views and name.
        if (viewHolder.product == null || viewHolder.product != product) {
            viewHolder.bindViews(view);
            viewHolder.bind(position, product);
            view.setTag(viewHolder);
        }
        // These two run on every call because print events change while the row keeps showing the
        // same product.
        viewHolder.bindTag();
        viewHolder.bindPrintStatus();

        // The value is in pixels.
        view.setMinimumHeight(60);

        return view;
    }


    private class LabelPrintViewHolder {
        Product product;
        TextView remarkTv;
        TextView pluNameTv;
        TextView tagTv;
        TextView printNumTv;

        public void bindViews(View view) {
            pluNameTv = (TextView) view.findViewById(R.id.plu_name_tv);
            remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            tagTv = (TextView) view.findViewById(R.id.tag_tv);
            printNumTv = (TextView) view.findViewById(R.id.print_num_tv);
        }

        /**
         * TextUtils.isEmpty treats null as empty, so a product with no spec description hides the
         * tag; the remark view is hidden in every case.
         */
        private void bindTag() {
            String description = SellingManager.getSpecDescription(product.getSdkProduct());
            if (!TextUtils.isEmpty(description)) {
                tagTv.setText(description);
                tagTv.setVisibility(View.VISIBLE);
            } else {
                tagTv.setVisibility(View.GONE);
            }
            remarkTv.setVisibility(View.GONE);
        }

        /**
         * Starts from the wait message and stops at the first matching event; for example an event
         * with status 3 and qty 2 shows "2", a line break and the finish text in light grey.
         */
        void bindPrintStatus() {
            boolean printFlag = false;
            String statusMsg = context.getString(R.string.job_print_wait);

            for (int i = 0; i < GlobalState.printEvents.size(); i++) {
                PrintEvent e = GlobalState.printEvents.get(i);
                if (e.getClazz() == LabelPrintJob.class && e.getUid() == product.getSdkProduct().getUid()) {
                    printFlag = true;

                    // A status outside 0 to 4 keeps the wait message and leaves the text colour as
                    // it was, which on a recycled row may be another product's colour.
                    switch (e.getStatus()) {
                        case 0:
                            statusMsg = context.getString(R.string.job_print_wait);
                            printNumTv.setTextColor(Color.parseColor("#000000"));
                            break;
                        case 1:
                            statusMsg = context.getString(R.string.job_print_start);
                            printNumTv.setTextColor(Color.parseColor("#0099cc"));
                            break;
                        case 2:
                            statusMsg = context.getString(R.string.job_print_ing);
                            printNumTv.setTextColor(Color.parseColor("#0099cc"));
                            break;
                        case 3:
                            statusMsg = context.getString(R.string.job_print_finish);
                            printNumTv.setTextColor(Color.parseColor("#cccccc"));
                            break;
                        case 4:
                            statusMsg = context.getString(R.string.job_print_error);
                            printNumTv.setTextColor(Color.parseColor("#fb3c43"));
                            break;
                    }

                    printNumTv.setText(e.getQty() + "\n" + statusMsg);
                    break;
                }
            }

            // With no matching event the row shows the product's own quantity with the wait
            // message in black.
            if (!printFlag) {
                printNumTv.setText(product.getQty() + "\n" + statusMsg);
                printNumTv.setTextColor(Color.parseColor("#000000"));
            }


        }

        /**
         * Stores the product for the identity check in getView and sets only the name; position is
         * not used here.
         */
        public void bind(int position, Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();
            pluNameTv.setText(sdkProduct.getName());
        }

    }

}
