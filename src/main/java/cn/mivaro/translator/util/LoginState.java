/*
 * Two login states: logged in or logged out.
 */
package cn.mivaro.translator.util;

public enum LoginState {
	LOGINED,
	LOGOUT;
}
