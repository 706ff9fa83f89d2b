/*
 * Holds two kinds of data: shared string constants naming the context paths of the API,
 * web-service base, payment, store image, store API, invoice and receipt services, and a mutable
 * per-area instance holding a protocol, domain, port, context path and an API URL value. The only
 * constructor takes all seven instance fields at once; getters and setters then read or replace
 * them one at a time.
 */
package cn.valririo.www.mo;

public class AreaDomainConfig {
    //domain config begin
    public static final String API_URL_CONTEXTPATH="valririo-api";

    public static final String API_URL2_CONTEXTPATH="valririo-api2";

    public static final String WS_BASE_CONTEXTPATH="wsBase";

    /**
     * Unlike the other context-path constants, this one begins with a slash.
     */
    public static final String PAY_CONTEXTPATH="/valririo-pay";

    public static final String STORE_IMAGE_CONTEXTPATH = "storeimage";

    public static final String STORE_API_CONTEXTPATH="storeapi";

    public static final String URL_INVOICE = "invoice";
    /**
     * 电子小票链接
     */
    public static final String URL_VALRIRIO_EXT = "valririo-ext";
    //domain config end

    private int areaid;

    private String contextpath;

    private String domain;

    private String forapiurl;

    private int id;

    private int port;

    private String protocol;

    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public String getContextpath() {
        return contextpath;
    }

    public void setContextpath(String contextpath) {
        this.contextpath = contextpath;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getForapiurl() {
        return forapiurl;
    }

    public void setForapiurl(String forapiurl) {
        this.forapiurl = forapiurl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Arguments run areaid, contextpath, domain, forapiurl, id, port, protocol; with three String
     * parameters side by side, a swapped pair still compiles.
     */
    public AreaDomainConfig(int areaid, String contextpath, String domain, String forapiurl, int id, int port, String protocol) {
        this.areaid = areaid;
        this.contextpath = contextpath;
        this.domain = domain;
        this.forapiurl = forapiurl;
        this.id = id;
        this.port = port;
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // Lists every instance field but none of the static context-path constants.
        return "AreaDomainConfig [areaid=" + areaid + ", contextpath=" + contextpath + ", domain=" + domain + ", forapiurl="
                + forapiurl + ", id=" + id + ", port=" + port + ", protocol=" + protocol + "]";
    }
}
