/*
 * Stored as 1 or 2 in transfer_type; the 0 that FileTransfer.getTransferType returns when the
 * field is unset matches neither.
 */
package cn.evledex.common.http.values;

/**
 * Direction of a transfer record (the transfer_type column).
 */
public enum TransferType {
	download(1), upload(2);

	private final int value;

	TransferType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
