/*
 * Plain data holder for one customer: a long id, a name, a number string and two BigDecimal
 * amounts, money and point. The id defaults to 0 and every other field to null until set, and no
 * arithmetic or rounding is applied to the amounts here.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

public class CDCustomer {
    private long id;
    private String name;
    private BigDecimal money;
    private BigDecimal point;
    private String number;

    public CDCustomer() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
