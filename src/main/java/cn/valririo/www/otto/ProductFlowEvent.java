/*
 * Event object carrying an int type and an SdkSync payload; type stays 0 and sdkSync stays null
 * until they are set.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.SdkSync;

public class ProductFlowEvent {
    private int type;
    private SdkSync sdkSync;

    public ProductFlowEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkSync getSdkSync() {
        return sdkSync;
    }

    public void setSdkSync(SdkSync sdkSync) {
        this.sdkSync = sdkSync;
    }
}
