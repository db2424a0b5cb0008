/*
 * Stand-in for the ad server (ads.example), which is outside and not rebuilt here. A plain HTTP
 * server on this machine, on the JDK's com.sun.net.httpserver: /sp/xml/... answers the ad XML it
 * was given, /conv/... answers 200 and records the query it received (did=...), anything else 404.
 * stubs/hosts maps ads.example to 127.0.0.1, so the SDK's own address reaches it.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServerStub {
	private final HttpServer server;
	private volatile String adXml;
	/** Request URIs of ad XML requests and conversion requests, in order. */
	public final List<String> adRequests = new CopyOnWriteArrayList<>();
	public final List<String> conversions = new CopyOnWriteArrayList<>();

	public AdServerStub(int port, String adXml) throws IOException {
		this.adXml = adXml;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void setAdXml(String adXml) {
		this.adXml = adXml;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 404;
		String body = "";
		if (path.startsWith("/sp/xml/") && adXml != null) {
			adRequests.add(exchange.getRequestURI().toString());
			status = 200;
			body = adXml;
		} else if (path.startsWith("/conv/")) {
			conversions.add(exchange.getRequestURI().toString());
			status = 200;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
