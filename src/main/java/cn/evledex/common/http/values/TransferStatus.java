/*
 * getValue is the number stored in transfer_status. Reordering the constants is harmless, but
 * changing a value would make stored rows read as a different status.
 */
package cn.evledex.common.http.values;

/**
 * State of a transfer record (the transfer_status column).
 */
public enum TransferStatus {
	ready(0), working(1), pause(2), success(3), fail(4), cancel(5);

	private final int value;

	TransferStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
