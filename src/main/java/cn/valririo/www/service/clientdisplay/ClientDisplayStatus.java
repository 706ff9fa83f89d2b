/*
 * Network status is recomputed from NetworkUtils on every call, with no caching.
 */
package cn.valririo.www.service.clientdisplay;

import cn.valririo.www.hang.NetworkUtils;

/**
 * 推送/客显所依赖的网络状态：1 网络可用，0 不可用
 */
public class ClientDisplayStatus {

    public static int getStatus() {
        return NetworkUtils.isNetworkAvailable() ? 1 : 0;
    }
}
