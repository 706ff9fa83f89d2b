/*
 * Short aliases: w prints through printLong, and e logs an error under a tag.
 */
package cn.valririo.www.log;

/**
 * 简短日志入口，转给 LogUtil2
 */
public class LL {

    public static void w(Object log) {
        LogUtil2.printLong(log);
    }

    public static void e(String tag, Object error) {
        LogUtil2.logError(tag, error);
    }
}
