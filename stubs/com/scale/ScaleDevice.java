// Stand-in for the Zhiqi scale library (com.scale), which is not served. It reads the scale from the serial device
// file named in open() ("ttyS1:9600" = /dev/ttyS1), one text frame per line such as "ST,GS,+  1.235kg" (ST stable,
// US unstable, OL overload). readWeight() answers {status, weight, unit}: status 0 stable, 1 unstable, 2 overload,
// -1 port error, -2 no data, -3 a frame it cannot parse.
package com.scale;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScaleDevice {
    private static final Pattern WEIGHT = Pattern.compile("([-+]?\\s*\\d+(?:\\.\\d+)?)\\s*([a-zA-Z]*)");
    private BufferedReader reader;
    private OutputStream out;

    public int open(String portAndBaud, Context context) {
        String port = portAndBaud.split(":")[0];
        File device = new File("/dev", port);
        try {
            reader = new BufferedReader(new FileReader(device));
            out = new FileOutputStream(device, true);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        try {
            if (reader != null) {
                reader.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        reader = null;
        out = null;
    }

    public int tare() {
        return send("T");
    }

    public int zero() {
        return send("Z");
    }

    public String[] readWeight() {
        if (reader == null) {
            return new String[]{"-1", "", ""};
        }
        String line;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            return new String[]{"-2", "", ""};
        }
        if (line == null || line.trim().isEmpty()) {
            return new String[]{"-2", "", ""};
        }
        String[] parts = line.split(",");
        Matcher m = WEIGHT.matcher(parts[parts.length - 1]);
        if (!m.find()) {
            return new String[]{"-3", "", ""};
        }
        String status = "0";
        if (line.startsWith("US")) {
            status = "1";
        } else if (line.startsWith("OL")) {
            status = "2";
        }
        return new String[]{status, m.group(1).replace(" ", ""), m.group(2)};
    }

    private int send(String command) {
        if (out == null) {
            return -1;
        }
        try {
            out.write((command + "\r\n").getBytes());
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
