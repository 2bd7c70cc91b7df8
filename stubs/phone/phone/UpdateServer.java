/*
 * Stand-in for the update server: answers the update check (setting_apk.cfg's URL) with the XML
 * that ParseXmlService reads, serves the APK (the app's own package, as the phone was given it)
 * and the data files (zips holding ver.txt), and takes the install report of
 * mainActivity.PrecheckUrl. What it offers is chosen by a run through the static fields, or the
 * system properties update.version, update.message and update.data (the data files' versions,
 * comma-separated).
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
	public static final String BASE = "http://localhost:" + Servers.PORT + "/update/";
	public static int version = Integer.getInteger("update.version", 1);
	public static String message = System.getProperty("update.message", "");
	public static String[] dataVersions = System.getProperty("update.data", "1").split(",");
	/** The update check's answer: 200 with the XML, 200 with an empty body (answer false), or this status. */
	public static boolean answer = true;
	public static int status = 200;
	/** When set, the update check's body as it is. */
	public static String reply;
	/** The APK's bytes; null answers 404. */
	public static byte[] apk;
	public static final List<String> requests = new ArrayList<String>();

	static void register(HttpServer server) {
		server.createContext("/update/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring("/update/".length());
				requests.add(exchange.getRequestURI().toString());
				if (path.equals("check")) {
					String xml = reply != null ? reply : answer && status == 200 ? checkAnswer() : "";
					System.out.println("update server: " + status + " " + xml);
					Servers.reply(exchange, status, "text/xml", xml.getBytes("UTF-8"));
				} else if (path.startsWith("data")) {
					int index = Integer.parseInt(path.replaceAll("\\D", ""));
					Servers.reply(exchange, 200, "application/octet-stream", dataFile(dataVersions[index - 1]));
				} else if (apk == null) {
					Servers.reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					Servers.reply(exchange, 200, "application/vnd.android.package-archive", apk);
				}
			}
		});
		server.createContext("/allgames/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI().toString());
				System.out.println("install report: " + exchange.getRequestURI().getQuery());
				Servers.reply(exchange, 200, "text/plain", new byte[0]);
			}
		});
	}

	static String checkAnswer() throws IOException {
		StringBuilder xml = new StringBuilder("<update><version>" + version + "</version><url>" + BASE
				+ "warship.apk</url><message>" + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</message>");
		for (int i = 0; i < dataVersions.length; i++) {
			xml.append("<data ver=\"" + dataVersions[i] + "\" url=\"" + BASE + "data" + (i + 1) + ".bin\" size=\""
					+ dataFile(dataVersions[i]).length + "\"/>");
		}
		return xml.append("</update>").toString();
	}

	public static byte[] dataFile(String ver) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("ver.txt"));
		zip.write(ver.getBytes("UTF-8"));
		zip.close();
		return bytes.toByteArray();
	}
}
