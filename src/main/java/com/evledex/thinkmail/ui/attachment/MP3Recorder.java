/*
 * Only stores values: a path and sample rate fixed at construction, plus a Handler that setHandle
 * can replace at any time.
 */
package com.evledex.thinkmail.ui.attachment;

import android.os.Handler;

/**
 * 一次录音的目标：输出文件路径、采样率和接收录音状态消息的 Handler。
 * 实际的录音和转换由 AudioRecorder2Mp3Util 完成。
 */
public class MP3Recorder {

	private final String mFilePath;
	private final int mSampleRate;
	private Handler mHandler;

	public MP3Recorder(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}
}
