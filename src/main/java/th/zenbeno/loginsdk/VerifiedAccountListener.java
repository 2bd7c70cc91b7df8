package th.zenbeno.loginsdk;

// The game's listener for VerifiedAccountActivity's result (JSON text).
public class VerifiedAccountListener {

	public static VerifiedListener mVerifiedListener;

	public interface VerifiedListener {
		void onSuccessListener(String strResult);

		void onFailedListener(String strResult);
	}

	public void setVerifiedAccountListener(VerifiedListener listener) {
		mVerifiedListener = listener;
	}
}
