/*
 * Holds one login entry's names, addresses and flags as public fields that callers read and write
 * directly; the constructor only copies its eight arguments in order, with no checks or defaults.
 */
package th.zenbeno.loginsdk;

// One entry of the setup file's Login array.
public class LoginInfo {
	public String strName;
	public String strTpye;
	public String strLoginUrl;
	public String strRegisUrl;
	public String strForgotUrl;
	public boolean bDefaultLogin;
	public String strRegisRequireEmail;
	public String strAccountIs;

	public LoginInfo(String strName, String strTpye, String strLoginUrl, String strRegisUrl, String strForgotUrl,
			boolean bDefaultLogin, String strRegisRequireEmail, String strAccountIs) {
		this.strName = strName;
		this.strTpye = strTpye;
		this.strLoginUrl = strLoginUrl;
		this.strRegisUrl = strRegisUrl;
		this.strForgotUrl = strForgotUrl;
		this.bDefaultLogin = bDefaultLogin;
		this.strRegisRequireEmail = strRegisRequireEmail;
		this.strAccountIs = strAccountIs;
	}
}
