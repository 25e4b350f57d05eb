/*
 * Stand-in for the SDK's server (a game service that is not rebuilt here): HTTPS on 127.0.0.1,
 * in memory. It keeps every request it receives and computes its answers from them: guest and
 * platform accounts, orders, purchase reports, role reports (a guest's account center has a tip:
 * bind the account), crash logs and source events. Its key store is the build's self-signed one
 * (system property standin.keystore, password "standin").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {

	private static HttpsServer server;
	private static final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	/** user name -> {token, channel, bound} */
	private static final Map<String, String[]> users = new HashMap<String, String[]>();
	/** device id or platform account -> user name */
	private static final Map<String, String> accounts = new HashMap<String, String>();
	/** order id -> {user name, product id, "paid" once reported} */
	private static final Map<String, String[]> orders = new HashMap<String, String[]>();

	public static synchronized void start(int port) throws Exception {
		if (server != null) {
			return;
		}
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", SdkServer::handle);
		server.start();
	}

	/** The form fields of each request to the path, in order. */
	public static synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = received.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	public static synchronized void clear() {
		received.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer;
		synchronized (SdkServer.class) {
			received.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>()).add(form);
			answer = answer(path, form);
		}
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(String path, Map<String, String> form) {
		String[] user = users.get(value(form, "userName"));
		switch (path) {
		case "/login/guest":
			return login(value(form, "deviceId"), "guest", false);
		case "/login/platform":
			return login(value(form, "platformUserId"), "platform" + value(form, "platform"), true);
		case "/pay/order":
			if (user == null || value(form, "productId").isEmpty() || !isPrice(value(form, "price"))) {
				return refuse("no such user, product or price");
			}
			String orderId = "O" + (orders.size() + 1);
			orders.put(orderId, new String[] { value(form, "userName"), value(form, "productId"), "" });
			return "{\"code\":0,\"orderId\":\"" + orderId + "\"}";
		case "/pay/success":
			String[] order = orders.get(value(form, "orderId"));
			if (order == null || !order[1].equals(value(form, "productId")) || !order[2].isEmpty()) {
				return refuse("no such unpaid order");
			}
			order[2] = "paid";
			return "{\"code\":0}";
		case "/role":
			if (user == null) {
				return refuse("no such user");
			}
			return "{\"code\":0,\"tip\":" + ("1".equals(user[2]) ? 0 : 1) + "}";
		case "/crash":
		case "/event/source":
			return "{\"code\":0}";
		default:
			return null;
		}
	}

	private static String login(String account, String channel, boolean bound) {
		if (account.isEmpty()) {
			return refuse("no account");
		}
		String key = channel + ":" + account;
		String name = accounts.get(key);
		if (name == null) {
			name = "U" + (users.size() + 1000);
			accounts.put(key, name);
			users.put(name, new String[] { "", channel, bound ? "1" : "0" });
		}
		String[] user = users.get(name);
		user[0] = UUID.randomUUID().toString().replace("-", "");
		return "{\"code\":0,\"userName\":\"" + name + "\",\"area\":\"" + user[0] + "\",\"userChan\":\"" + user[1]
				+ "\",\"bind\":" + user[2] + "}";
	}

	private static boolean isPrice(String price) {
		try {
			return Float.parseFloat(price) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String refuse(String message) {
		return "{\"code\":1,\"msg\":\"" + message + "\"}";
	}

	static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
