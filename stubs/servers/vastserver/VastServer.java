package vastserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the VAST ad server, an ad service that is not rebuilt here. It runs on 127.0.0.1,
 * serves the VAST documents a run gives it (an inline one, and the one a wrapper points to) and
 * records each request it receives, document fetches and tracking pings alike, in the order they
 * come.
 */
public class VastServer {

	private final HttpServer server;
	private final Map<String, byte[]> documents = new ConcurrentHashMap<String, byte[]>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public VastServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				requests.add(query == null ? path : path + "?" + query);
				byte[] document = documents.get(path);
				if (document == null) {
					// A ping: accepted, with nothing to send back.
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
					exchange.sendResponseHeaders(200, document.length);
					OutputStream out = exchange.getResponseBody();
					out.write(document);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	/** The base URL, http://127.0.0.1:port, that documents and pings are served under. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves the VAST document at the path (e.g. "/vast.xml"). */
	public void serve(String path, String vast) throws IOException {
		documents.put(path, vast.getBytes("UTF-8"));
	}

	/** The requests received so far (path and query), in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
