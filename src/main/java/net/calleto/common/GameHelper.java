package net.calleto.common;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;

/**
 * Helpers shared by the start and the game activity. Calls into Lua go through the engine's
 * bridge on its GL thread, with the arguments as one JSON array.
 */
public class GameHelper {

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** The body of a GET, or "" itself when the request fails or the body is empty. */
	public static String getUrlContent(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			String body = new String(readAll(conn.getInputStream()), "UTF-8");
			return body.length() == 0 ? "" : body;
		} catch (Exception e) {
			return "";
		}
	}

	/** The file's MD5 in lower-case hex, or "" when it can't be read. */
	public static String getFileMD5(String path) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(readAll(new FileInputStream(path)));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The whole asset as text, or "" when there is none. */
	public static String ReadLocalFile(Context context, String filename) {
		try {
			return new String(readAll(context.getAssets().open(filename)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void callLuaFunc(final String luaFunctionName, ArrayList<?> args) {
		final String value = new JSONArray(args).toString();
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
			}
		});
	}

	/** Runs on the GL thread already (guagua.onFaceDialogResult). */
	public static void faceDialogResult(int retCode, String filename, String url) {
		JSONArray value = new JSONArray();
		value.put(retCode).put(filename).put(url);
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("face_dialog_result", value.toString());
	}

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
