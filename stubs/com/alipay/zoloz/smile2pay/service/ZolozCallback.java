// Stand-in for the Alipay Zoloz smile-to-pay SDK, which is not served: the callback that receives each answer.
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map map);
}
