// Stand-in for the push server that ServerRequest("get_push_data") calls (get_push_data.php),
// which can't be reached here. It serves one folder:
//   get_push_data.php?app_id=ID&...  answers {"meta":{"code":200},"data":<the file ID.json>},
//                                    or a meta code 404 with error_type and error_message when the
//                                    folder holds no message for that app;
//   any other path                   serves the folder's file at that path (icons, apks).
// Start: java stubs/pushserver/PushServer.java PORT FOLDER, then run the app with
// -Dpush.server.root=http://127.0.0.1:PORT/
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PushServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("push server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns it. */
	public static HttpServer start(int port, Path folder) throws IOException {
		Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.endsWith("/get_push_data.php")) {
					pushData(exchange, root);
				} else {
					Path file = root.resolve(path.substring(1)).normalize();
					if (file.startsWith(root) && Files.isRegularFile(file)) {
						send(exchange, 200, Files.readAllBytes(file));
					} else {
						send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
					}
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void pushData(HttpExchange exchange, Path root) throws IOException {
		String appId = queryParam(exchange.getRequestURI().getRawQuery(), "app_id");
		Path message = appId == null ? null : root.resolve(appId + ".json").normalize();
		String body;
		if (message != null && message.getParent().equals(root) && Files.isRegularFile(message)) {
			String data = new String(Files.readAllBytes(message), StandardCharsets.UTF_8);
			body = "{\"meta\":{\"code\":200},\"data\":" + data + "}";
		} else {
			body = "{\"meta\":{\"code\":404,\"error_type\":\"no_message\","
					+ "\"error_message\":\"no push message for this app\"}}";
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static String queryParam(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
