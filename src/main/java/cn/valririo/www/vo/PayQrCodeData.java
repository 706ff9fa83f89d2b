/*
 * Groups a local order number with a list of QR code data items. The list is stored and returned
 * by reference, not copied, and is null until set.
 */
package cn.valririo.www.vo;

import cn.valririo.www.otto.data.CDQrCodeData;
import java.util.List;

public class PayQrCodeData {
    private String localOrderNo;
    private List<CDQrCodeData> sdkQrCodeDatas;

    public PayQrCodeData() {
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public List<CDQrCodeData> getSdkQrCodeDatas() {
        return sdkQrCodeDatas;
    }

    public void setSdkQrCodeDatas(List<CDQrCodeData> sdkQrCodeDatas) {
        this.sdkQrCodeDatas = sdkQrCodeDatas;
    }
}
