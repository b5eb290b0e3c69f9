/*
 * Unchecked exception for parse failures; the DroidException constructor logs its message.
 */
package cn.evledex.library.error;

public class DroidParseException extends DroidException {
	private static final long serialVersionUID = 1L;

	public DroidParseException(String msg) {
		super(msg);
	}
}
