/*
 * Keeps service base URLs in mutable static fields shared by the whole app, with helpers that join
 * a base and a relative path. updateDomains overwrites these fields from area domain configs,
 * matching each entry's contextpath to one service. Some services have several alias fields
 * (api2Url and API2_URL, storeImageUrl, imageUrl and IMAGE_URL, payUrl and payServerUrl) that are
 * set together. A field whose service is not in the list keeps its earlier value, and the fields
 * are read and written without synchronization.
 */
package cn.valririo.www.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.service.clientdisplay.SocketSyncClient;

/**
 * 服务器地址配置。默认地址由PosApplication/ValririoApp写入，
 * 登录后由调度接口（queryAreaDomainConfig.do）返回的区域域名替换（updateDomains）。
 */
public class ApiUrlConfig {
    // 调度服务器
    public static String companyUrl;
    // 接口地址：auth/...
    public static String apiUrl;
    // 接口地址2：pos/v1/...
    public static String api2Url;
    /**
     * updateDomains assigns this together with api2Url.
     */
    public static String API2_URL;
    // 上传小票
    public static String ticketAddUrl;
    // 门店接口（支付、订单、会员卡）
    public static String storeApiUrl;
    // 商品图片
    public static String storeImageUrl;
    // 会员头像
    public static String imageUrl;
    public static String IMAGE_URL;
    // 支付服务 /payment/*
    public static String payUrl;
    public static String payServerUrl;
    // 电子发票
    public static String URL_INVOICE;
    // 扩展接口（商场会员）
    public static String extUrl;
    // 开机广告
    public static String splashScreenUrl;

    /**
     * 公共请求参数（account），每个请求都会带上
     */
    public static final Map<String, Object> extras = new HashMap<>(4);
    /**
     * The same map object as extras, not a copy, so entries put under either name appear under
     * both.
     */
    public static final Map<String, Object> commonParams = extras;

    /**
     * Joins a base and a path with exactly one slash between them.
     */
    public static String joinPath(String base, String path) {
        // A null base behaves as empty, and with an empty base the path is returned unchanged
        // rather than gaining a leading slash. For example, ("a/", "/x") gives "a/x", ("a", "x")
        // gives "a/x" and ("", "x") gives "x".
        if (base == null) {
            base = "";
        }
        // A null path returns the base as it is, which is "" when the base was null too.
        if (path == null) {
            return base;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        } else if (!baseSlash && !pathSlash && base.length() > 0) {
            return base + "/" + path;
        }
        return base + path;
    }

    public static String getURL(String base, String path) {
        return joinPath(base, path);
    }

    /**
     * auth/... 接口
     */
    public static String buildApiUrl(String path) {
        return joinPath(apiUrl, path);
    }

    /**
     * buildUrl and getRequestUrl give the same result as buildApiUrl and resolve against apiUrl.
     */
    public static String buildUrl(String path) {
        return joinPath(apiUrl, path);
    }

    public static String getRequestUrl(String path) {
        return joinPath(apiUrl, path);
    }

    public static String getStoreImageUrl() {
        return storeImageUrl;
    }

    /**
     * Returns the same field as getStoreImageUrl.
     */
    public static String getFileHost() {
        return storeImageUrl;
    }

    /**
     * 按调度接口返回的区域配置替换各服务地址。
     * 每项的contextpath说明是哪个服务：valririo-api、valririo-api2、wsBase、/valririo-pay、storeimage、storeapi、invoice、valririo-ext。
     */
    public static void updateDomains(List<AreaDomainConfig> configs) {
        if (configs == null) {
            return;
        }
        for (AreaDomainConfig config : configs) {
            String contextPath = config.getContextpath();
            // Entries missing a contextpath or a domain are skipped, and the field they would have
            // set is left unchanged.
            if (contextPath == null || config.getDomain() == null) {
                continue;
            }
            String host = config.getProtocol() + "://" + config.getDomain()
                    + (config.getPort() > 0 ? ":" + config.getPort() : "");
            String root = host + "/";

            if (AreaDomainConfig.API_URL_CONTEXTPATH.equals(contextPath)) {
                // Only the auth API gets the extra /api/ segment; api2Url ends right after its
                // context path.
                apiUrl = root + contextPath + "/api/";
            } else if (AreaDomainConfig.API_URL2_CONTEXTPATH.equals(contextPath)) {
                api2Url = root + contextPath + "/";
                API2_URL = api2Url;
                // The URLs derived from api2Url are rebuilt here in the same step, so they follow
                // the new host.
                ticketAddUrl = api2Url + "pos/v1/ticket/add";
                splashScreenUrl = api2Url + "pos/v1/clientSplashScreen/query";
            } else if (AreaDomainConfig.WS_BASE_CONTEXTPATH.equals(contextPath)) {
                // The socket sync client takes the bare domain and ignores the protocol; when no
                // port is given, its previous port stays.
                SocketSyncClient.serverHost = config.getDomain();
                if (config.getPort() > 0) {
                    SocketSyncClient.serverPort = config.getPort();
                }
            } else if (AreaDomainConfig.PAY_CONTEXTPATH.equals(contextPath)) {
                // 支付的contextpath自带斜杠
                payUrl = host + contextPath + "/";
                payServerUrl = payUrl;
            } else if (AreaDomainConfig.STORE_IMAGE_CONTEXTPATH.equals(contextPath)) {
                storeImageUrl = root;
                imageUrl = root;
                IMAGE_URL = root;
            } else if (AreaDomainConfig.STORE_API_CONTEXTPATH.equals(contextPath)) {
                storeApiUrl = root;
            } else if (AreaDomainConfig.URL_INVOICE.equals(contextPath)) {
                URL_INVOICE = root;
            } else if (AreaDomainConfig.URL_VALRIRIO_EXT.equals(contextPath)) {
                extUrl = root;
            }
        }
        LogUtil2.printLong("updateDomains apiUrl = " + apiUrl + ", api2Url = " + api2Url + ", storeApiUrl = " + storeApiUrl);
    }
}
