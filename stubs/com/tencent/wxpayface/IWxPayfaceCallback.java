// Stand-in for the WeChat face-pay plugin SDK (com.tencent.wxpayface), which is not served: the answer callback.
package com.tencent.wxpayface;

import java.util.Map;

public abstract class IWxPayfaceCallback {
    public abstract void response(Map info);
}
