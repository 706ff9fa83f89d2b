/*
 * Static debug-logging helpers that do nothing unless debugEnabled is set to true. Most methods
 * are aliases that forward to logError, logWithTag, printLong or logException. Long texts are
 * printed in pieces of 2000 characters.
 */
package cn.valririo.www.log;

import android.util.Log;

public class LogUtil2 {

    public static boolean debugEnabled = false;
    public static String logTag = "";

    public static void logError(String tag, Object error) {
        if (debugEnabled) {
            // error.toString() throws NullPointerException for a null error, whereas logWithTag
            // goes through String.valueOf and prints "null".
            Log.e(tag, error.toString());
        }
    }

    public static void logException(Exception ex) {
        if (debugEnabled) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes to standard output rather than Log. A 4500-character string prints as pieces of 2000,
     * 2000 and 500 characters, and anything up to 2000 characters prints in one call.
     */
    public static void printLong(Object log) {
        if (debugEnabled) {
            String s = log.toString();
            if (s.length() > 2000) {
                for (int i = 0; i < s.length(); i = i + 2000) {
                    int end = i + 2000;
                    if (end > s.length()) {
                        end = s.length();
                    }
                    System.out.println(s.substring(i, end));
                }
            } else {
                System.out.println(log);
            }
        }
    }

    public static void printAll(Object... keys) {
        if (debugEnabled) {
            // Each argument goes through StringBuilder.append, so null arguments appear as "null".
            StringBuilder sb = new StringBuilder(1024);
            for (Object key : keys) {
                sb.append(key);
            }

            String s = sb.toString();

            if (s.length() > 2000) {
                for (int i = 0; i < s.length(); i = i + 2000) {
                    int end = i + 2000;
                    if (end > s.length()) {
                        end = s.length();
                    }
                    System.out.println(s.substring(i, end));
                }
            } else {
                System.out.println(s);
            }
        }
    }

    public static void log(Object log) {
        printLong(log);
    }

    public static void log(String tag, Object log) {
        logError(tag, log);
    }

    public static void d(Object log) {
        printLong(log);
    }

    public static void debug(Object log) {
        printLong(log);
    }

    public static void logWithTag(String tag, Object log) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(log));
        }
    }

    public static void printError(String tag, Object error) {
        logError(tag, error);
    }

    public static void logE(String tag, Object error) {
        logError(tag, error);
    }

    public static void logLongError(Object error) {
        if (debugEnabled) {
            String s = String.valueOf(error);
            // Here the split always runs, with Math.min clamping the last piece. An empty string
            // prints nothing, and output goes to Log.e under the shared logTag.
            for (int i = 0; i < s.length(); i = i + 2000) {
                Log.e(logTag, s.substring(i, Math.min(i + 2000, s.length())));
            }
        }
    }

    public static void print(String tag, Object log) {
        logWithTag(tag, log);
    }

    public static void showLog(String tag, Object log) {
        logWithTag(tag, log);
    }

    public static void printLongStr(Object log) {
        printLong(log);
    }

    public static void printStackTrace(Exception ex) {
        logException(ex);
    }

}
