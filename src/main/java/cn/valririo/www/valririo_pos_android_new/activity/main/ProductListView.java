/*
 * Declares the callbacks a product list screen offers: show one product, close, replace its
 * products, and report product and add-item counts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public abstract interface ProductListView {
	abstract void showProduct(SdkProduct pos);

	abstract void close();

	abstract void setProducts(List<? extends SdkProduct> sdkProducts);

	abstract int getProductCount();

	abstract int getAddItemCount();
}
