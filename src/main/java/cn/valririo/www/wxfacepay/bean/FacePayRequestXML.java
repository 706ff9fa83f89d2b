/*
 * Wrapper whose single xml field becomes the root element of the body that WxRequestXML posts.
 */
package cn.valririo.www.wxfacepay.bean;

/**
 * 以 xml 为根节点包装的 facepay 请求。
 */
public class FacePayRequestXML {
    private FacePayRequest xml;

    public FacePayRequest getXml() {
        return xml;
    }

    public void setXml(FacePayRequest xml) {
        this.xml = xml;
    }
}
