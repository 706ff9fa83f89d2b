// Stand-in for the Wintec scale class of the vendor jar (cn.wintec.wtandroidjar, obfuscated there as "a"), which is
// not served. It talks to the scale on a serial device file: z() reads one frame, h() turns a frame into its text,
// Pa() zeroes the scale, Pb() tares it, Pc() closes the port.
package cn.wintec.wtandroidjar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {
    private InputStream in;
    private OutputStream out;

    public a_2(String portName) {
        File device = portName.startsWith("/") ? new File(portName) : new File("/dev", portName);
        try {
            in = new FileInputStream(device);
            out = new FileOutputStream(device, true);
        } catch (IOException e) {
            in = null;
            out = null;
        }
    }

    /**
     * Reads one frame (up to data.length bytes, ending at a line feed) into data; 0 when a frame was read.
     */
    public int z(byte[] data) {
        if (in == null) {
            pause();
            return -1;
        }
        try {
            int len = 0;
            while (len < data.length) {
                int b = in.read();
                if (b < 0) {
                    pause();
                    return -1;
                }
                data[len++] = (byte) b;
                if (b == '\n') {
                    break;
                }
            }
            for (int i = len; i < data.length; i++) {
                data[i] = 0;
            }
            return 0;
        } catch (IOException e) {
            pause();
            return -1;
        }
    }

    /**
     * The frame as text, without control characters.
     */
    public String h(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            if (data[i] >= 0x20) {
                sb.append((char) data[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Zero command.
     */
    public boolean Pa() {
        return send('Z');
    }

    /**
     * Tare command.
     */
    public boolean Pb() {
        return send('T');
    }

    public void Pc() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }

    private boolean send(char command) {
        if (out == null) {
            return false;
        }
        try {
            out.write(new byte[]{(byte) command, '\r', '\n'});
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
    }
}
