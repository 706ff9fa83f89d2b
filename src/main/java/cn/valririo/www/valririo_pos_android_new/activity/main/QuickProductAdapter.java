/*
 * Backs a RecyclerView of quick-sale product tiles whose look and click behaviour depend on an
 * integer mode. getItemCount, getItemViewType and onBindViewHolder all read that mode. In mode 1
 * one extra last position becomes an add item with its own layout, and tapping it calls onClearAll
 * on the listener. Each product tile shows the name, a cover image found by barcode through
 * ProductImageDao, and the price with an optional unit suffix. Because setMode changes the item
 * count and view types at once, RecyclerView only sees the new layout after it is notified of a
 * data change.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.toolbox.NetworkImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public final class QuickProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The constructor stores the caller's list reference, so later changes to that list show up
	 * here. The adapter only reads it through size and get.
	 */
	private final List<SdkProduct> sdkProducts;
	private final ProductActionListener listener;
	private final ProductImageDao productImageDao;

	/**
	 * Display mode. 1 adds a trailing add item and delete buttons, 2 shows tiles with no click
	 * handling, and any other value makes tiles selectable.
	 */
	private int mode;

	/**
	 * Fixed to 1 and 2 in the constructor. Any view type other than TYPE_PRODUCT is treated as the
	 * add item.
	 */
	private final int TYPE_PRODUCT;
	private final int TYPE_ADD;

	public static final Companion companion = new Companion(null);


	public QuickProductAdapter(List<? extends SdkProduct> sdkProducts, ProductActionListener listener,
	                           int mode) {
		Intrinsics.checkNotNullParameter(sdkProducts, "sdkProducts");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// Unchecked cast of the wildcard list. It is harmless here because nothing is ever added
		// to the list.
		this.sdkProducts = (List<SdkProduct>) sdkProducts;
		this.listener = listener;
		this.mode = mode;
		this.productImageDao = ProductImageDao.getInstance();
		this.TYPE_PRODUCT = 1;
		this.TYPE_ADD = 2;
	}

	public final int getMode() {
		return this.mode;
	}

	/**
	 * Changes getItemCount and getItemViewType at once, so RecyclerView needs a data-change
	 * notification before its cached positions match again.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	// In mode 1 the last position holds the add-product item.
	@Override
	public int getItemViewType(int position) {
		// Example: mode 1 with 3 products gives a count of 4, so positions 0 to 2 are products and
		// position 3 is the add item. In any other mode every position is a product.
		return this.mode == 1 ? (position == this.getItemCount() - 1 ? this.TYPE_ADD : this.TYPE_PRODUCT) : this.TYPE_PRODUCT;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		Context context = parent.getContext();
		Object holder;
		if (viewType == this.TYPE_PRODUCT) {
			final View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_quick_cash_product, parent, false);
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			holder = new ProductViewHolder(itemView);
		} else {
			final View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_product_quick, parent, false);
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			holder = new AddProductViewHolder(itemView);
		}

		return (RecyclerView.ViewHolder) holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		// The add item carries no product, so sdkProducts is never indexed for it. This matters
		// because in mode 1 its position is one past the end of the list.
		if (holder.getItemViewType() == this.TYPE_ADD) {
			holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
				@Override
				public final void onClick(View it) {
					QuickProductAdapter.this.listener.onClearAll();
				}
			}));
		} else {
			// Product positions run from 0 to size-1 in every mode, so this index stays in range.
			final SdkProduct sdkProduct = this.sdkProducts.get(position);
			View itemView = holder.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
			AutofitTextView nameView = (AutofitTextView) itemView.findViewById(AppResources.ViewIds.name_tv);
			Intrinsics.checkNotNullExpressionValue(nameView, "holder.itemView.name_tv");
			nameView.setText((CharSequence) SellingManager.getProductName(sdkProduct, true));
			SdkProductImage defaultPhoto = null;

			String unitName;
			// Only cover images (isCover = 1) for this product's barcode are fetched, and the
			// query runs again on every bind.
			List<SdkProductImage> photos = this.productImageDao.query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
			if (photos.size() > 0) {
				Iterator<SdkProductImage> iterator = photos.iterator();

				// Every photo with a non-empty path is visited. Its path is rewritten in place
				// through formatImagePath, and the last such photo becomes defaultPhoto. The
				// unitName variable is borrowed here as a temporary and is reset before the unit
				// lookup.
				while (iterator.hasNext()) {
					SdkProductImage photo = iterator.next();
					Intrinsics.checkNotNullExpressionValue(photo, "photo");
					unitName = photo.getPath();
					if (unitName != null && !Intrinsics.areEqual(unitName, "")) {
						unitName = ImageFileUtils.formatImagePath(photo.getPath());
						photo.setPath(unitName);
						defaultPhoto = photo;
					}
				}
			}

			String imgUrl;
			if (defaultPhoto != null && defaultPhoto.getPath() != null) {
				// The URL is the store image base URL followed by the formatted relative path.
				imgUrl = ApiUrlConfig.getStoreImageUrl() + defaultPhoto.getPath();
				LogUtil2.printLong("imgUrl = " + imgUrl);
				View rootView = holder.itemView;
				Intrinsics.checkNotNullExpressionValue(rootView, "holder.itemView");
				((NetworkImageView) rootView.findViewById(AppResources.ViewIds.picture_iv))
					.setImageUrl(imgUrl, PosApplication.getImageLoader());
			} else {
				// setImageUrl is called with null too, so a recycled tile's image request is reset
				// instead of keeping the previous product's URL.
				imgUrl = (String) null;
				View rootView = holder.itemView;
				Intrinsics.checkNotNullExpressionValue(rootView, "holder.itemView");
				((NetworkImageView) rootView.findViewById(AppResources.ViewIds.picture_iv))
					.setImageUrl(imgUrl, PosApplication.getImageLoader());
			}

			// Stays null unless industryIndex is 7 and both the base unit and its synced unit are
			// present.
			unitName = (String) null;
			String text;
			// The unit name is looked up only when industryIndex is 7. Otherwise no unit
			// suffix is shown.
			if (AppSettings.industryIndex == 7) {
				SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
				if (baseUnit != null) {
					SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();
					if (syncProductUnit != null) {
						text = syncProductUnit.getName();
						unitName = text;
					}
				}
			}

			// The label is currencySymbol, then the formatted sellPrice, then an optional "/unit".
			// Example: with symbol "¥", formatNumber giving "12.5" and unit "kg", the label reads
			// "¥12.5/kg".
			text = NumberUtil.formatNumber(sdkProduct.getSellPrice());
			itemView = holder.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
			AutofitTextView priceView = (AutofitTextView) itemView.findViewById(AppResources.ViewIds.price_et);
			Intrinsics.checkNotNullExpressionValue(priceView, "holder.itemView.price_et");
			StringBuilder priceBuilder = new StringBuilder().append(Constants.currencySymbol).append(text);
			String unitSuffix;
			// A blank unit name gives an empty suffix, so only the symbol and price are shown.
			if (StringUtils.isBlank(unitName)) {
				unitSuffix = "";
			} else {
				StringBuilder unitBuilder = (new StringBuilder()).append("/");
				if (unitName == null) {
					Intrinsics.throwNpe();
				}

				unitSuffix = unitBuilder.append(unitName).toString();
			}

			priceView.setText((CharSequence) priceBuilder.append(unitSuffix).toString());
			// Each branch sets the delete icon's visibility and all three click targets. This way
			// a recycled holder never keeps a listener bound to another product or mode.
			switch (this.mode) {
				// Mode 1: the delete icon is visible and removes this product, while taps on the
				// picture and the tile do nothing.
				case 1:
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					ImageView delView = (ImageView) itemView.findViewById(AppResources.ViewIds.del_iv);
					Intrinsics.checkNotNullExpressionValue(delView, "holder.itemView.del_iv");
					delView.setVisibility(View.VISIBLE);
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					((ImageView) itemView.findViewById(AppResources.ViewIds.del_iv))
						.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
							@Override
							public final void onClick(View it) {
								QuickProductAdapter.this.listener.onProductRemoved(sdkProduct);
							}
						}));
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					((NetworkImageView) itemView.findViewById(AppResources.ViewIds.picture_iv)).setOnClickListener((View.OnClickListener) null);
					holder.itemView.setOnClickListener((View.OnClickListener) null);
					break;
				// Mode 2: read-only tiles, with delete hidden and every click listener removed.
				case 2:
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					delView = (ImageView) itemView.findViewById(AppResources.ViewIds.del_iv);
					Intrinsics.checkNotNullExpressionValue(delView, "holder.itemView.del_iv");
					delView.setVisibility(View.INVISIBLE);
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					((ImageView) itemView.findViewById(AppResources.ViewIds.del_iv)).setOnClickListener((View.OnClickListener) null);
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					((NetworkImageView) itemView.findViewById(AppResources.ViewIds.picture_iv)).setOnClickListener((View.OnClickListener) null);
					holder.itemView.setOnClickListener((View.OnClickListener) null);
					break;
				// Other modes: tapping the picture selects the product and tapping elsewhere on
				// the tile reports it as changed. INVISIBLE rather than GONE keeps the tile's
				// layout the same as in mode 1.
				default:
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					delView = (ImageView) itemView.findViewById(AppResources.ViewIds.del_iv);
					Intrinsics.checkNotNullExpressionValue(delView, "holder.itemView.del_iv");
					delView.setVisibility(View.INVISIBLE);
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					((ImageView) itemView.findViewById(AppResources.ViewIds.del_iv)).setOnClickListener((View.OnClickListener) null);
					itemView = holder.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
					((NetworkImageView) itemView.findViewById(AppResources.ViewIds.picture_iv))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View it) {
								QuickProductAdapter.this.listener.onProductSelected(sdkProduct);
							}
						});
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View it) {
							QuickProductAdapter.this.listener.onProductChanged(sdkProduct);
						}
					});
			}
		}
	}

	@Override
	public int getItemCount() {
		// Mode 1 reserves one trailing position for the add item. Example: an empty list still
		// yields one item.
		return this.mode == 1 ? this.sdkProducts.size() + 1 : this.sdkProducts.size();
	}

	/**
	 * Has no fields or methods, so the static companion instance carries no state or behaviour.
	 */
	public static final class Companion {

		private Companion() {
		}

		/**
		 * The marker argument is ignored. This just delegates to the private constructor.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

	/**
	 * Needs no view lookups, because binding only sets a click listener on its root view.
	 */
	public final class AddProductViewHolder extends RecyclerView.ViewHolder {
		public AddProductViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
		}
	}

	public final class ProductViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Sets the placeholder and error images once at creation. As a result every later bind,
		 * including one with a null or failing URL, falls back to the product background resource.
		 */
		public ProductViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
			((NetworkImageView) itemView.findViewById(AppResources.ViewIds.picture_iv))
				.setDefaultImageResId(ViewUtils.getProductBgRes(false));
			((NetworkImageView) itemView.findViewById(AppResources.ViewIds.picture_iv))
				.setErrorImageResId(ViewUtils.getProductBgRes(false));
		}
	}
}
