/*
 * Plain bean pairing a cached authinfo string with its lifetime in seconds; nothing here records
 * when it was stored, so whoever caches it must work out expiry.
 */
package cn.valririo.www.wxfacepay.bean;

/**
 * 缓存的刷脸 authinfo 与有效期（秒）。
 */
public class AuthInfo {
    public String authinfo;
    private int expires_in;

    public String getAuthinfo() {
        return authinfo;
    }

    public void setAuthinfo(String authinfo) {
        this.authinfo = authinfo;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
