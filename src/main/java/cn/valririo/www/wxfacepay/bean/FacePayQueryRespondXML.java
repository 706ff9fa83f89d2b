/*
 * Result of pay/facepayquery. WxRequestQueryXML converts the reply XML to JSON with XmlToJson and
 * maps it onto this class with JsonUtil; the outer class stands for the xml root element and the
 * nested Xml holds its child elements. Every field is a String, so total_fee arrives as text and
 * has to be parsed by the caller.
 */
package cn.valririo.www.wxfacepay.bean;

/**
 * pay/facepayquery 的应答（xml 根节点转成的 JSON）。
 */
public class FacePayQueryRespondXML {
    /**
     * The only top-level property, matching the single xml root of the reply.
     */
    private Xml xml;

    public Xml getXml() {
        return xml;
    }

    public void setXml(Xml xml) {
        this.xml = xml;
    }

    /**
     * Static nested, so it can be instantiated without an enclosing FacePayQueryRespondXML
     * instance.
     */
    public static class Xml {
        /**
         * return_code and result_code are separate fields, and the err_code pair carries the
         * details; nothing here decides success, so callers must inspect them.
         */
        private String return_code;
        private String return_msg;
        private String result_code;
        private String err_code;
        private String err_code_des;
        /**
         * trade_state appears only in the query reply; FacePayRespondXML.Xml has no such field.
         */
        private String trade_state;
        private String transaction_id;
        private String out_trade_no;
        private String openid;
        /**
         * Text here, although FacePayRequest sends total_fee as an int, so comparing amounts needs
         * a parse.
         */
        private String total_fee;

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

        public String getResult_code() {
            return result_code;
        }

        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }

        public String getErr_code() {
            return err_code;
        }

        public void setErr_code(String err_code) {
            this.err_code = err_code;
        }

        public String getErr_code_des() {
            return err_code_des;
        }

        public void setErr_code_des(String err_code_des) {
            this.err_code_des = err_code_des;
        }

        public String getTrade_state() {
            return trade_state;
        }

        public void setTrade_state(String trade_state) {
            this.trade_state = trade_state;
        }

        public String getTransaction_id() {
            return transaction_id;
        }

        public void setTransaction_id(String transaction_id) {
            this.transaction_id = transaction_id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public void setTotal_fee(String total_fee) {
            this.total_fee = total_fee;
        }

        @Override
        public String toString() {
            // Joins all ten fields as name=value pairs in declaration order, separated by commas;
            // nulls print as "null" and values are not escaped, so a comma inside err_code_des
            // makes the output ambiguous.
            return "return_code=" + return_code + "," + "return_msg=" + return_msg + "," + "result_code=" + result_code + "," + "err_code=" + err_code + "," + "err_code_des=" + err_code_des + "," + "trade_state=" + trade_state + "," + "transaction_id=" + transaction_id + "," + "out_trade_no=" + out_trade_no + "," + "openid=" + openid + "," + "total_fee=" + total_fee;
        }
    }
}
