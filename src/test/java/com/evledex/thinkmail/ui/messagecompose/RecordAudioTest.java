/*
 * Checks that holding the compose screen's record button turns microphone input into an MP3 file,
 * which is then handed to the record-end callback. A fake audio source feeds a tone, paced like a
 * real microphone. RecordAudio is wired to new views, and only the record button and the confirm
 * image are driven afterwards. Touch events with main-looper idling in between make a press of
 * about half a second. Confirming delivers the path, and the test reads the file's first frame
 * header and checks its size.
 */
package com.evledex.thinkmail.ui.messagecompose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A7 voice: a held record button records the microphone into an MP3 file that is attached. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {

    @Test
    public void heldButtonRecordsAnMp3() throws Exception {
        // The recorder writes under external storage, so storage is marked mounted and the
        // directory created before recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // the microphone: a 440 Hz tone at 8 kHz, delivered in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so each buffer continues the tone's phase instead
            // of restarting at zero.
            private long n;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, n++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0));
                }
                try {
                    // Paces delivery at 8 samples per millisecond: a read of 1600 shorts sleeps
                    // 200 ms, so audio never arrives faster than an 8 kHz microphone would give
                    // it.
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        Activity a = Robolectric.setupActivity(Activity.class);
        Button record = new Button(a);
        ImageView ok = new ImageView(a);
        ok.setId(R.id.audio_end_ok);
        // A one-element array lets the anonymous callback store the path while the variable stays
        // final.
        final String[] attached = new String[1];
        RecordAudio recordAudio = new RecordAudio(a, new LinearLayout(a), new LinearLayout(a), new RelativeLayout(a),
                record, new TextView(a), new TextView(a), new ImageView(a), new ImageView(a), new ImageView(a), ok,
                new RecordAudio.RecordEnd() {
                    @Override
                    public void recordOk(String audioPath) {
                        attached[0] = audioPath;
                    }
                });
        recordAudio.initView();

        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // About half a second of holding: each of the 50 rounds runs pending main-thread work and
        // sleeps 10 ms, while the recording side keeps reading the paced source.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The test expects the confirm click to deliver the path to recordOk; without it
        // attached[0] stays null and the first assertion fails.
        ok.performClick();

        assertNotNull(attached[0]);
        assertTrue(attached[0].endsWith(".mp3"));
        byte[] mp3 = Files.readAllBytes(Paths.get(attached[0]));
        // an MPEG audio frame: 11 sync bits, layer III
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xE2, mp3[1] & 0xE6);
        // More than 400 bytes rules out a file holding little beyond a header.
        assertTrue(mp3.length > 400);
    }
}
