/*
 * Models the detail of a verification order: order number, daily sequence text, time text, two int
 * states and a list of items. Each Item has a product name, a BigDecimal quantity and a list of
 * Attr entries that each carry just an attribute name. So the data forms a three-level tree:
 * order, then items, then attributes.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 核销订单详情（服务端 data 节点）。
 */
public class VerificationOrderDetial {
    private String orderNo;
    /**
     * The daily sequence is kept as a string, so any leading zeros survive.
     */
    private String daySeq;
    private String time;
    private int state;
    /**
     * This is a second state value, separate from state. Neither one is interpreted here.
     */
    private int kdsState;
    /**
     * This field is public and has no getter or setter, so code reads and assigns it directly.
     * Bean-style access by accessor will not find it.
     */
    public List<Item> items;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getKdsState() {
        return kdsState;
    }

    public void setKdsState(int kdsState) {
        this.kdsState = kdsState;
    }

    /**
     * A static nested class, so items can be built without an order instance.
     */
    public static class Item {
        private String productName;
        /**
         * A BigDecimal, so fractional quantities such as 0.5 stay exact.
         */
        private BigDecimal productQuantity;
        private List<Attr> attrs;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public BigDecimal getProductQuantity() {
            return productQuantity;
        }

        public void setProductQuantity(BigDecimal productQuantity) {
            this.productQuantity = productQuantity;
        }

        public List<Attr> getAttrs() {
            return attrs;
        }

        public void setAttrs(List<Attr> attrs) {
            this.attrs = attrs;
        }

        /**
         * Holds only an attribute name, with no value or group.
         */
        public static class Attr {
            private String attributeName;

            public String getAttributeName() {
                return attributeName;
            }

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }
        }
    }
}
