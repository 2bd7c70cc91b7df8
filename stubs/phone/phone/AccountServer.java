/*
 * Stand-in for the login SDK's servers: the account server (login, register, guest, Facebook
 * login, verify), the banner server (list, click, pictures) and the web pages (notices, more,
 * forgot password). It keeps the accounts in memory, checks passwords, gives each device one guest
 * id, and signs each login answer as the SDK checks it: SKey = MD5(MD5(secret + "|" + userid)),
 * with the secret of the app's setup file (res/raw/setupurl).
 */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountServer {
	public static final String BASE = "http://localhost:" + Servers.PORT;
	/** The banner ids of the clicks reported, in order. */
	public static final List<String> bannerClicks = new ArrayList<String>();

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, Account> byUserId = new HashMap<String, Account>();
	/**
	 * Accounts live only in memory and ids count up from here, so a restart of the server forgets
	 * every account.
	 */
	private static int nextUserId = 100001;
	private static JSONObject setup;

	static class Account {
		String userId;
		String password;
		String email;
	}

	public static void register(HttpServer server) {
		server.createContext("/account/login", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				Account account = accounts.get(in.getString("account_type") + ":" + in.getString("acc_name"));
				if (account == null) {
					return fail("1102", "This ID is not registered");
				}
				if (!account.password.equals(in.getString("password"))) {
					return fail("1103", "Wrong password");
				}
				return signed(account, "Login success");
			}
		}));
		server.createContext("/account/register", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				String key = in.getString("account_type") + ":" + in.getString("acc_name");
				if (accounts.containsKey(key)) {
					return fail("1104", "This ID is already taken");
				}
				if (!in.getString("password").equals(in.getString("confirmpassword"))) {
					return fail("1105", "Passwords do not match");
				}
				Account account = newAccount(key, in.getString("password"));
				account.email = in.optString("email");
				return signed(account, "Register success");
			}
		}));
		server.createContext("/account/guest", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				String key = "guest:" + in.getString("imei");
				Account account = accounts.get(key);
				if (account == null) {
					account = newAccount(key, "");
				}
				return signed(account, "Login success");
			}
		}));
		server.createContext("/account/facebook", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				// Any non-empty token is accepted; nothing checks it with Facebook.
				if (in.optString("token").isEmpty()) {
					return fail("1106", "Facebook sign-in failed");
				}
				String key = "facebook:" + in.getString("acc_name");
				Account account = accounts.get(key);
				if (account == null) {
					account = newAccount(key, "");
				}
				return signed(account, "Login success");
			}
		}));
		// Turns the user id's account (a guest's) into an id account of its own name and password.
		server.createContext("/account/verify", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				Account account = byUserId.get(in.getString("uid"));
				String key = "t1:" + in.getString("username").toLowerCase();
				if (account == null) {
					return fail("1107", "Unknown user id");
				}
				if (accounts.containsKey(key)) {
					return fail("1104", "This ID is already taken");
				}
				if (!in.getString("passwd").equals(in.getString("confirm_passwd"))) {
					return fail("1105", "Passwords do not match");
				}
				account.password = in.getString("passwd");
				account.email = in.optString("email");
				// The account keeps its guest key as well, so the device's guest login still
				// reaches the same user id.
				accounts.put(key, account);
				return signed(account, "Verify success");
			}
		}));
		server.createContext("/banner/list", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				if (!bannerKeyOk(in)) {
					return fail("102", "Wrong key");
				}
				JSONArray banners = new JSONArray();
				for (int i = 1; i <= 3; i++) {
					banners.put(new JSONObject().put("banner_id", "" + i).put("gid", in.getString("game_id"))
							.put("action_type", i == 2 ? "1" : "2").put("check_package", "false")
							.put("package_name", "com.evtator.warship").put("package_url", BASE + "/web/notices")
							.put("image_url", BASE + "/banner/image/" + i + ".png")
							.put("position", i == 1 ? "left" : "right")
							.put("animation", new String[] { "fadein", "left", "up" }[i - 1]));
				}
				return new JSONObject().put("code", "101").put("banner", banners);
			}
		}));
		server.createContext("/banner/click", json(new Answer() {
			public JSONObject answer(JSONObject in) throws Exception {
				if (!bannerKeyOk(in)) {
					return fail("102", "Wrong key");
				}
				synchronized (bannerClicks) {
					bannerClicks.add(in.getString("banner_id"));
				}
				return new JSONObject().put("code", "101");
			}
		}));
		server.createContext("/banner/image/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
				Color[] colours = { Color.ORANGE, Color.CYAN, Color.MAGENTA };
				// Each picture is a flat 320x48 block in one of three colours picked by the name's
				// hash, not banner art.
				int colour = colours[Math.abs(name.hashCode()) % 3].getRGB();
				BufferedImage image = new BufferedImage(320, 48, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 320; x++) {
					for (int y = 0; y < 48; y++) {
						image.setRGB(x, y, colour);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				Servers.reply(exchange, 200, "image/png", png.toByteArray());
			}
		});
		server.createContext("/web/notices", page("Notices", "<p>Welcome back, Admiral! The fleet is ready.</p>"));
		server.createContext("/web/more", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String server = query(exchange, "server_id").replace("&", "&amp;").replace("<", "&lt;");
				page("More", "<p>News and events of server " + server + ".</p>").handle(exchange);
			}
		});
		server.createContext("/web/forgot", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestMethod().equals("POST")) {
					Map<String, String> form = form(new String(Servers.body(exchange), "UTF-8"));
					Account account = accounts.get("t1:" + String.valueOf(form.get("acc_name")).toLowerCase());
					boolean known = account != null && account.email != null && account.email.equals(form.get("email"));
					// Nothing is sent and no password changes; only whether the ID and e-mail
					// match picks the page.
					page("Forgot password", known ? "<p>A new password was sent to your e-mail.</p>"
							: "<p>No account with this ID and e-mail.</p>").handle(exchange);
					return;
				}
				page("Forgot password", "<form method='post'>ID <input name='acc_name'><br>E-mail <input name='email'><br>"
						+ "<input type='submit' value='Send'></form>").handle(exchange);
			}
		});
	}

	interface Answer {
		JSONObject answer(JSONObject in) throws Exception;
	}

	/** A POST of JSON, answered with JSON; a body that isn't the JSON expected gets 400. */
	private static HttpHandler json(final Answer answer) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				JSONObject out;
				synchronized (accounts) {
					try {
						out = answer.answer(new JSONObject(new String(Servers.body(exchange), "UTF-8")));
					} catch (Exception e) {
						Servers.reply(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes("UTF-8"));
						return;
					}
				}
				Servers.reply(exchange, 200, "application/json", out.toString().getBytes("UTF-8"));
			}
		};
	}

	private static HttpHandler page(final String title, final String body) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
						+ "</body></html>";
				Servers.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
			}
		};
	}

	private static Account newAccount(String key, String password) {
		Account account = new Account();
		account.userId = "" + nextUserId++;
		account.password = password;
		accounts.put(key, account);
		byUserId.put(account.userId, account);
		return account;
	}

	private static JSONObject signed(Account account, String message) throws Exception {
		String secret = setup().getString("secret_key");
		return new JSONObject().put("code", "1101").put("message", message).put("userid", account.userId)
				.put("SKey", md5(md5(secret + "|" + account.userId)));
	}

	private static JSONObject fail(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static boolean bannerKeyOk(JSONObject in) throws Exception {
		String key = setup().getString("banner_authen_key") + in.getString("game_id");
		return in.getString("sdk_authen_key").equals(md5(md5(key)));
	}

	private static JSONObject setup() throws Exception {
		if (setup == null) {
			// The path is taken from the working directory, so the server must run from the module
			// folder; without the file, every signed answer and banner call throws inside json()
			// and gets a 400.
			File file = new File(System.getProperty("user.dir"), "src/main/res/raw/setupurl");
			setup = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		}
		return setup;
	}

	private static String query(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		return String.valueOf(form(query == null ? "" : query).get(name));
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				values.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return values;
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
