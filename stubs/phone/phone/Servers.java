/*
 * Stand-in for the game's servers (update, account, banner, web pages, face upload): one small
 * HTTP server on this machine, localhost:18080, where the app's settings point. Each part adds its
 * paths in its own register(server).
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import net.calleto.common.GameHelper;

public class Servers {
	public static final int PORT = 18080;
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		UpdateServer.register(server);
		AccountServer.register(server);
		FaceServer.register(server);
		server.start();
	}

	public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		return GameHelper.readAll(exchange.getRequestBody());
	}
}
