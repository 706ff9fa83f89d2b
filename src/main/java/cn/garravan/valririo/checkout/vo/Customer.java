/*
 * Holds a customer's uid, number, points, birthday and category through plain accessors with no
 * validation.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class Customer {

  private long uid;
  private String customerNumber;
  private BigDecimal point;
  /**
   * Held as a String, so no date format is enforced here.
   */
  private String birthday;
  private Long customerCategoryUid;
  /**
   * Starts at 1 until the setter changes it, while point and the category uid stay null until set.
   */
  private int customerCategoryIsPoint = 1;

  public String getCustomerNumber() {
    return customerNumber;
  }

  public void setCustomerNumber(String customerNumber) {
    this.customerNumber = customerNumber;
  }

  public long getUid() {
    return uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public BigDecimal getPoint() {
    return point;
  }

  public void setPoint(BigDecimal point) {
    this.point = point;
  }

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public Long getCustomerCategoryUid() {
    return customerCategoryUid;
  }

  public void setCustomerCategoryUid(Long customerCategoryUid) {
    this.customerCategoryUid = customerCategoryUid;
  }

  public int getCustomerCategoryIsPoint() {
    return customerCategoryIsPoint;
  }

  public void setCustomerCategoryIsPoint(int customerCategoryIsPoint) {
    this.customerCategoryIsPoint = customerCategoryIsPoint;
  }
}
