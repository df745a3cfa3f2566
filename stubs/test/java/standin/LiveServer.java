/*
 * Stand-in for the live service's websocket server, which can't be had here: a Java-WebSocket
 * server on 127.0.0.1 that accepts connections, records the path each client opened and every
 * message it receives, and can push a message to its clients.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class LiveServer extends WebSocketServer {

    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public LiveServer() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        started.await();
    }

    /** @return the live base URL, as a ConnectConfig gives it */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Sends the message to every connected client. */
    public void push(String message) {
        broadcast(message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        paths.add(handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
