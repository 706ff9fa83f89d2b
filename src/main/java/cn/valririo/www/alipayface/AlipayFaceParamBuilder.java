/*
 * Builds the parameter maps handed to the face-pay SDK for three config types. Each map carries
 * merchantId and the device model as deviceNum. The plain and Hzf variants also carry partnerId.
 * Only the plain variant falls back to partnerId when merchantId is blank; the Msf map omits
 * partnerId.
 */
package cn.valririo.www.alipayface;

import android.os.Build;

import cn.valririo.www.alipayface.bean.AlipayFaceConfig;
import cn.valririo.www.alipayface.bean.HzfAlipayFaceConfig;
import cn.valririo.www.alipayface.bean.MsfAlipayFaceConfig;
import cn.valririo.www.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AlipayFaceParamBuilder {

    /**
     * 构造支付宝刷脸付参数
     */
    public static Map buildAlipayParams(AlipayFaceConfig alipayFaceConfig) {
        Map<String, String> m = new HashMap<String, String>();
        String merchantId = alipayFaceConfig.getMerchantId();
        // A blank merchantId, whether null, empty or whitespace, is replaced by partnerId, so both
        // keys then hold the same value.
        if (StringUtils.isBlank(alipayFaceConfig.getMerchantId())) {
            //为空时改用partnerId
            merchantId = alipayFaceConfig.getPartnerId();
        }
        m.put("merchantId", merchantId);
        m.put("partnerId", alipayFaceConfig.getPartnerId());
        // Build.MODEL is the Android device model name, not a configured serial.
        m.put("deviceNum", Build.MODEL);
        return m;
    }

    public static Map buildHzfParams(HzfAlipayFaceConfig hzfAlipayFaceConfig){
        Map<String, String> m = new HashMap<String, String>();
        m.put("merchantId", hzfAlipayFaceConfig.getMerchantId());
        m.put("partnerId", hzfAlipayFaceConfig.getPartnerId());
        m.put("deviceNum", Build.MODEL);
        return m;
    }

    public static Map buildMsfParams(MsfAlipayFaceConfig msfAlipayFaceConfig){
        Map<String, String> m = new HashMap<String, String>();
        m.put("merchantId", msfAlipayFaceConfig.getMerchantId());
        m.put("deviceNum", Build.MODEL);
        return m;
    }
}
