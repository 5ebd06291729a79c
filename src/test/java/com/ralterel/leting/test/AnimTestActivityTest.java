/*
 * Checks the animation test screen under Robolectric. button1 starts the dial redrawing, and
 * button2 or leaving the screen stops it. A quick vertical fling on the pager turns the disc by
 * one image, and the disc draws an image on its first draw.
 */
package com.ralterel.leting.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.view.DiscView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimTestActivityTest {
    @Test
    public void buttonsStartAndStopTheDial() {
        ActivityController<AnimTestActivity> screen = Robolectric.buildActivity(AnimTestActivity.class).setup();
        AnimTestActivity a = screen.get();
        ShadowView dial = shadowOf((View) a.findViewById(R.id.dialView));
        a.findViewById(R.id.button1).performClick();
        // The flag is cleared after the click, so only invalidations caused by the looper
        // advancing 2.1 seconds count.
        dial.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(dial.wasInvalidated());

        a.findViewById(R.id.button2).performClick();
        // After button2 three quiet seconds pass with no redraw at all.
        dial.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dial.wasInvalidated());

        a.findViewById(R.id.button1).performClick(); // started again, then the screen is left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Destroying the screen must drop the dial's pending redraws as button2 does, so the next
        // three seconds stay quiet.
        screen.pause().stop().destroy();
        dial.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dial.wasInvalidated());
    }

    @Test
    public void aFlingUpTurnsTheDiscOneImage() throws Exception {
        AnimTestActivity a = Robolectric.buildActivity(AnimTestActivity.class).setup().get();
        View pager = a.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, move to 250 and up at 100 within 40 ms: 300 px upward, fast enough to
        // count as a fling.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 250, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The disc's index is private, so it is read by reflection; one fling takes it from 0 to
        // 1.
        Field index = DiscView.class.getDeclaredField("Current_Index");
        index.setAccessible(true);
        assertEquals(1, index.getInt(a.findViewById(R.id.discView)));
    }

    @Test
    public void theDiscShowsItsImageBeforeItIsTouched() {
        AnimTestActivity a = Robolectric.buildActivity(AnimTestActivity.class).setup().get();
        View disc = a.findViewById(R.id.discView);
        // The bitmap matches the disc's laid-out size so draw works as it would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(disc.getWidth(), disc.getHeight(), Bitmap.Config.ARGB_8888));
        disc.draw(canvas);
        // Robolectric's canvas description records each bitmap drawn with the words taken from,
        // and it doubles as the failure message so a failure shows what was drawn.
        assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains(" taken from "));
    }
}
