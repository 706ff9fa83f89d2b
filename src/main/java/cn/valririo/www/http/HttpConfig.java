/*
 * Sends server URLs to a local server named by a system property and keeps each URL's path and
 * query. loadConfig reads the property and caches the parsed URL in two static fields, both
 * guarded by the class lock. redirect reloads on every call, so a changed property takes effect on
 * the next connection.
 */
package cn.valririo.www.http;

import java.net.MalformedURLException;
import java.net.URL;

import cn.valririo.www.log.LogUtil2;

/**
 * 网络设置。
 * 系统属性 valririo.server（如 http://127.0.0.1:18080/）设置时，所有服务器请求都发往该地址
 * （本机的服务器替身），代码中写的域名保持不变，只在建立连接时替换协议、主机和端口。
 * 每次连接时读取该属性，属性改变（如换了一个服务器替身）后随即生效。
 */
public class HttpConfig {
    public static final String SERVER_PROPERTY = "valririo.server";

    private static String loadedServer;
    private static URL localServer;

    public static synchronized void loadConfig() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            loadedServer = null;
            localServer = null;
            return;
        }
        // When the property is unchanged, the URL parsed earlier is kept, even when it is null
        // because that parse failed.
        if (server.equals(loadedServer)) {
            return;
        }
        loadedServer = server;
        localServer = null;
        try {
            localServer = new URL(server);
            LogUtil2.printLong("HttpConfig local server = " + server);
        } catch (MalformedURLException e) {
            LogUtil2.logException(e);
        }
    }

    public static void init() {
        loadConfig();
    }

    /**
     * The URL to connect to: the same path and query on the local server when one is set,
     * otherwise the URL unchanged.
     */
    public static URL redirect(URL url) throws MalformedURLException {
        URL server;
        // Reloading and reading happen under one lock, so the URL always matches the property just
        // read.
        synchronized (HttpConfig.class) {
            loadConfig();
            server = localServer;
        }
        if (server == null) {
            return url;
        }
        // A URL already aimed at the local server is returned as is; ports compare as given, so -1
        // (no port) differs from an explicit port.
        if (server.getHost().equals(url.getHost()) && server.getPort() == url.getPort()) {
            return url;
        }
        // getFile carries both path and query, while protocol, host and port come from the local
        // server.
        return new URL(server.getProtocol(), server.getHost(), server.getPort(), url.getFile());
    }
}
