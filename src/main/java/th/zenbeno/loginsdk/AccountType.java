/*
 * Short codes of the login types, compared as plain strings; each is two lower-case characters.
 */
package th.zenbeno.loginsdk;

// Login types, as the setup file's "type" names them.
public class AccountType {
	public static final String ACCOUNT_TYPE_T1 = "t1";
	public static final String ACCOUNT_TYPE_W1 = "w1";
	public static final String ACCOUNT_TYPE_W2 = "w2";
	public static final String ACCOUNT_TYPE_Z1 = "z1";
	public static final String ACCOUNT_TYPE_R1 = "r1";
	public static final String ACCOUNT_TYPE_I1 = "i1";
	public static final String ACCOUNT_TYPE_NY = "ny";
	public static final String ACCOUNT_TYPE_PK = "pk";
	public static final String ACCOUNT_TYPE_H1 = "h1";
}
