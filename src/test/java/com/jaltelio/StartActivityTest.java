package com.jaltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void nextShowsFourPicturesThenDoneThenCloses() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        Button next = activity.findViewById(R.id.btn_next);
        ImageView picture = activity.findViewById(R.id.imgExplains);

        int[] pictures = {R.mipmap.insert, R.mipmap.sent, R.mipmap.toggler, R.mipmap.direct};
        for (int i = 0; i < pictures.length; i++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Done", next.getText().toString());
        assertFalse(activity.isFinishing());

        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipClosesAtOnce() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.btn_skip).performClick();
        assertTrue(activity.isFinishing());
    }
}
