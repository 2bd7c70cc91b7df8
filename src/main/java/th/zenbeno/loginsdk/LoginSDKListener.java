package th.zenbeno.loginsdk;

// The game's listeners for login and registration results; the SDK calls the static ones.
public class LoginSDKListener {

	public static LoginListener mLoginListener;
	public static RegisListener mRegisListener;

	public interface LoginListener {
		void onSuccess(Result result);

		void onFailed(Result result);

		void onCancel(Result result);
	}

	public interface RegisListener {
		void onSuccess(Result result);

		void onFailed(Result result);

		void onCancel(Result result);
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	public void setRegisListener(RegisListener listener) {
		mRegisListener = listener;
	}
}
