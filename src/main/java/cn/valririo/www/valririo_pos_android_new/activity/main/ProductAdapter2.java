/*
 * Adapts a product cursor to a RecyclerView grid, optionally followed by one extra add tile that
 * has no cursor row. displayMode picks one of three layouts (0, 1, 2) for both tile kinds, and
 * modes 1 and 2 load a cover image through Volley's NetworkImageView. For each product row,
 * binding reads the product model, sets tile heights, and fills price, sold-out or stock-check
 * indicators according to the global sell mode. Taps are forwarded to ProductActionCallback. In
 * mode 2 the heights start at zero and come only from updateItemHeight, which must be called with
 * the grid width before tiles are sized properly.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.SdkCaseProductItemDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.CursorRecyclerAdapter;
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

public class ProductAdapter2 extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * View type for cursor-backed product tiles.
     */
    private final int TYPE_PRODUCT = 1;

    /**
     * View type for the trailing add tile.
     */
    private final int TYPE_ADD = 2;

    /**
     * Result of the cashier permission check in the constructor, fixed for the adapter's life; in
     * sell mode 3 it switches tiles between stock-check and edit display.
     */
    private boolean stockCheckMode = false;

    /**
     * 0, 1 or 2; chooses the layouts, whether a picture is loaded, and which view gets the
     * computed height.
     */
    private int displayMode;

    private Context context;

    private ProductActionCallback callback;

    /**
     * Height of the picture area in mode 2, set only by updateItemHeight.
     */
    private int pictureHeight;

    /**
     * Whole-tile height for modes 0 and 1, and the add-tile height in mode 2.
     */
    private int itemHeight;
    /**
     * 最后一项是否显示添加模块
     */
    private boolean hasAddItem = false;

    private ProductDao productDb = ProductDao.getInstance();
    private ProductImageDao productImageDao = ProductImageDao.getInstance();

    /**
     * context must be an Activity because dimensions are read through a cast. For modes other than
     * 2, the tile height is fixed at the productItemImageWidth dimension plus one pixel.
     */
    public ProductAdapter2(Context context, Cursor cursor, int displayMode, ProductActionCallback callback, boolean hasAddItem) {
        super(context, cursor);
        this.context = context;
        this.displayMode = displayMode;
        this.callback = callback;
        stockCheckMode = GlobalState.checkCashierAuth(1369619075620456481L);
        if (displayMode != 2) {
            itemHeight = ViewUtils.dimensionToPixelSize(((Activity) context), R.dimen.productItemImageWidth) + 1;
            LogUtil2.printLong("realHeight = " + itemHeight);
        }
        this.hasAddItem = hasAddItem;
    }

    /**
     * Subtracts productColumns + 1 margins from the width, splits the rest into columns and takes
     * 75% as the picture height. Example: width 1050, margin 10, 4 columns gives (1050 - 50) / 4 =
     * 250, times 0.75 = 187.5, cast to 187; with a 60-pixel productItemImageWidth the tile height
     * becomes 187 + 60 + 1 = 248.
     */
    public void updateItemHeight(int totalWidth) {
        pictureHeight = (int) (((totalWidth - ViewUtils.dimensionToPixelSize(((Activity) context), R.dimen.sell_product_margin) * (SellFragment.productColumns + 1)) / SellFragment.productColumns) * 0.75);
        itemHeight = pictureHeight + ViewUtils.dimensionToPixelSize(((Activity) context), R.dimen.productItemImageWidth) + 1;
        LogUtil2.printLong("realHeight = " + itemHeight);
    }

    @Override
    public int getItemViewType(int position) {
        // With the add tile, the last position is the add tile; it exists because getItemCount
        // adds one past the cursor rows.
        if (hasAddItem) {
            if (position == getItemCount() - 1) {
                return TYPE_ADD;
            } else {
                return TYPE_PRODUCT;
            }
        } else {
            return TYPE_PRODUCT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Modes 0, 1 and 2 pick the no-picture, mini-picture or big-picture product layout; the
        // add tile has only a normal and a big variant.
        if (viewType == TYPE_PRODUCT) {
            View view = null;
            if (displayMode == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_no_picture, parent, false);
            } else if (displayMode == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_mini_picture, parent, false);
            } else if (displayMode == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_big_picture, parent, false);
            }
            return new ProductViewHolder(view);
        } else {
            View view = null;
            if (displayMode == 0 || displayMode == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_add_product, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_add_product_big, parent, false);
            }
            return new AddItemViewHolder(view);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // In mode 2 the add tile takes the computed tile height so it lines up with product tiles;
        // in other modes it keeps its inflated height.
        if (holder.getItemViewType() == TYPE_ADD) {
            if (displayMode == 2) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = itemHeight;
                holder.itemView.setLayoutParams(layoutParams);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onAddItemClick();
                }
            });
        } else {
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            // Builds the full product model from the current cursor row.
            final Product product = productDb.readProductModel(cursor);
            final SdkProduct sdkProduct = product.getSdkProduct();
            productViewHolder.nameTv.setText(SellingManager.getProductName(sdkProduct, true));
            if (displayMode != 0) {

                // 取商品封面图
                List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
                // Among the cover rows for this barcode, the loop keeps the last one with a
                // non-empty path and rewrites its path through ImageFileUtils.formatPath; if none
                // qualifies, it stays null.
                SdkProductImage sdkProductImage = null;
                if (sdkProductImages.size() > 0) {
                    for (SdkProductImage tmpImage : sdkProductImages) {
                        if (tmpImage.getPath() != null && !tmpImage.getPath().equals("")) {
                            sdkProductImage = tmpImage;
                            sdkProductImage.setPath(ImageFileUtils.formatPath(sdkProductImage.getPath()));

                        }
                    }
                }

                // The URL is the store image base joined with the formatted path. A null URL makes
                // NetworkImageView show its default image, so a recycled tile does not keep the
                // previous product's picture.
                if (sdkProductImage != null && sdkProductImage.getPath() != null) {
                    String imgUrl = ApiUrlConfig.getStoreImageUrl() + sdkProductImage.getPath();
                    LogUtil2.printLong("imgUrl = " + imgUrl);
                    productViewHolder.pictureIv.setImageUrl(imgUrl, PosApplication.getImageLoader());
                } else {
                    productViewHolder.pictureIv.setImageUrl(null, PosApplication.getImageLoader());
                }
            }

            // Mode 2 sizes only the picture area; other modes fix the whole tile height.
            if (displayMode == 2) {
                ViewGroup.LayoutParams layoutParams = productViewHolder.pictureRl.getLayoutParams();
                layoutParams.height = pictureHeight;
                productViewHolder.pictureRl.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = productViewHolder.itemView.getLayoutParams();
                layoutParams.height = itemHeight;
                productViewHolder.itemView.setLayoutParams(layoutParams);
            }
            // Case items are queried at tap time. Taps are swallowed for combined case products
            // under the same condition that greys the tile below; otherwise the product uid goes
            // to the callback.
            productViewHolder.pictureRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<SdkCaseProductItem> caseProductItems = SdkCaseProductItemDao.getInstance().queryItems(
                            "caseProductUid =?",
                            new String[]{sdkProduct.getUid() + ""});

                    if (AppSettings.industryIndex == 1
                            && GlobalState.checkoutContext.sellMode == 3
                            && GlobalState.checkoutContext.isCategoryCombined
                            && caseProductItems.size() > 0) {

                    } else {
                        callback.onProductPictureClick(sdkProduct.getUid());
                    }
                }
            });
            // Must run after setOnClickListener, which itself makes the view clickable. Picture
            // taps are off when managerCommFunction is 4 without face pay, on for sell modes 1, 6
            // and 2, on in mode 3 only with stockCheckMode, and off otherwise.
            if (AppSettings.managerCommFunction == 4 && !AppSettings.enableFacePay) {
                productViewHolder.pictureRl.setClickable(false);
            } else if (GlobalState.checkoutContext.sellMode == 1
                    || GlobalState.checkoutContext.sellMode == 6
                    || GlobalState.checkoutContext.sellMode == 2) {
                productViewHolder.pictureRl.setClickable(true);
            } else if (GlobalState.checkoutContext.sellMode == 3) {
                if (stockCheckMode) {
                    productViewHolder.pictureRl.setClickable(true);
                } else {
                    productViewHolder.pictureRl.setClickable(false);
                }
            } else {
                productViewHolder.pictureRl.setClickable(false);
            }

            // Sell mode 3 shows stock-check status instead of price; indexOf relies on Product
            // equality to find this product in funProducts.
            if (GlobalState.checkoutContext.sellMode == 3) {
                int index = GlobalState.checkoutContext.funProducts.indexOf(product);
                LogUtil2.printLong("ProductAdapter index = " + index);
                if (index > -1) {
                    Product product2 = GlobalState.checkoutContext.funProducts.get(index);
                    if (stockCheckMode) {
                        // compareTo ignores scale, so a counted 2.0 against stock 2.00 shows the
                        // ok icon.
                        if (product2.getQty().compareTo(product2.getSdkProduct().getStock()) == 0) {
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
                // In mode 3 sold-out is never shown, and the price text shows current stock only
                // with stockCheckMode; otherwise it is blank.
                productViewHolder.soldOutIv.setVisibility(View.GONE);
                if (stockCheckMode) {
                    productViewHolder.priceTv.setText(NumberUtil.bigDecimalToString(sdkProduct.getStock()));
                } else {
                    productViewHolder.priceTv.setText("");
                }
            } else {
                productViewHolder.stockCheckIv.setVisibility(View.GONE);
                // Marked sold out when the checkout context reports too little stock for the
                // product's minimum sale quantity.
                if (!GlobalState.checkoutContext.hasStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                    productViewHolder.soldOutIv.setVisibility(View.VISIBLE);
                } else {
                    productViewHolder.soldOutIv.setVisibility(View.GONE);
                }

                BigDecimal miniPrice = product.getShowMinPrice();
                BigDecimal maxPrice = product.getShowMaxPrice();
                String unitName = null;
                // A unit suffix such as "/kg" is added only for industry 7, and only when the base
                // unit name is not blank.
                if (AppSettings.industryIndex == 7) {
                    unitName = product.getBaseUnitName();
                }


                LogUtil2.printLong("miniPrice = " + miniPrice + ", maxPrice = " + maxPrice);
                // Special mode shows sellPrice2 alone. Otherwise, differing min and max show a
                // range (min 5, max 8 gives symbol5~symbol8), and prices that are equal by value
                // show once.
                if (GlobalState.isSpecialMode()) {
                    String price = NumberUtil.bigDecimalToString(product.getSdkProduct().getSellPrice2());

                    productViewHolder.priceTv.setText(Constants.currencySymbol + price + (StringUtils.isBlank(unitName) ? "" : "/" + unitName));
                } else if (miniPrice.compareTo(maxPrice) != 0) {
                    String miniText = NumberUtil.bigDecimalToString(miniPrice);
                    String maxText = NumberUtil.bigDecimalToString(maxPrice);
                    productViewHolder.priceTv.setText(Constants.currencySymbol + miniText + "~" + Constants.currencySymbol + maxText + (StringUtils.isBlank(unitName) ? "" : "/" + unitName));
                } else {
                    String price = NumberUtil.bigDecimalToString(miniPrice);
                    productViewHolder.priceTv.setText(Constants.currencySymbol + price + (StringUtils.isBlank(unitName) ? "" : "/" + unitName));
                }
            }

            LogUtil2.printLong("sdkProduct = " + sdkProduct.getName() + ", stock = " + sdkProduct.getStock());

            // In industry 1, sell mode 3 with category combining, case products are disabled and
            // shown in the checked-cover colour. Other tiles are re-enabled with the normal
            // background, which recycled views need.
            ArrayList<SdkCaseProductItem> caseProductItems = SdkCaseProductItemDao.getInstance().queryItems(
                    "caseProductUid =?",
                    new String[]{sdkProduct.getUid() + ""});
            if (AppSettings.industryIndex == 1 && GlobalState.checkoutContext.sellMode == 3
                    && GlobalState.checkoutContext.isCategoryCombined
                    && caseProductItems.size() > 0) {

                holder.itemView.setEnabled(false);
                productViewHolder.detailLl.setBackgroundColor(PosApplication.getInstance().getResources().getColor(R.color.btn_checked_cover));
            } else {
                holder.itemView.setEnabled(true);
                productViewHolder.detailLl.setBackground(PosApplication.getInstance().getResources().getDrawable(R.drawable.main_product_bg));
            }

            // Tile taps send the product uid whatever the sell mode.
            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onProductItemClick(sdkProduct.getUid());
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // One extra position after all cursor rows for the add tile.
        if (hasAddItem) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    /**
     * Non-static so the constructor can read the adapter's displayMode when choosing placeholders.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView pictureIv;

        TextView nameTv;

        TextView priceTv;

        ImageView detailIv;

        ImageView stockCheckIv;

        ImageView soldOutIv;

        RelativeLayout pictureRl;

        LinearLayout detailLl;

        public ProductViewHolder(View itemView) {
            super(itemView);

            pictureIv = itemView.findViewById(R.id.picture_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            // Price text lives in the view with id price_et.
            priceTv = itemView.findViewById(R.id.price_et);
            detailIv = itemView.findViewById(R.id.detail_iv);
            stockCheckIv = itemView.findViewById(R.id.stock_check_iv);
            soldOutIv = itemView.findViewById(R.id.sold_out_iv);
            pictureRl = itemView.findViewById(R.id.picture_rl);
            detailLl = itemView.findViewById(R.id.detail_ll);

            // Placeholder and error images are set only for modes 1 and 2, with the big variant
            // for mode 2.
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
     * The add tile holds no view references; its click and height are set in bindViewHolder.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        public AddItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
