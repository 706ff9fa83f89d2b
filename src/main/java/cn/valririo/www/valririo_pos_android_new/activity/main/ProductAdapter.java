/*
 * Feeds a RecyclerView product grid or list. It can add an optional trailing "add" tile that
 * reports its position to an OnItemClickListener. Each product cell looks up its cover image in
 * the local image table, sizes itself from the heights computed at construction or by
 * updateItemHeight, and then fills its price or stock area. Most of that filling depends on the
 * global checkout sell mode: mode 3 shows stock-check marks and stock, and the other modes show a
 * price or price range with a sold-out mark. Taps on a row go to itemClickListener, and taps on
 * the picture area go to pictureClickListener. Both are reported by adapter position.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.SdkCaseProductItemDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.KeyHandler;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Selects the cell layout: 0, 1 and 2 each have their own product layout, and modes 0 and 1
     * share the smaller add-tile layout.
     */
    private int displayMode;
    private List<Product> products;
    private KeyHandler itemClickListener;
    private KeyHandler pictureClickListener;
    private OnItemClickListener addClickListener;
    /**
     * Used only by display mode 2 and set only by updateItemHeight. Until that runs, it stays 0.
     */
    private int itemImageHeight;
    private int itemRowHeight;
    private Activity activity;

    private final int TYPE_PRODUCT = 1;
    private final int TYPE_ADD = 2;

    /**
     * Read once here from the cashier's rights. A change in rights takes effect only in a new
     * adapter.
     */
    private boolean stockCheckEditable = false;

    /**
     * When true, the list is one longer than products, and its last position is the add tile.
     */
    private boolean hasAddItem = false;

    public ProductAdapter(Activity activity, int _displayMode, List<Product> _products,
                          KeyHandler _itemClickListener, KeyHandler _pictureClickListener,
                          OnItemClickListener _addClickListener, boolean hasAddItem) {
        displayMode = _displayMode;
        products = _products;
        itemClickListener = _itemClickListener;
        pictureClickListener = _pictureClickListener;
        addClickListener = _addClickListener;

        stockCheckEditable = GlobalState.checkCashierAuth(1369619075620456481L);

        // Outside mode 2, the row height is the fixed image dimension plus 1px. Mode 2 gets its
        // heights from updateItemHeight instead.
        if (_displayMode != 2) {
            itemRowHeight = ViewUtils.dimensionToPixelSize(activity, R.dimen.productItemImageWidth) + 1;
            LogUtil2.printLong("realHeight = " + itemRowHeight);
        }

        this.hasAddItem = hasAddItem;

        this.activity = activity;
    }

    /**
     * Splits the container into SellFragment.productColumns equal cells with margins on both sides
     * and between cells. The picture takes 3/4 of the cell width. For example, with a 1000px
     * container, 4 columns and a 10px margin: rowMargin is 50, width is 950 / 4 = 237, and
     * itemImageHeight is (int) 177.75 = 177.
     */
    public void updateItemHeight(int containerWidth) {
        final int roundMargin = ViewUtils.dimensionToPixelSize(activity, R.dimen.sell_product_margin);
        final int rowMargin = roundMargin * (SellFragment.productColumns + 1);
        int width = (containerWidth - rowMargin) / SellFragment.productColumns;
        itemImageHeight = (int) (width * 0.75);
        itemRowHeight = itemImageHeight + ViewUtils.dimensionToPixelSize(activity, R.dimen.productItemImageWidth) + 1;
        LogUtil2.printLong("realHeight = " + itemRowHeight);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasAddItem) {
            // Only the final position is the add tile; for example, with 3 products, position 3 is
            // TYPE_ADD.
            return position == getItemCount() - 1 ? TYPE_ADD : TYPE_PRODUCT;
        } else {
            return TYPE_PRODUCT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        final Context ctx = parent.getContext();

        if (viewType == TYPE_PRODUCT) {
            // Only display modes 0, 1 and 2 have a product layout.
            if (displayMode == 0) {
                itemView = LayoutInflater.from(ctx).inflate(R.layout.adapter_main_product_no_picture, parent, false);
            } else if (displayMode == 1) {
                itemView = LayoutInflater.from(ctx).inflate(R.layout.adapter_main_product_mini_picture, parent, false);
            } else if (displayMode == 2) {
                itemView = LayoutInflater.from(ctx).inflate(R.layout.adapter_main_product_big_picture, parent, false);
            } else {
                itemView = null;
            }

            return new ProductViewHolder(itemView);
        } else {
            if (displayMode == 0 || displayMode == 1) {
                itemView = LayoutInflater.from(ctx).inflate(R.layout.item_add_product, parent, false);
            } else {
                itemView = LayoutInflater.from(ctx).inflate(R.layout.item_add_product_big, parent, false);
            }

            return new AddItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_ADD) {
            // In big-picture mode, the add tile is stretched to the height of a product cell so
            // the grid stays even.
            if (displayMode == 2) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.height = ViewUtils.dimensionToPixelSize(activity, R.dimen.productItemImageWidth) + itemImageHeight;
                holder.itemView.setLayoutParams(lp);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addClickListener != null) {
                        // The position captured at bind time is passed on, and the listener's
                        // boolean result is ignored.
                        addClickListener.onItemClick(position);
                    }
                }
            });
        } else {
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            final Product product = products.get(position);
            final SdkProduct sdkProduct = product.getSdkProduct();
            productViewHolder.nameTv.setText(SellingManager.getProductName(sdkProduct, true));

            if (displayMode != 0) {
                SdkProductImage cover = null;
                // Cover rows are matched by barcode with isCover "1". Each row with a non-empty
                // path replaces the previous one, so the last such row becomes the cover, and its
                // path is rewritten by ImageFileUtils.convertImagePath.
                List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
                if (sdkProductImages.size() > 0) {
                    for (SdkProductImage sdkProductImage : sdkProductImages) {
                        if (sdkProductImage.getPath() != null && !sdkProductImage.getPath().equals("")) {
                            String imagePath = ImageFileUtils.convertImagePath(sdkProductImage.getPath());
                            sdkProductImage.setPath(imagePath);
                            cover = sdkProductImage;
                        }
                    }
                }
                if ((cover != null) && cover.getPath() != null) {
                    // The final URL is the store image base URL followed by the converted cover
                    // path.
                    String imgUrl = ApiUrlConfig.getStoreImageUrl() + cover.getPath();
                    LogUtil2.printLong("imgUrl = " + imgUrl);
                    productViewHolder.pictureIv.setImageUrl(imgUrl, PosApplication.getImageLoader());
                } else {
                    // A null URL clears any image left from a recycled holder, so the holder's
                    // default image shows instead.
                    productViewHolder.pictureIv.setImageUrl(null, PosApplication.getImageLoader());
                }
            }

            // Mode 2 fixes only the picture area's height and lets the text below size itself. The
            // other modes fix the whole row's height.
            if (displayMode == 2) {
                ViewGroup.LayoutParams lp = productViewHolder.pictureRl.getLayoutParams();
                lp.height = itemImageHeight;
                productViewHolder.pictureRl.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = productViewHolder.itemView.getLayoutParams();
                lp.height = itemRowHeight;
                productViewHolder.itemView.setLayoutParams(lp);
            }

            productViewHolder.pictureRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Combined case products in stock-check mode for industry 1 ignore picture
                    // taps. The same query below also disables their whole row.
                    ArrayList<SdkCaseProductItem> caseItemList = SdkCaseProductItemDao.getInstance().queryItems("caseProductUid =?", new String[]{sdkProduct.getUid() + ""});
                    if (AppSettings.industryIndex == 1 && GlobalState.checkoutContext.sellMode == 3 && GlobalState.checkoutContext.isCategoryCombined && caseItemList.size() > 0) {
                        return;
                    }

                    pictureClickListener.handleKey(position);
                }
            });

            // The picture is tappable only in sell modes 1, 2 and 6, or in mode 3 with
            // stockCheckEditable. It is never tappable in self checkout without face pay.
            if (AppSettings.enableSelfCheckout && !AppSettings.enableFacePay) {
                productViewHolder.pictureRl.setClickable(false);
            } else {
                if (GlobalState.checkoutContext.sellMode == 1
                        || GlobalState.checkoutContext.sellMode == 6
                        || GlobalState.checkoutContext.sellMode == 2) {
                    productViewHolder.pictureRl.setClickable(true);
                } else if (GlobalState.checkoutContext.sellMode == 3) {
                    if (stockCheckEditable) {
                        productViewHolder.pictureRl.setClickable(true);
                    } else {
                        productViewHolder.pictureRl.setClickable(false);
                    }
                } else {
                    productViewHolder.pictureRl.setClickable(false);
                }

            }

            LogUtil2.printLong("onBindViewHolder position = " + position);

            // sell mode 3 is stock checking: show check state and stock instead of price
            if (GlobalState.checkoutContext.sellMode == 3) {
                // The match depends on Product.equals. A product not yet in funProducts has no
                // check mark.
                int index = GlobalState.checkoutContext.funProducts.indexOf(product);
                LogUtil2.printLong("ProductAdapter index = " + index);
                if (index > -1) {
                    Product p = GlobalState.checkoutContext.funProducts.get(index);
                    // With edit rights, the mark compares the counted quantity with the recorded
                    // stock. Without them, only an edit mark shows, and the stock figure stays
                    // hidden.
                    if (stockCheckEditable) {
                        // compareTo ignores scale, so 2 and 2.00 count as a match.
                        if (p.getQty().compareTo(p.getSdkProduct().getStock()) == 0) {
                            productViewHolder.stockCheckIv.setImageResource(R.drawable.stock_check_ok);
                        } else {
                            productViewHolder.stockCheckIv.setImageResource(R.drawable.stock_check_error);
                        }
                    } else {
                        productViewHolder.stockCheckIv.setImageResource(R.drawable.stock_check_edit);
                    }

                    productViewHolder.stockCheckIv.setVisibility(View.VISIBLE);
                } else {
                    productViewHolder.stockCheckIv.setVisibility(View.GONE);
                }
                productViewHolder.soldOutIv.setVisibility(View.GONE);

                if (stockCheckEditable) {
                    productViewHolder.priceTv.setText(NumberUtil.formatNumber(sdkProduct.getStock()));
                } else {
                    productViewHolder.priceTv.setText("");
                }
            } else {
                productViewHolder.stockCheckIv.setVisibility(View.GONE);
                // The sold-out mark appears when hasStock reports that the product cannot supply
                // its minimum sell quantity.
                if (GlobalState.checkoutContext.hasStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                    productViewHolder.soldOutIv.setVisibility(View.GONE);
                } else {
                    productViewHolder.soldOutIv.setVisibility(View.VISIBLE);
                }

                BigDecimal miniPrice = product.getShowMinPrice();
                BigDecimal maxPrice = product.getShowMaxPrice();
                String baseUnitName = product.getBaseUnitName();
                LogUtil2.printLong("miniPrice = " + miniPrice + ", maxPrice = " + maxPrice);

                // Unequal bounds show a range such as "1~3/kg" with currency symbols. Because
                // compareTo ignores scale, 1.0 and 1.00 show as a single price.
                if (miniPrice.compareTo(maxPrice) != 0) {
                    String miniPriceTxt = NumberUtil.formatNumber(miniPrice);
                    String maxPriceTxt = NumberUtil.formatNumber(maxPrice);
                    productViewHolder.priceTv.setText(Constants.currencySymbol + miniPriceTxt
                            + "~"
                            + Constants.currencySymbol + maxPriceTxt
                            + (StringUtils.isBlank(baseUnitName) ? "" : ("/" + baseUnitName)));
                } else {
                    String miniPriceTxt = NumberUtil.formatNumber(miniPrice);
                    productViewHolder.priceTv.setText(Constants.currencySymbol + miniPriceTxt
                            + (StringUtils.isBlank(baseUnitName) ? "" : ("/" + baseUnitName)));
                }
            }

            LogUtil2.printLong("sdkProduct = " + sdkProduct.getName() + ", stock = " + sdkProduct.getStock());
            // This repeats the picture-click lookup at bind time. Matching rows are disabled and
            // tinted with the checked-cover colour, so row taps have no effect there, and every
            // other row gets its normal background back.
            ArrayList<SdkCaseProductItem> caseItemList = SdkCaseProductItemDao.getInstance().queryItems("caseProductUid =?", new String[]{sdkProduct.getUid() + ""});
            if (AppSettings.industryIndex == 1 && GlobalState.checkoutContext.sellMode == 3 && GlobalState.checkoutContext.isCategoryCombined && caseItemList.size() > 0) {
                holder.itemView.setEnabled(false);
                productViewHolder.detailLl.setBackgroundColor(PosApplication.getInstance().getResources().getColor(R.color.btn_checked_cover));
            } else {
                holder.itemView.setEnabled(true);
                productViewHolder.detailLl.setBackground(PosApplication.getInstance().getResources().getDrawable(R.drawable.main_product_bg));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the holder was bound, not one read at tap
                    // time.
                    itemClickListener.handleKey(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // For example, 3 products with hasAddItem give 4 positions.
        return hasAddItem ? products.size() + 1 : products.size();
    }

    /**
     * Callback for the add tile. Its boolean result is not used by this adapter.
     */
    interface OnItemClickListener {
        boolean onItemClick(int position);
    }

    /**
     * Holds the cell's views. Some of them, such as the picture and stock marks, are only used in
     * certain display modes.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView pictureIv;
        ImageView detailIv;
        TextView nameTv;
        TextView priceTv;
        ImageView stockCheckIv;
        ImageView soldOutIv;
        RelativeLayout pictureRl;
        LinearLayout detailLl;

        public ProductViewHolder(View itemView) {
            super(itemView);
            pictureIv = itemView.findViewById(R.id.picture_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            // The price text is looked up under the id price_et.
            priceTv = itemView.findViewById(R.id.price_et);
            detailIv = itemView.findViewById(R.id.detail_iv);
            stockCheckIv = itemView.findViewById(R.id.stock_check_iv);
            soldOutIv = itemView.findViewById(R.id.sold_out_iv);
            pictureRl = itemView.findViewById(R.id.picture_rl);
            detailLl = itemView.findViewById(R.id.detail_ll);

            // Mode 1 uses the small placeholder and mode 2 the large one, for both loading and
            // error. Mode 0 sets no placeholder.
            if (displayMode == 1) {
                pictureIv.setDefaultImageResId(ViewUtils.getProductBgRes(false));
                pictureIv.setErrorImageResId(ViewUtils.getProductBgRes(false));
            } else if (displayMode == 2) {
                pictureIv.setDefaultImageResId(ViewUtils.getProductBgRes(true));
                pictureIv.setErrorImageResId(ViewUtils.getProductBgRes(true));
            }
        }
    }

    /**
     * Carries no views, because the add tile's only behaviour is the click listener set in
     * onBindViewHolder.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        public AddItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
