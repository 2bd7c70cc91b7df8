package th.zenbeno.loginsdk;

import java.security.MessageDigest;

public class MD5 {

	// The MD5 digest of the text's UTF-8 bytes, in lower-case hex.
	public static String CMD5(String strText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strText.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
