/*
 * Has no layout of its own: onCreate opens the system picker at once, and onActivityResult either
 * finishes straight away or starts a worker thread for the upload. Every outcome goes through
 * finishWith, which moves back to the UI thread, hands the result to the running guagua instance
 * and closes this activity.
 */
package net.calleto.handgame.myacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.calleto.common.GameHelper;

import org.json.JSONObject;

/**
 * The face (avatar) picker opened by guagua.showFaceDialog(url, username): the player picks a
 * picture, which is POSTed as the request body to url?username=..., and the server's answer (JSON
 * "code", "filename", "url") goes back through guagua.onFaceDialogResult. A cancelled pick hands
 * back RET_CANCELED, a failed upload RET_FAILED.
 */
public class FaceUtil extends Activity {
	static final int RET_CANCELED = -1;
	static final int RET_FAILED = -2;
	private static final int REQUEST_PICK = 1;
	private String m_url;
	private String m_userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_url = getIntent().getStringExtra("url");
		m_userName = getIntent().getStringExtra("username");
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, or one that returns no content uri, counts as RET_CANCELED.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finishWith(RET_CANCELED, "", "");
			return;
		}
		final Uri picture = data.getData();
		// The upload reads the whole picture into memory and waits on the network, so it runs off
		// the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String type = getContentResolver().getType(picture);
					// username is added with & when m_url already has a query and with ?
					// otherwise. A url ending in /up becomes /up?username=..., and one ending in
					// /up?a=1 becomes /up?a=1&username=....
					HttpURLConnection conn = (HttpURLConnection) new URL(m_url + (m_url.contains("?") ? "&" : "?") + "username=" + URLEncoder.encode(m_userName, "UTF-8")).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// Uses the provider's mime type, or image/jpeg when the provider gives none.
					conn.setRequestProperty("Content-Type", type == null ? "image/jpeg" : type);
					OutputStream out = conn.getOutputStream();
					out.write(GameHelper.readAll(getContentResolver().openInputStream(picture)));
					out.close();
					// An error status makes getInputStream throw, and a body without an integer
					// code makes getInt throw; both end as RET_FAILED.
					JSONObject answer = new JSONObject(new String(GameHelper.readAll(conn.getInputStream()), "UTF-8"));
					finishWith(answer.getInt("code"), answer.optString("filename"), answer.optString("url"));
				} catch (Exception e) {
					Log.e("FaceUtil", "upload failed", e);
					finishWith(RET_FAILED, "", "");
				}
			}
		}).start();
	}

	private void finishWith(final int retCode, final String filename, final String url) {
		// guagua.onFaceDialogResult is called before finish, and guagua.actInstance must be a live
		// guagua by then.
		runOnUiThread(new Runnable() {
			public void run() {
				((guagua) guagua.actInstance).onFaceDialogResult(retCode, filename, url);
				finish();
			}
		});
	}
}
