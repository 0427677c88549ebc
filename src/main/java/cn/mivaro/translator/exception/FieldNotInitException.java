/*
 * Checked exception whose message names a field, for example "Field not init: q".
 */
package cn.mivaro.translator.exception;

public class FieldNotInitException extends Exception {
	private static final long serialVersionUID = 1L;

	public FieldNotInitException(String fieldName) {
		super("Field not init: " + fieldName);
	}
}
