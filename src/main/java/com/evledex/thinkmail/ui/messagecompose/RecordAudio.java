/*
 * Runs a hold-to-record voice clip panel for message compose. Pressing the record button starts
 * recording into a timestamped MP3 path, and releasing it stops and converts the recording and
 * shows its length in seconds. The user can then play or pause the clip, discard its file, or
 * confirm it, which passes the path to the RecordEnd callback. Two java.util.Timer tasks, one
 * counting recorded seconds up and one counting playback seconds down, run off the UI thread and
 * post message codes to hander, which updates the views on its own thread. initView must run
 * before any touch or click is handled, because it attaches the listeners and creates filePaths.
 */
package com.evledex.thinkmail.ui.messagecompose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.ui.attachment.AudioRecorder2Mp3Util;
import com.evledex.thinkmail.ui.attachment.MP3Recorder;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudio {
    private MediaPlayer mediaPlayer;

    public ArrayList<Attachment> mAttachments;
    public String recordAudioFilePath;
    public static String TAG = "RecordAudio";
    /**
     * timer counts recording seconds and playTimer counts down during playback; each is cancelled
     * and set to null when it stops, so a null value means that timer is not running.
     */
    private Timer timer, playTimer;
    /**
     * Message codes handled by hander. RECORDING_AUDIO is posted once the 120-second limit is
     * reached, and RECORD_AUDIO_END is posted on each earlier recording tick.
     */
    private final int RECORDING_AUDIO = 6;
    private final int RECORD_AUDIO_END = 7;
    /**
     * No code in this class sends UPDATE_WAV or RECORD_AUDIO_START; hander only handles them, and
     * hander is passed to the recorder utilities.
     */
    public final int UPDATE_WAV = 9524;
    public final int STOP_WAV = 9525;
    public final int RECORD_AUDIO_START = 9527;
    public final int PLAYING_AUDIO = 9526;
    public final int PLAYING_AUDIO_END = 9528;
    public final int STOP_TIMER = 9529;
    private AudioRecorder2Mp3Util util = null;
    /**
     * Recorded seconds. The timer thread increments it and hander reads it, and getMp3Length uses
     * it as a fallback length.
     */
    private int time = 0;
    private Context mContext;
    private MP3Recorder recorder;
    public int mMaxLoaderId = 0;
    private RecordEnd recordEnd;
    /**
     * Clip length in seconds. ACTION_UP sets it, the play timer decrements it as a countdown, and
     * PLAYING_AUDIO_END reloads it from the file.
     */
    public int mp3Length = 0;

    private TimerTask recordAudioTask;
    private TimerTask palyTask;
    /**
     * isPlay becomes true when playback starts and stays true while paused. Completion or a player
     * error clears it. isPaused is flipped by each pauseAudio call.
     */
    private boolean isPlay = false;
    /**
     * Every confirmed path is collected here, including the same path again if confirm is tapped
     * more than once.
     */
    private List<String> filePaths;
    private boolean isPaused = false;

    private LinearLayout audio_ly, audio_end_ly;
    private RelativeLayout audio_recording_ly;
    private Button record_audio_btn;
    private TextView audio_time_tx;
    private TextView record_time_tx;
    private ImageView wave_image, paly_audio_image, audio_end_close, audio_end_ok;

    /**
     * Only stores the views and the callback; nothing is wired until initView is called.
     */
    public RecordAudio(Context context, LinearLayout audio_ly, LinearLayout audio_end_ly, RelativeLayout audio_recording_ly,
                       Button record_audio_btn, TextView audio_time_tx, TextView record_time_tx, ImageView wave_image, ImageView paly_audio_image,
                       ImageView audio_end_close, ImageView audio_end_ok, RecordEnd recordEnd) {
        this.mContext = context;
        this.audio_ly = audio_ly;
        this.audio_end_ly = audio_end_ly;
        this.audio_recording_ly = audio_recording_ly;
        this.record_audio_btn = record_audio_btn;
        this.audio_time_tx = audio_time_tx;
        this.record_time_tx = record_time_tx;
        this.wave_image = wave_image;
        this.paly_audio_image = paly_audio_image;
        this.audio_end_close = audio_end_close;
        this.audio_end_ok = audio_end_ok;
        this.recordEnd = recordEnd;
    }


    public void initView() {
        filePaths = new ArrayList<String>();
        paly_audio_image.setOnClickListener(onClick);
        audio_end_ok.setOnClickListener(onClick);
        audio_end_close.setOnClickListener(onClick);
        record_audio_btn.setOnTouchListener(onTouch);
    }

    /**
     * Restarts the recording counter: it cancels any running timer, resets time and schedules a
     * daemon timer. This runs when hander receives RECORD_AUDIO_START.
     */
    public void startRecord() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (time > 0)
            time = 0;
        timer = new Timer(true);
        recordAudioTask = new TimerTask() {
            public void run() {
                // At the limit, the task cancels its own timer and posts RECORDING_AUDIO, which
                // only swaps the layouts; stopping the recorder is done in the ACTION_UP branch.
                if (time >= 120) {
                    timer.cancel();
                    timer = null;
                    Message message = new Message();
                    message.what = RECORDING_AUDIO;
                    hander.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = RECORD_AUDIO_END;
                    message.arg1 = time;
                    hander.sendMessage(message);
                }
                // The increment comes after the post, so the first tick reports 0 and the tenth
                // reports 9.
                time++;
            }
        };

        // The first tick comes after 1000 ms and later ticks every 1000 ms, each adding one to
        // time. So time reaches 120 on the 121st tick, 1 + 120 = 121 s after the start.
        timer.schedule(recordAudioTask, 1000, 1000);
    }

    /**
     * 获取录音的时间
     */
    @SuppressLint("NewApi")
    private String getMp3Length() {
        String length = "";
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        if (!StringUtils.isNullOrEmpty(recordAudioFilePath)) {
            File localFile = new File(recordAudioFilePath);
            if (localFile.isFile()) {
                // Files of 2000 bytes or less skip the metadata lookup and fall through to the
                // counted time.
                if (2000 < localFile.length()) {
                    metaRetriever.setDataSource(recordAudioFilePath);
                    String durationMs = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration is kept in whole seconds. For example, 75500 ms gives 75. A
                    // missing or unparsable duration leaves length empty.
                    try {
                        length = String.valueOf(Long.parseLong(durationMs) / 1000);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Fallback when no file duration was read. For example, on release after 3 ticks with a
        // 1500-byte file, this returns "3". When called from PLAYING_AUDIO_END after STOP_TIMER
        // has zeroed time, it returns "0".
        if (StringUtils.isNullOrEmpty(length)) {
            length = time + "";
        }
        return length;

    }

    /**
     * 播放录音
     */
    private void playAudio() {
        // Any earlier player is prepared once more, with exceptions printed and ignored, and is
        // then replaced below when mp3Length is positive.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Playback needs a positive length. A zero length, such as a sub-second clip under the
        // fallback, shows a short info toast instead.
        if (mp3Length > 0) {
            Uri uri = Uri.parse("file://" + recordAudioFilePath);
            mediaPlayer = MediaPlayer.create(mContext, uri);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player, restores the play icon and clears isPlay.
                    // The countdown ends on its own through PLAYING_AUDIO_END.
                    mediaPlayer.release();
                    paly_audio_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_play));
                    isPlay = false;
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what,
                                       int extra) {
                    paly_audio_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_play));
                    isPlay = false;
                    // Returning false from an error listener makes MediaPlayer call the completion
                    // listener as well.
                    return false;
                }
            });
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
            isPlay = true;
            paly_audio_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_play_paused));
            initPlayTimer();
        } else {
            UICommon.showShortToast(TipType.info,"\u5f55\u97f3\u592a\u77ed",0);
        }

    }

    /**
     * 暂停播放录音
     */
    private void pauseAudio() {
        if (mediaPlayer != null) {
            // A click while playing and not paused pauses both the player and the countdown.
            // Otherwise it resumes and starts a fresh countdown from the remaining mp3Length.
            // isPaused is flipped only afterwards, so pausePlayTimer sees the old value. Example:
            // the first click sees isPaused false and cancels the timer, then sets isPaused true;
            // the second click resumes and sets it back to false.
            if (!isPaused && isPlay) {
                mediaPlayer.pause();
                paly_audio_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_play));
                pausePlayTimer();
            } else {
                mediaPlayer.start();
                paly_audio_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_play_paused));
                isPlay = true;
                initPlayTimer();
            }
            isPaused = !isPaused;
        }
    }

    /**
     * 录音播放计时器
     */
    private void initPlayTimer() {
        // Each tick decrements before posting. A 5-second clip therefore shows 4, 3, 2, 1 and 0 on
        // ticks one to five, and tick six posts PLAYING_AUDIO_END. The remaining count survives a
        // pause because the countdown lives in mp3Length itself.
        playTimer = new Timer(true);
        palyTask = new TimerTask() {
            public void run() {
                if (mp3Length > 0) {
                    mp3Length--;
                    Message message = new Message();
                    message.what = PLAYING_AUDIO;
                    message.arg1 = mp3Length;
                    hander.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = PLAYING_AUDIO_END;
                    hander.sendMessage(message);
                }
            }
        };
        playTimer.schedule(palyTask, 1000, 1000);
    }

    /**
     * 暂停或恢复播放计时器
     */
    private void pausePlayTimer() {
        // From pauseAudio this is reached only while playing and not paused, so the cancel branch
        // runs; the restart branch covers other callers' states.
        if (isPaused || !isPlay) {
            initPlayTimer();
        } else {
            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            if (palyTask != null) {
                palyTask.cancel();
                palyTask = null;
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getAudioPathName() {
        // Names have one-second resolution, so two recordings started within the same second share
        // one path.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        String cacheTempPicPath = FileUtil.getAudioVedioPath(mContext)
                + File.separator + "temp" + df.format(new Date()) + ".mp3";
        return cacheTempPicPath;
    }

    /**
     * 按钮的点击事件
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.audio_end_close:
                    // Discarding deletes the current file and resets the panel. filePaths and
                    // RecordEnd are not told.
                    FileUtil.delete(recordAudioFilePath);
                    audio_recording_ly.setVisibility(View.GONE);
                    audio_end_ly.setVisibility(View.INVISIBLE);
                    record_audio_btn.setText("\u6309\u4f4f\u5f55\u5236");
                    break;
                case R.id.paly_audio_image:
                    // Because isPlay stays true while paused, clicks during playback or pause go
                    // to pauseAudio. Only a finished or never-started clip goes through playAudio.
                    if (isPlay) {
                        pauseAudio();
                    } else {
                        playAudio();
                    }
                    break;
                case R.id.audio_end_ok:  //录音工作完成之后
                    // Confirming records the path and hands it to the callback. The panel and the
                    // file are left as they are.
                    filePaths.add(recordAudioFilePath);
                    recordEnd.recordOk(recordAudioFilePath);
                    break;
            }
        }
    };
    /**
     * 录音相关的手动事件
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press within a second of the last accepted one is ignored entirely.
                    if (isFastDoubleClick()) {
                        break;
                    }

                    // Resets the counter. The seconds timer itself starts only when hander
                    // receives RECORD_AUDIO_START.
                    time = 0;
                    recordAudioFilePath = getAudioPathName();
                    recorder = new MP3Recorder(recordAudioFilePath, 8000);
                    recorder.setHandle(hander);
                    record_audio_btn.setText("\u677e\u5f00\u5b8c\u6210");
                    audio_recording_ly.setVisibility(View.VISIBLE);
                    audio_end_ly.setVisibility(View.GONE);

                    // The recorder utility writes raw audio to a file at the external storage root
                    // and converts it into recordAudioFilePath.
                    util = new AudioRecorder2Mp3Util(null, Environment.getExternalStorageDirectory() + "/Recorder2.raw", recordAudioFilePath, hander);
                    util.startRecording();

                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        lastClickTime = time;
                        record_audio_btn.setText("\u91cd\u65b0\u5f55\u5236");
                        audio_recording_ly.setVisibility(View.GONE);
                        audio_end_ly.setVisibility(View.VISIBLE);
                        // 先停止录音，再停止录制过程中生成的数据
                        if (util.isRecording()) {
                            util.stopRecordingAndConvertFile();
                            util.cleanFile(1);
                            util.close();
                        }
                        // 重置计时器
                        Message message1 = new Message();
                        message1.what = STOP_TIMER;
                        hander.sendMessage(message1);
                        // 发出停止波形显示的指令
                        message1 = new Message();
                        message1.what = STOP_WAV;
                        hander.sendMessage(message1);

                        // Any failure in stopping, converting or parsing is caught below, and
                        // mp3Length then keeps its previous value.
                        mp3Length = Integer.valueOf(getMp3Length());
                        audio_time_tx.setText(mp3Length + "\u79d2");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the button's own handling still
            // runs.
            return false;
        }
    };

    /**
     * Static, so the fast-press window is shared by all instances.
     */
    private static long lastClickTime;

    /**
     * Accepts a call only if at least a second has passed. Example: last accepted at 10000 ms, a
     * call at 10400 gives 400, returns true and keeps 10000. A call at 11200 gives 1200, so it is
     * accepted and stored. A zero or negative gap is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        int seconds = 1000;
        if (0 < timeD && timeD < seconds)
            return true;
        else
            lastClickTime = time;
        return false;
    }

    /**
     * 录音的回调函数
     */
    Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECORDING_AUDIO:
                    audio_recording_ly.setVisibility(View.GONE);
                    audio_end_ly.setVisibility(View.VISIBLE);
                    break;
                case RECORD_AUDIO_END:
                    audio_recording_ly.setVisibility(View.VISIBLE);
                    audio_end_ly.setVisibility(View.GONE);
                    // Shows the field time rather than arg1, so it reflects any increment made
                    // after the post.
                    record_time_tx.setText(time + "s");
                    break;
                case RECORD_AUDIO_START:
                    startRecord();
                    break;
                case UPDATE_WAV:
                    // Maps amplitude to a wave image: 1 to 49 transparent, 51 to 52 amp1, 53 to 54
                    // amp2, 55 to 56 amp3, 57 to 59 amp4, 60 and up amp5. Zero, negative values
                    // and exactly 50 leave the image unchanged.
                    int amplitude = msg.arg1;
                    if (0 < amplitude && amplitude < 50) {
                        wave_image.setImageResource(R.drawable.transparent);
                    } else if (50 < amplitude && amplitude < (50 + 0x3)) {
                        wave_image.setImageResource(R.drawable.amp1);
                    } else if (amplitude >= (50 + 0x3) && amplitude < (50 + 0x3 + 0x2)) {
                        wave_image.setImageResource(R.drawable.amp2);
                    } else if (amplitude >= (50 + 0x3 + 0x2) && amplitude < (50 + 0x3 + 0x2 + 0x2)) {
                        wave_image.setImageResource(R.drawable.amp3);
                    } else if (amplitude >= (50 + 0x3 + 0x2 * 0x2) && amplitude < (50 + 0x3 + 0x2 + 0x2 + 0x3)) {
                        wave_image.setImageResource(R.drawable.amp4);
                    } else if (amplitude >= (50 + 0x3 + 0x2 + 0x2 + 0x3)) {
                        wave_image.setImageResource(R.drawable.amp5);
                    }
                    break;

                case STOP_WAV:
                    audio_recording_ly.setVisibility(View.GONE);
                    audio_end_ly.setVisibility(View.VISIBLE);
                    break;
                case PLAYING_AUDIO:
                    audio_time_tx.setText(msg.arg1 + "s");
                    break;
                case PLAYING_AUDIO_END:
                    // The countdown has reached zero, so the length is read again from the file
                    // before the play timer is cancelled.
                    mp3Length = Integer.valueOf(getMp3Length());
                    audio_time_tx.setText(mp3Length + "s");
                    if (playTimer != null) {
                        playTimer.cancel();
                        playTimer = null;
                    }
                    if (palyTask != null) {
                        palyTask.cancel();
                        palyTask = null;
                    }

                    break;
                case STOP_TIMER:
                    // Stops the recording counter and its task, then zeroes the count and its
                    // display.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (recordAudioTask != null) {
                        recordAudioTask.cancel();
                        recordAudioTask = null;
                    }
                    time = 0;
                    record_time_tx.setText("0s");
                    break;
            }
        }
    };

    /**
     * 录音结束
     */
    public interface RecordEnd {
        public void recordOk(String audioPath);
    }

}
