package th.zenbeno.loginsdk;

// A remembered account of the shared remember file.
public class RememberObject {
	public String strUsername;
	public String strPassword;
	public String strUserType;

	public RememberObject(String strUsername, String strPassword, String strUserType) {
		this.strUsername = strUsername;
		this.strPassword = strPassword;
		this.strUserType = strUserType;
	}
}
