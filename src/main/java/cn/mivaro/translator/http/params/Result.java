/*
 * Base for response beans that must report whether their content validates.
 */
package cn.mivaro.translator.http.params;

public abstract class Result {
	public abstract boolean validate();
}
