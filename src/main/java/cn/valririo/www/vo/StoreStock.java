/*
 * Pairs a company string with a stock amount. The amount is a BigDecimal so that fractional
 * quantities stay exact, and it is null until set.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class StoreStock {
    private String company;
    private BigDecimal stock;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
