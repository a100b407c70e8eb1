// A plain stand-in for Instagram's sign-in service (OAuth implicit flow and /users/self), not a
// defect: the real service can't be reached here, so a run or a test points the app's
// "instaServer" setting at this server on 127.0.0.1.
package adib.khan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET /oauth/authorize?client_id&redirect_uri&response_type=token[&username=NAME] redirects to
 * redirect_uri#access_token=TOKEN for that user (DEFAULT_USER if none); GET
 * /v1/users/self/?access_token=TOKEN answers {"data":{"id":..,"username":..}}. Tokens and users
 * live in memory only.
 */
public class InstaAuthServer {

	public static final String DEFAULT_USER = "insta_user";

	private final Map<String, String> tokenUsers = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> userIds = new ConcurrentHashMap<String, Integer>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		InstaAuthServer authServer = new InstaAuthServer();
		authServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://127.0.0.1:" + authServer.port());
	}

	/** Starts on 127.0.0.1 at the port (0 = any free port). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/v1/users/self", this::self);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String redirect = query.get("redirect_uri");
		// Any client_id and redirect_uri pass here, unlike Instagram, which rejects a client_id or
		// redirect_uri not registered for an app.
		if (redirect == null || query.get("client_id") == null
				|| !"token".equals(query.get("response_type"))) {
			send(exchange, 400, "{\"error\":\"bad request\"}");
			return;
		}
		// The username query value signs that user in at once with no login or consent page,
		// unlike Instagram, which asks the person to log in and authorize the app.
		String user = query.containsKey("username") ? query.get("username") : DEFAULT_USER;
		userIds.computeIfAbsent(user, name -> nextId.getAndIncrement());
		String token = String.format("%032x", new BigInteger(128, random));
		tokenUsers.put(token, user);
		exchange.getResponseHeaders().set("Location", redirect + "#access_token=" + token);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private void self(HttpExchange exchange) throws IOException {
		String token = query(exchange).get("access_token");
		if (token == null) {
			send(exchange, 400, "{\"error\":\"missing access_token\"}");
			return;
		}
		String user = tokenUsers.get(token);
		if (user == null) {
			send(exchange, 404, "{\"error\":\"unknown access_token\"}");
			return;
		}
		send(exchange, 200, "{\"data\":{\"id\":\"" + userIds.get(user) + "\",\"username\":\""
				+ json(user) + "\"}}");
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) {
			return values;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return values;
	}

	private static String json(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
