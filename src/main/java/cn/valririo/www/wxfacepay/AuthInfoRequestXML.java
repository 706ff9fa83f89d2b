/*
 * Wraps an AuthInfoRequest under a field named xml, so that when it is serialized the request
 * appears nested under an "xml" key.
 */
package cn.valririo.www.wxfacepay;

/**
 * 以 xml 为根节点包装的 authinfo 请求。
 */
public class AuthInfoRequestXML {
    private AuthInfoRequest xml;

    public AuthInfoRequest getXml() {
        return xml;
    }

    public void setXml(AuthInfoRequest xml) {
        this.xml = xml;
    }
}
