/*
 * Groups a print job's products by named window. printLists holds WindowItem entries, each with a
 * windowName and its ProductItem list, under order-level header values such as company, markNo and
 * the order totals. Reading it means walking three levels in list order, from content to window to
 * product, and any list may be null if never set. All fields are mutable strings or lists with
 * plain accessors, and no value is checked against another.
 */
package cn.valririo.www.vo;

import java.util.List;

/**
 * H5 页面传来的超市出餐单内容：按取餐口分窗口，金额数量都已是格式化好的文本。
 */
public class H5SuperPrintContent {
    /**
     * company has no counterpart in H5PrintContent, which otherwise uses the same header field
     * names as here. The two are unrelated types, so values must be copied field by field to move
     * between them.
     */
    private String company;
    private String markNo;
    private String deliveryType;
    private String orderNum;
    private String datetime;
    private String originalAmount;
    /**
     * allCnt is not summed from the nested products. Window lines of "2" and "1" give "3" only if
     * the sender sends it.
     */
    private String allCnt;
    private String discountAmount;
    private String payment;
    private String takeMoney;
    /**
     * Windows are kept in list order. The getter returns the stored list, so changes made through
     * it change this object.
     */
    private List<WindowItem> printLists;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getAllCnt() {
        return allCnt;
    }

    public void setAllCnt(String allCnt) {
        this.allCnt = allCnt;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(String takeMoney) {
        this.takeMoney = takeMoney;
    }

    public List<WindowItem> getPrintLists() {
        return printLists;
    }

    public void setPrintLists(List<WindowItem> printLists) {
        this.printLists = printLists;
    }

    /**
     * As a static nested class, a window can be built on its own and attached through
     * setPrintLists.
     */
    public static class WindowItem {
        private String windowName;
        private List<ProductItem> product;

        public String getWindowName() {
            return windowName;
        }

        public void setWindowName(String windowName) {
            this.windowName = windowName;
        }

        public List<ProductItem> getProduct() {
            return product;
        }

        public void setProduct(List<ProductItem> product) {
            this.product = product;
        }

        /**
         * Nested two levels deep and referenced as H5SuperPrintContent.WindowItem.ProductItem. All
         * five values are text, with no totals derived.
         */
        public static class ProductItem {
            private String productName;
            private String price;
            private String num;
            /**
             * Stored as given rather than as price times num.
             */
            private String totalAmount;
            private String attributeName;

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getTotalAmount() {
                return totalAmount;
            }

            public void setTotalAmount(String totalAmount) {
                this.totalAmount = totalAmount;
            }

            public String getAttributeName() {
                return attributeName;
            }

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }
        }
    }
}
