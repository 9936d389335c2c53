/*
 * Stand-in for the remote log WebSocket server (part of StandInServer): it accepts the app's log
 * connection and keeps every line it receives, in order.
 */
package stubs.server;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class LogEndpoint extends WebSocketServer {

    /** The lines received so far. */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    /** Counted down once the endpoint listens. */
    public final CountDownLatch started = new CountDownLatch(1);

    public LogEndpoint(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("log connection " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        lines.add(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("log endpoint: " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
