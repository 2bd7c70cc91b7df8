/*
 * Carries the outcome of a login or registration: the constructor fixes all twelve values, and the
 * fields are private with getters only, so the object cannot change after it is built.
 */
package th.zenbeno.loginsdk;

// What a login or registration hands to the game's listener.
public class Result {
	private String strStatus;
	private String strMessageCode;
	private String strUserId;
	private String strUserAccount;
	private String strPassword;
	private String strRemember;
	private String strLoginFacebookStatus;
	private String strFacebookToken;
	private String strLoginWith;
	private String strShareUserAccountStatus;
	private String strSKey;
	private String strTimeline;

	/**
	 * All twelve parameters are Strings, so two swapped arguments still compile; callers must keep
	 * this exact order.
	 */
	public Result(String strStatus, String strMessageCode, String strUserId, String strUserAccount,
			String strPassword, String strRemember, String strLoginFacebookStatus, String strFacebookToken,
			String strLoginWith, String strShareUserAccountStatus, String strSKey, String strTimeline) {
		this.strStatus = strStatus;
		this.strMessageCode = strMessageCode;
		this.strUserId = strUserId;
		this.strUserAccount = strUserAccount;
		this.strPassword = strPassword;
		this.strRemember = strRemember;
		this.strLoginFacebookStatus = strLoginFacebookStatus;
		this.strFacebookToken = strFacebookToken;
		this.strLoginWith = strLoginWith;
		this.strShareUserAccountStatus = strShareUserAccountStatus;
		this.strSKey = strSKey;
		this.strTimeline = strTimeline;
	}

	/**
	 * Getters hand back the stored strings as given, null included, with no parsing or defaults.
	 */
	public String getStatus() {
		return strStatus;
	}

	public String getMessageCode() {
		return strMessageCode;
	}

	public String getUserId() {
		return strUserId;
	}

	public String getUserAccount() {
		return strUserAccount;
	}

	public String getLoginFacebookStatus() {
		return strLoginFacebookStatus;
	}

	public String getLoginWith() {
		return strLoginWith;
	}

	public String getSKey() {
		return strSKey;
	}

	public String getTimeline() {
		return strTimeline;
	}
}
