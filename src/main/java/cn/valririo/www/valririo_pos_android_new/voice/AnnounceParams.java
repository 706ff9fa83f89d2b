/*
 * Parameters for one payment announcement: a prefix token, the amount text, a suffix token and
 * whether the amount is read as a Chinese money amount. Instances come only from Builder, whose
 * only setter is setNumber, so every built instance has a null prefix, suffix "success" and
 * chineseMode true.
 */
package cn.valririo.www.valririo_pos_android_new.voice;

/**
 * 支付播报参数
 *
 */
public class AnnounceParams {

  private String prefix;
  private String number;
  private String suffix;
  private boolean chineseMode;

  public String getPrefix() {
    return prefix;
  }

  public String getNumber() {
    return number;
  }

  public String getSuffix() {
    return suffix;
  }

  public boolean isChineseMode() {
    return chineseMode;
  }

  private AnnounceParams(Builder builder) {
    this.prefix = builder.prefix;
    this.number = builder.number;
    this.suffix = builder.suffix;
    this.chineseMode = builder.chineseMode;
  }


  public static class Builder {

    private String prefix;
    private String number;
    private String suffix = "success";
    private boolean chineseMode = true;

    public Builder setNumber(String number) {
      this.number = number;
      return this;
    }

    public AnnounceParams build() {
      return new AnnounceParams(this);
    }
  }

}
