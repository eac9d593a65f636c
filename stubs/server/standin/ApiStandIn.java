/*
 * Stand-in for the builder API (https://admin.example/api/v3/ and
 * https://admin.builder.example/api/v3/: getConfig, getFeed, getImage, getMLDescription,
 * registerEvent) and the marketplace items API (https://api.mercadolibre.com/items/<id>). It
 * serves HTTPS on 127.0.0.1:443 with the key the build makes, answers what its caller gave it and
 * records every request. The hosts file of the test run points those names here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn implements HttpHandler {

	private static final char[] PASSWORD = "stand-in".toCharArray();

	/** Each request as host and URI, such as "admin.example/api/v3/?m=getConfig&token=..". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	private final HttpsServer server;

	public ApiStandIn() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Gives the answer to the requests of key: "getConfig", "registerEvent",
	 * "getFeed:<secID>:<catID>", "getImage:<name>", "getMLDescription:<id>", or the path of an
	 * items API request, "/items/<id>". Others are answered 404.
	 */
	public ApiStandIn answer(String key, byte[] body) {
		answers.put(key, body);
		return this;
	}

	public ApiStandIn answer(String key, String body) {
		return answer(key, body.getBytes(StandardCharsets.UTF_8));
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(exchange.getRequestHeaders().getFirst("Host") + uri);
		byte[] body = answers.get(key(uri));
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String key(URI uri) {
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		String method = query.get("m");
		if (method == null)
			return uri.getPath();
		if (method.equals("getFeed"))
			return method + ":" + query.get("secID") + ":" + query.get("catID");
		if (method.equals("getImage"))
			return method + ":" + query.get("name");
		if (method.equals("getMLDescription"))
			return method + ":" + query.get("id");
		return method;
	}
}
