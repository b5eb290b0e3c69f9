/*
 * Immutable description of one upload chunk. The params map is kept as given, not copied, so later
 * changes the caller makes to it show through. For example, startOffset 1048576 with blockSize
 * 524288 covers bytes 1048576 to 1572863.
 */
package cn.evledex.common.http.filetransfer.vo;

import java.util.Map;

/**
 * The form fields sent with an upload and the part of the file to send: from startOffset,
 * blockSize bytes (-1: to the end of the file).
 */
public class UploadData {

	private final Map<String, String> uploadStringParams;
	private final long startOffset;
	private final long blockSize;

	public UploadData(Map<String, String> uploadStringParams, long startOffset, long blockSize) {
		this.uploadStringParams = uploadStringParams;
		this.startOffset = startOffset;
		this.blockSize = blockSize;
	}

	public Map<String, String> getUploadStringParams() {
		return uploadStringParams;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getBlockSize() {
		return blockSize;
	}
}
