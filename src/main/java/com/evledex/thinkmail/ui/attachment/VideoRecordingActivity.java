/*
 * Records one video with MediaRecorder onto a preview surface and returns the file path as the
 * activity result. A null mRecorder means idle, so the single button toggles between start and
 * stop. A setup failure finishes the activity with RESULT_CANCELED and a completed stop finishes
 * it with RESULT_OK. onPause releases the recorder without setting a result.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.upgrade.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录制视频附件：第一次点按钮开始录像，第二次停止，并把文件路径以 "mp4Url" 返回给 AttachMentFragment。
 */
public class VideoRecordingActivity extends Activity implements View.OnClickListener {

	private SurfaceView mSurfaceView;
	private Button mRecordBtn;
	private MediaRecorder mRecorder;
	private String mVideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_recording);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
		// Older platform versions need the PUSH_BUFFERS type for a camera preview surface; newer
		// versions set it themselves.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mRecordBtn = (Button) findViewById(R.id.video_record_btn);
		mRecordBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mRecorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		// Timestamped name under the app's audio and video folder, so each recording gets a new
		// file unless two start within the same second.
		mVideoPath = FileUtil.getAudioVedioPath(this) + File.separator + "video"
				+ df.format(new Date()) + ".mp4";
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: sources, output format, encoders, output file and
			// preview, then prepare and start. A different order throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setOutputFile(mVideoPath);
			mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
			mRecordBtn.setText(R.string.video_record_stop);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-set-up recorder and leaves with RESULT_CANCELED, so the caller
			// gets no path.
			mRecorder.release();
			mRecorder = null;
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void stopRecording() {
		try {
			// stop throws a RuntimeException when no valid data was recorded, such as a stop right
			// after start. The path is returned anyway.
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
		Intent data = new Intent();
		data.putExtra("mp4Url", mVideoPath);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen drops the recording in progress, but the activity stays open. Because
		// mRecorder is null again, the next click starts a new recording.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
