/*
 * Checks the photo grid that picks images for compose. PhotoListActivity gets three photos through
 * the "data" extra, and the test taps images through views the adapter builds. Submitting with
 * nothing chosen leaves the screen open. A later submit finishes it with RESULT_CODE_SUBMIT and
 * the chosen paths in the choosesImg extra.
 */
package com.evledex.thinkmail.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.evledex.thinkmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * A7: photos of one album are picked for compose; a second tap unpicks, submit returns the
 * chosen paths in tap order, submit with nothing chosen keeps the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    private static Photo photo(String path, long date) {
        Photo p = new Photo();
        p.setPath(path);
        p.setDate(date);
        return p;
    }

    @Test
    public void chosenPhotosComeBackInTapOrder() {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(photo("/sdcard/DCIM/a.jpg", 3));
        photos.add(photo("/sdcard/DCIM/b.jpg", 2));
        photos.add(photo("/sdcard/DCIM/c.jpg", 1));
        Intent intent = new Intent().putExtra("data", photos);
        PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
        GridView gv = (GridView) activity.findViewById(R.id.gv);

        // Nothing is chosen yet, so this submit must leave the activity running.
        activity.findViewById(R.id.submit_tv).performClick();
        assertFalse(activity.isFinishing());

        PhotoListAdapter adapter = (PhotoListAdapter) gv.getAdapter();
        // Taps by grid position: c.jpg, then a.jpg, then b.jpg twice; the second tap unpicks
        // b.jpg, so the result is c.jpg then a.jpg, tap order rather than grid order.
        adapter.getView(2, null, gv).findViewById(R.id.photo_iv).performClick();
        adapter.getView(0, null, gv).findViewById(R.id.photo_iv).performClick();
        adapter.getView(1, null, gv).findViewById(R.id.photo_iv).performClick();
        adapter.getView(1, null, gv).findViewById(R.id.photo_iv).performClick();
        activity.findViewById(R.id.submit_tv).performClick();

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(PhotoAlbumActivity.RESULT_CODE_SUBMIT, shadow.getResultCode());
        ArrayList<String> chosen = shadow.getResultIntent().getStringArrayListExtra("choosesImg");
        assertEquals(2, chosen.size());
        assertEquals("/sdcard/DCIM/c.jpg", chosen.get(0));
        assertEquals("/sdcard/DCIM/a.jpg", chosen.get(1));
    }
}
