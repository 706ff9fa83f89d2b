/*
 * Reads text from streams and app assets into a single String. readStream joins the lines,
 * optionally ending each with a newline, and closes the stream. The asset helpers open a named
 * asset and delegate to it. Errors are printed, and the caller gets whatever was read, or an empty
 * string when the asset cannot be opened.
 */
package cn.valririo.www.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils {

    public static String readStream(InputStream is, boolean newLine) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            // readLine strips line terminators, so with newLine false the lines are joined with no
            // separator, e.g. "a\nb" becomes "ab".
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);

                if (newLine) {
                    builder.append("\n");
                }
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    public static String readText(InputStream is) {
        return readStream(is, false);
    }

    public static String readAssetText(Context context, String name) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(name);
            result = readText(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String readAssetLines(Context context, String name) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(name);
            result = readStream(is, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
