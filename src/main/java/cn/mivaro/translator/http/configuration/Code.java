/*
 * Static string constants: a version value plus uid, sid and appsecret fields.
 */
package cn.mivaro.translator.http.configuration;

public class Code {
	public final static String v = "1.0.1";
	public final static String uid = "YOUR_UID";
	public final static String sid = "YOUR_SID";
	public final static String appsecret = "YOUR_APP_SECRET";
}
