/*
 * startRecording opens the raw file and the microphone, then starts a worker thread that reads
 * until the shared volatile flag mRecording is cleared. stopRecordingAndConvertFile clears the
 * flag, waits for the worker, stops the recorder and converts the file. The worker alone writes
 * and closes the raw stream, while the calling thread owns the AudioRecord. close releases the
 * recorder and cleanFile removes the files. Stop returns false unless a recording is running.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import de.sciss.jump3r.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音：麦克风的 PCM 数据先写入原始文件（rawPath），停止后转换成音频附件文件（mp3Path）。
 * 录音开始时向 Handler 发 RECORD_AUDIO_START，录音过程中发 UPDATE_WAV（arg1 为音量分贝）。
 * 转换：8kHz 单声道 16 位 PCM 先写成 WAV，再由 jump3r（纯 Java 的 LAME）编码成 MP3，写在调用者给出的路径上。
 */
public class AudioRecorder2Mp3Util {

	/**
	 * Bit flags for cleanFile; RAW | MP3 deletes both files.
	 */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	private static final int UPDATE_WAV = 9524;
	private static final int RECORD_AUDIO_START = 9527;
	/**
	 * Samples per second. With 16-bit mono audio this is 16000 bytes per second, the byte rate
	 * written into the WAV header.
	 */
	private static final int SAMPLE_RATE = 8000;

	private final Context mContext;
	private final String mRawPath;
	private final String mMp3Path;
	private final Handler mHandler;

	private AudioRecord mRecord;
	private Thread mThread;
	private volatile boolean mRecording;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path, Handler handler) {
		mContext = context;
		mRawPath = rawPath;
		mMp3Path = mp3Path;
		mHandler = handler;
	}

	public boolean startRecording() {
		if (mRecording) {
			return false;
		}
		// At least SAMPLE_RATE / 5 = 1600 bytes, which is 800 samples or a tenth of a second; a
		// larger platform minimum wins. A negative error code from getMinBufferSize also ends up
		// at 1600.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		final OutputStream out;
		try {
			out = new FileOutputStream(mRawPath);
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			mRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			// Returns false while mRecording is still false, so no worker starts and a later start
			// can try again.
			return false;
		}
		// Set before the worker starts, so its loop condition is true on the first check.
		mRecording = true;
		send(RECORD_AUDIO_START, 0);
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// bufferSize is counted in bytes at two bytes per sample; 1600 bytes gives 800
				// shorts and a 1600-byte output array.
				short[] buffer = new short[bufferSize / 2];
				byte[] bytes = new byte[buffer.length * 2];
				try {
					while (mRecording) {
						int read = mRecord.read(buffer, 0, buffer.length);
						// A read of zero or a negative error code skips the chunk. The loop ends
						// only when the flag is cleared.
						if (read <= 0) {
							continue;
						}
						long sum = 0;
						for (int i = 0; i < read; i++) {
							// Sum of squares for the chunk's mean power. Each square is at most
							// 32768 squared, about 1.07e9, which still fits in an int before it is
							// added to the long.
							sum += buffer[i] * buffer[i];
							// Little-endian order, low byte first, which is the byte order of WAV
							// PCM data.
							bytes[i * 2] = (byte) buffer[i];
							bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
						}
						out.write(bytes, 0, read * 2);
						double mean = sum / (double) read;
						// Level in decibels is 10 times log10 of the mean square. A steady
						// amplitude of 1000 gives a mean of 1,000,000 and so 60; silence gives 0.
						send(UPDATE_WAV, mean > 0 ? (int) (10 * Math.log10(mean)) : 0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// The worker closes the stream itself, so the raw file is complete once
						// join returns.
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mThread.start();
		return true;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/** 停止录音，把原始 PCM 文件转换到附件文件 */
	public boolean stopRecordingAndConvertFile() {
		if (!mRecording) {
			return false;
		}
		mRecording = false;
		try {
			// Waits for the last chunk to be written before the conversion reads the file.
			mThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the conversion still goes ahead.
			Thread.currentThread().interrupt();
		}
		// Stopped only after the worker has finished, so no read is in progress on the recorder.
		mRecord.stop();
		try {
			convert(new File(mRawPath), new File(mMp3Path));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 删除文件：RAW 删除原始录音，MP3 删除转换结果 */
	public boolean cleanFile(int cleanFlag) {
		File file = null;
		if ((cleanFlag & RAW) != 0) {
			file = new File(mRawPath);
			file.delete();
		}
		if ((cleanFlag & MP3) != 0) {
			file = new File(mMp3Path);
			file.delete();
		}
		// Reflects only the last file handled. With RAW | MP3 it is true when the MP3 file is
		// gone, and with neither flag it is false.
		return file != null && !file.exists();
	}

	public void close() {
		// A second call does nothing because the field is then null.
		if (mRecord != null) {
			mRecord.release();
			mRecord = null;
		}
	}

	private void send(int what, int arg1) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what);
			// arg1 carries the value, for example the decibel level sent with UPDATE_WAV.
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}
	}

	private static void convert(File raw, File target) throws IOException {
		// Temporary WAV next to the target, so out.mp3 gives out.mp3.wav. The finally block
		// deletes it whether encoding succeeds or not.
		File wav = new File(target.getPath() + ".wav");
		try {
			writeWav(raw, wav);
			// -m m: mono
			if (new Main().run(new String[] { "--silent", "-m", "m", wav.getPath(), target.getPath() }) != 0) {
				// A non-zero exit status from the encoder becomes an IOException, which makes
				// stopRecordingAndConvertFile return false.
				throw new IOException("mp3 encoding failed");
			}
		} finally {
			wav.delete();
		}
	}

	private static void writeWav(File raw, File target) throws IOException {
		// The length is read before copying because the header must state the data size up front.
		long dataLength = raw.length();
		InputStream in = new FileInputStream(raw);
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(header(dataLength));
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Standard 44-byte PCM WAV header with little-endian fields. Single-byte writes rely on the
	 * array starting zeroed, so the upper byte of each 16-bit field is 0. For one second of audio,
	 * 16000 bytes, the RIFF size is 16036 and the data size is 16000.
	 */
	private static byte[] header(long dataLength) {
		int byteRate = SAMPLE_RATE * 2;
		byte[] h = new byte[44];
		putAscii(h, 0, "RIFF");
		// The RIFF size counts everything after this field: the 36 remaining header bytes plus the
		// data.
		putInt(h, 4, (int) (dataLength + 36));
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		// Length of the fmt chunk for plain PCM.
		putInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // mono
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		h[32] = 2; // block align
		h[34] = 16; // bits per sample
		putAscii(h, 36, "data");
		putInt(h, 40, (int) dataLength);
		return h;
	}

	/**
	 * Copies exactly four characters, each taken as one byte.
	 */
	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Little-endian 32-bit write; 8000, which is 0x1F40, becomes the bytes 40 1F 00 00.
	 */
	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
