// Server stand-in: the push channel of the app's cloud server (SocketSyncClient's connection, the "wsBase" of
// the area domains). It listens on 127.0.0.1 (the given port, 0 for a free one; DemoServer hands it out as wsBase's port), keeps
// every connection the app opens and reads its requests and heartbeats; it has no notifications of its own to
// push, so it answers nothing. While the app holds this connection, it counts itself online.
package cn.valririo.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PushServer {
    private final ServerSocket server;
    private final List<Socket> connections = new ArrayList<>();

    public PushServer(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        synchronized (connections) {
                            connections.add(socket);
                        }
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                read(socket);
                            }
                        }, "PushServer-connection");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        }, "PushServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket socket) {
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            while (in.read(buffer) >= 0) {
                // requests and heartbeats: nothing to push back
            }
        } catch (IOException closed) {
            // the app or stop() closed the connection
        }
        synchronized (connections) {
            connections.remove(socket);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Stops listening and closes every connection, as a server going away would.
     */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            connections.clear();
        }
    }
}
