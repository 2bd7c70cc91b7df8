package th.zenbeno.loginsdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-256 in CBC mode with PKCS5 padding. The key is the 32-character text the caller passes; its
// first 16 bytes are the IV. Cipher text travels as Base64.
public class AES256Cipher {

	public static String AES_Encode(String strText, String strKey)
			throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, strKey).doFinal(strText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String AES_Decode(String strText, String strKey)
			throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, strKey).doFinal(Base64.decode(strText, Base64.DEFAULT));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher cipher(int intMode, String strKey)
			throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] keyBytes = strKey.getBytes("UTF-8");
		byte[] ivBytes = new byte[16];
		System.arraycopy(keyBytes, 0, ivBytes, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(intMode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
		return cipher;
	}
}
