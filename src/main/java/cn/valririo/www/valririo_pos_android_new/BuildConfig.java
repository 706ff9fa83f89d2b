/**
 * The build's constants (Gradle wrote this class; the Maven build keeps it by hand).
 */
package cn.valririo.www.valririo_pos_android_new;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.valririo.www.valririo_pos_android_new.aiSelfCheckout";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.0.7";
  // this build carries the payment-terminal SDK (ActivityPayEquipment)
  public static final boolean HAS_THIRD_PARTY_PAY = true;
}
