/* Stand-in for the host platform's websocket server: on 127.0.0.1, at a port the system picks, with one client that keeps what it receives. */
package gama.api.runtime;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.*;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.*;
import org.java_websocket.server.WebSocketServer;

public class WebSocketHost extends WebSocketServer {
	/** The binary messages the client received. */
	public final BlockingQueue<ByteBuffer> received = new LinkedBlockingQueue<>();
	final CompletableFuture<WebSocket> opened = new CompletableFuture<>(), started = new CompletableFuture<>();
	public WebSocketClient client;

	public WebSocketHost() { super(new InetSocketAddress("127.0.0.1", 0)); }

	/** Starts the server and its client; returns the server's side of their connection. */
	public WebSocket open() throws Exception {
		start();
		started.get(10, TimeUnit.SECONDS);
		client = new WebSocketClient(new URI("ws://127.0.0.1:" + getPort())) {
			public void onMessage(ByteBuffer b) { received.add(b); }

			public void onOpen(ServerHandshake h) {}

			public void onMessage(String s) {}

			public void onClose(int c, String r, boolean remote) {}

			public void onError(Exception e) {}
		};
		client.connectBlocking();
		return opened.get(10, TimeUnit.SECONDS);
	}

	/** Closes the client once it has received all that was sent, then the server. */
	public void close() throws InterruptedException {
		client.closeBlocking();
		stop();
	}

	@Override
	public void onStart() { started.complete(null); }

	@Override
	public void onOpen(WebSocket c, ClientHandshake h) { opened.complete(c); }

	@Override
	public void onClose(WebSocket c, int code, String r, boolean remote) {}

	@Override
	public void onMessage(WebSocket c, String m) {}

	@Override
	public void onError(WebSocket c, Exception e) {}
}
