/*
 * Fills the five TextView fields of OrderDetailProductViewHolder from the row view by resource id
 * when ButterKnife.bind runs in the holder's constructor. findRequiredView fails, naming the
 * quoted field, when an id is missing from the layout, and castView checks the view's type. unbind
 * clears the same five fields so the holder stops referencing the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * A binder for {@link OrderDetailProductViewHolder}
 *
 */
public class OrderDetailProductViewHolder$$ViewBinder<T extends OrderDetailProductViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        // source is the object passed to ButterKnife.bind, here the row view; the Finder decides
        // how ids are looked up in it.
        target.productNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.product_name_tv,
                "field 'productNameTv'"), R.id.product_name_tv, "field 'productNameTv'");
        target.productQtyTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.product_qty_tv,
                "field 'productQtyTv'"), R.id.product_qty_tv, "field 'productQtyTv'");
        target.productPriceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.product_price_tv,
                "field 'productPriceTv'"), R.id.product_price_tv, "field 'productPriceTv'");
        target.productTotalTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.product_total_tv,
                "field 'productTotalTv'"), R.id.product_total_tv, "field 'productTotalTv'");
        target.productCommentTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.product_comment_tv,
                "field 'productCommentTv'"), R.id.product_comment_tv, "field 'productCommentTv'");
    }

    @Override
    public void unbind(T target) {
        target.productNameTv = null;
        target.productQtyTv = null;
        target.productPriceTv = null;
        target.productTotalTv = null;
        target.productCommentTv = null;
    }
}
