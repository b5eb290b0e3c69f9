/*
 * Unchecked exception for credential errors; the DroidException constructor logs its message.
 */
package cn.evledex.library.error;

public class DroidCredentialsException extends DroidException {
	private static final long serialVersionUID = 1L;

	public DroidCredentialsException(String msg) {
		super(msg);
	}
}
