/*
 * Holds fixed switches for sync, tips, printing and debug mode as static final Boolean fields that
 * other code reads directly.
 */
package cn.valririo.www.config2;

public final class FlagConstants {
  public static final String placeholder = null;
  //是否自动同步数据
  public static final Boolean autoSync = false;
  //是否显示提示信息
  public static final Boolean showTips = true;
  //是否允许打印
  public static final Boolean printEnabled = false;
  //调试模式
  public static final Boolean debugMode = false;
  
}
