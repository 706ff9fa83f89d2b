/*
 * Copies one order's number to the system clipboard as plain text when the view it is attached to
 * is clicked, then shows a short success toast. OrderViewHolder2 creates one on each bind for the
 * order the row shows. The order is fixed when the listener is built, and its number is read only
 * when the click happens.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.ProductOrderAndItems;

import kotlin.jvm.internal.Intrinsics;

final class CopyOrderNoListener implements View.OnClickListener {
    final ProductOrderAndItems productOrderAndItems;

    public final void onClick(View view) {
        ClipboardManager myClipboard = (ClipboardManager) PosApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        String label = "refundWebOrderNo";
        Intrinsics.checkNotNullExpressionValue(productOrderAndItems, "productOrderAndItems");
        String value = productOrderAndItems.getOrderNo();
        ClipData myClip = ClipData.newPlainText(label, value);
        // With no clipboard service nothing is copied and no toast appears, because the toast only
        // follows setPrimaryClip.
        if (myClipboard != null) {
            myClipboard.setPrimaryClip(myClip);
            PosApplication.getInstance().showToastShort(ViewUtils.getString(R.string.copy_success));
        }
    }

    CopyOrderNoListener(ProductOrderAndItems productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }
}
