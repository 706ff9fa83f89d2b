/*
 * Turns the configured paper size into a line width and checks integers against a fixed code list;
 * the two parts share no state.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.config.AppSettings;

public class PaperWidth {
    /**
     * Searched one by one, so the order of entries has no effect on the result.
     */
    private static final int[] CODES = {8963, 9553, 8965, 33054, 30084, 85, 1280};

    // Whether the given code is one of the known codes.
    public static boolean containsCode(int code) {
        for (int c : CODES) {
            if (code == c) {
                return true;
            }
        }
        return false;
    }

    // Line width for the configured paper size.
    public static int getPaperWidth() {
        int width;
        // Reads the shared setting on every call; a null value makes the string switch throw
        // NullPointerException.
        switch (AppSettings.paperWidth) {
            case "58mm":
                width = 32;
                break;

            case "80mm":
                width = 48;
                break;

            case "110mm":
                width = 64;
                break;

            case "针式基础模板":
                width = 106;
                break;

            // Any unrecognised setting gets 32, the same width as 58mm.
            default:
                width = 32;
                break;
        }

        return width;
    }
}
