// Device stand-in: a network printer on loopback. It listens on 127.0.0.1 (port 9100 by default, as the app's
// network printers use), accepts any number of connections and keeps every byte it is sent, so a test or the start
// can read back what the app printed. text() decodes all that arrived as GB18030 (TSPL label commands are plain
// text); printedText() also strips the ESC/POS command sequences the app's receipt printers send.
package cn.valririo.stub.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class LoopbackPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean running = true;

    public LoopbackPrinter() throws IOException {
        this(9100);
    }

    public LoopbackPrinter(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = server.accept();
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                read(socket);
                            }
                        }, "LoopbackPrinter-conn");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "LoopbackPrinter");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket socket) {
        byte[] buffer = new byte[4096];
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (received) {
                    received.write(buffer, 0, n);
                    received.notifyAll();
                }
            }
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public String text() {
        return new String(bytes(), Charset.forName("GB18030"));
    }

    /**
     * What arrived, without the ESC/POS commands the app sends (init, fonts, cut, beep, drawer, barcode setup).
     */
    public String printedText() {
        byte[] b = bytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xff;
            if (c == 27 || c == 28 || c == 29 || c == 16) {
                i += commandLength(b, i);
                continue;
            }
            if (c == 13) {
                i++;
                continue;
            }
            out.write(c);
            i++;
        }
        return new String(out.toByteArray(), Charset.forName("GB18030"));
    }

    private static int commandLength(byte[] b, int i) {
        int c = b[i] & 0xff;
        int next = i + 1 < b.length ? b[i + 1] & 0xff : 0;
        if (c == 16) {
            return 3;
        }
        if (c == 27) {
            switch (next) {
                case '@':
                case '2':
                    return 2;
                case 'p':
                    return 5;
                case 'B':
                    return 4;
                default:
                    return 3;
            }
        }
        if (c == 29) {
            if (next == 'V') {
                return i + 2 < b.length && b[i + 2] == 49 ? 4 : 3;
            }
            if (next == 'k' && i + 3 < b.length) {
                return 4;
            }
            return 3;
        }
        return 3;
    }

    /**
     * Waits until what arrived contains the given text, or the timeout passes; returns whether it did.
     */
    public boolean awaitText(String expected, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (!printedText().contains(expected)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                received.wait(left);
            }
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        running = false;
        server.close();
    }
}
