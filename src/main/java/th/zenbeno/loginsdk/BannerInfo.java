/*
 * Holds one banner's fields, all as public strings.
 */
package th.zenbeno.loginsdk;

// One banner of the banner server's list.
public class BannerInfo {
	public String strBannerId;
	public String strGameId;
	public String strActionType;
	public String strCheckPackage;
	public String strPackageName;
	public String strPackageUrl;
	public String strImageUrl;
	public String strPosition;
	public String strAnim;

	/**
	 * Stores each argument in the field of the same name. Nothing is parsed or checked, so empty
	 * or null values pass straight through.
	 */
	public BannerInfo(String strBannerId, String strGameId, String strActionType, String strCheckPackage,
			String strPackageName, String strPackageUrl, String strImageUrl, String strPosition, String strAnim) {
		this.strBannerId = strBannerId;
		this.strGameId = strGameId;
		this.strActionType = strActionType;
		this.strCheckPackage = strCheckPackage;
		this.strPackageName = strPackageName;
		this.strPackageUrl = strPackageUrl;
		this.strImageUrl = strImageUrl;
		this.strPosition = strPosition;
		this.strAnim = strAnim;
	}
}
