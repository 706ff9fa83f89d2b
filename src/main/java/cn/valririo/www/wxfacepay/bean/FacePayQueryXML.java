/*
 * Wrapper whose single field named xml becomes the root element when WxRequestQueryXML builds the
 * request body.
 */
package cn.valririo.www.wxfacepay.bean;

/**
 * 以 xml 为根节点包装的 facepayquery 请求。
 */
public class FacePayQueryXML {
    private FacePayQuery xml;

    public FacePayQuery getXml() {
        return xml;
    }

    public void setXml(FacePayQuery xml) {
        this.xml = xml;
    }
}
