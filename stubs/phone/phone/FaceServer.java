/*
 * Stand-in for the game's face (avatar) upload server, part of the server on localhost:18080:
 * POST /face/upload?username=NAME with the picture as the body keeps it in memory (pictures, by
 * file name NAME.<type>) and answers JSON {"code":0,"filename":...,"url":...}; GET
 * /face/files/NAME.<type> serves it back.
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceServer {
	public static final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

	public static void register(HttpServer server) {
		server.createContext("/face/upload", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String userName = URLDecoder.decode(query.substring(query.indexOf("username=") + 9).split("&")[0], "UTF-8");
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				String filename = userName + "." + type.substring(type.indexOf('/') + 1);
				pictures.put(filename, Servers.body(exchange));
				JSONObject answer = new JSONObject();
				try {
					answer.put("code", 0);
					answer.put("filename", filename);
					answer.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/face/files/" + filename);
				} catch (JSONException e) {
					throw new IOException(e);
				}
				Servers.reply(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
			}
		});
		server.createContext("/face/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String filename = exchange.getRequestURI().getPath().substring("/face/files/".length());
				byte[] picture = pictures.get(filename);
				if (picture == null) {
					Servers.reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					Servers.reply(exchange, 200, "image/" + filename.substring(filename.lastIndexOf('.') + 1), picture);
				}
			}
		});
	}
}
