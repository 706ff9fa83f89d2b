/*
 * Mirrors an auth-info response whose fields sit under an "xml" node: a return code and message,
 * the authinfo string and an int expiry.
 */
package cn.valririo.www.wxfacepay;

/**
 * get_wxpayface_authinfo 的应答（xml 根节点转成的 JSON）。
 */
public class AuthInfoResponseXML {
    private Xml xml;

    public Xml getXml() {
        return xml;
    }

    public void setXml(Xml xml) {
        this.xml = xml;
    }

    public static class Xml {
        private String return_code;
        private String return_msg;
        private String authinfo;
        /**
         * A primitive int, so it reads 0 when the response leaves it out.
         */
        private int expires_in;

        public String getReturn_code() {
            return return_code;
        }

        public void setReturn_code(String return_code) {
            this.return_code = return_code;
        }

        public String getReturn_msg() {
            return return_msg;
        }

        public void setReturn_msg(String return_msg) {
            this.return_msg = return_msg;
        }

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

        @Override
        public String toString() {
            // Joins the four fields as name=value pairs separated by commas. Null strings print as
            // "null", and authinfo is printed in full.
            return "return_code=" + return_code + "," + "return_msg=" + return_msg + "," + "authinfo=" + authinfo + "," + "expires_in=" + expires_in;
        }
    }
}
