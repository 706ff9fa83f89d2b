/*
 * Static helpers: one feeds a command script to a root shell and reports its exit status, the
 * other joins two byte arrays into a new array.
 */
package com.printer.util;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class ShellUtil {
    private static String TAG = "common";
    private static byte[] cache = null;

    /**
     *
     * @param runCmd e.g "cd /dev/\nexit\n"
     */
    public static boolean runRootCommand(String runCmd)
    {
        return execRootCommand(runCmd);
    }

    public static byte[] concat(byte[] data1, byte[] data2)
    {
        return concat2(data1,data2);
    }

    /**
     * Writes the script to the standard input of /system/bin/su and waits. It returns true only
     * for exit code 0. An empty string, an IOException such as a missing su binary, or an
     * interruption all give false.
     */
    private static boolean execRootCommand(String RunCmd) {
        boolean status = false;
        byte[] byteCmd = null;

        if("".equals(RunCmd)) {
            Log.e(TAG, "RunCmd is null");
            return false;
        }

        byteCmd = RunCmd.getBytes();

        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("/system/bin/su");

            OutputStream os = proc.getOutputStream();

            os.write(byteCmd);
            // Closing standard input lets the shell see end of input, so it can finish even if the
            // script has no exit line.
            os.close();

            int flag = proc.waitFor();

            status = flag == 0 ? true : false;

        } catch (IOException e) {
            e.printStackTrace();
            status = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    /**
     * A null data1 counts as empty, but data2 must be non-null. For example, 3 bytes plus 2 give a
     * new 5-byte array.
     */
    private static byte[] concat2(byte[] data1,byte[] data2)
    {
        byte[] all; 
        if(data1!=null) {
            all = new byte[data1.length + data2.length];
            System.arraycopy(data1, 0, all, 0, data1.length);
            System.arraycopy(data2, 0, all, data1.length, data2.length);
        } else {
            all = new byte[data2.length];
            System.arraycopy(data2, 0, all, 0, data2.length);
        }

        return all;
    }

}
