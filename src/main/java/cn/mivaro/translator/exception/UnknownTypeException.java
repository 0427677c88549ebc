/*
 * Checked exception whose message reports a field type name that was not recognized.
 */
package cn.mivaro.translator.exception;

public class UnknownTypeException extends Exception {
	private static final long serialVersionUID = 8395496083454464201L;

	public UnknownTypeException(String typeName) {
        super("Not recognized filed type: " + typeName);
    }
}
