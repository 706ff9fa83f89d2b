/*
 * Shows one product line of a web order in a RecyclerView: ButterKnife binds five text fields when
 * the holder is built, and bindItem fills them from the child's ProductOrderItem. It sizes the row
 * by whether attribute or remark text exists and adds a local spec description to names of
 * non-takeout products.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.Constants;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.SdkProduct;

public class OrderDetailProductViewHolder extends BaseViewHolder {
    @Bind(R.id.product_name_tv)
    TextView productNameTv;

    @Bind(R.id.product_qty_tv)
    TextView productQtyTv;

    @Bind(R.id.product_price_tv)
    TextView productPriceTv;

    @Bind(R.id.product_total_tv)
    TextView productTotalTv;

    @Bind(R.id.product_comment_tv)
    TextView productCommentTv;

    private View itemView;

    public OrderDetailProductViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Header and footer children carry no item, so the method returns and the views keep whatever
     * the previous binding showed.
     */
    public void bindItem(OrderChildItem item) {
        ProductOrderItem orderItem = item.getItem();
        if (orderItem == null) {
            return;
        }
        String attributesAndRemark = WebOrderHelper.joinAttributeNames(orderItem.getAttributes(), orderItem.getComment());
        // Height is set on the existing layout params, which must be RecyclerView.LayoutParams;
        // rows with attribute or remark text use the height60 dimension, others height40, with the
        // comment view hidden.
        if (!TextUtils.isEmpty(attributesAndRemark)) {
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).height = itemView.getResources()
                    .getDimensionPixelSize(R.dimen.takeout_orders_item_product_height60);
            productCommentTv.setText(attributesAndRemark);
            productCommentTv.setVisibility(View.VISIBLE);
        } else {
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).height = itemView.getResources()
                    .getDimensionPixelSize(R.dimen.takeout_orders_item_product_height40);
            productCommentTv.setVisibility(View.GONE);
        }
        String productName = orderItem.getProductName();
        // Only non-takeout sources look the product up in ProductDao by uid: name Latte with
        // description Large shows Latte(Large), and an unknown uid or empty description leaves the
        // name as is.
        if (!OrderProcessHelper.isTakeoutSource(item.getOrderSource())) {
            SdkProduct sprorduct = ProductDao.getInstance().getProductByUid(orderItem.getProductUid());
            if (sprorduct != null) {
                String desc = SellingManager.getSpecDescription(sprorduct);
                if (!TextUtils.isEmpty(desc)) {
                    productName += "(" + desc + ")";
                }
            }

        }
        String num = NumberUtil.format(orderItem.getProductQuantity());
        // The e-shop price is shown when non-null, otherwise the sell price; both amounts get
        // Constants.currencySymbol in front, the quantity does not.
        String eShopPrice = orderItem.getProductEShopSellPrice() != null ? NumberUtil.format(orderItem.getProductEShopSellPrice()) : NumberUtil.format(orderItem.getProductSellPrice());
        String sum = NumberUtil.format(orderItem.getProductTotalAmount());
        productNameTv.setText(productName);
        productQtyTv.setText(num);
        productPriceTv.setText(Constants.currencySymbol + eShopPrice);
        productTotalTv.setText(Constants.currencySymbol + sum);
    }

}
