package com.ralterel.leting.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.letv.ralterel.cheji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimTestActivityTest {
    @Test
    public void buttonsStartAndStopTheDial() {
        ActivityController<AnimTestActivity> screen = Robolectric.buildActivity(AnimTestActivity.class).setup();
        AnimTestActivity a = screen.get();
        ShadowView dial = shadowOf((View) a.findViewById(R.id.dialView));
        a.findViewById(R.id.button1).performClick();
        dial.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(dial.wasInvalidated());

        a.findViewById(R.id.button2).performClick();
        dial.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dial.wasInvalidated());

        a.findViewById(R.id.button1).performClick(); // started again, then the screen is left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.pause().stop().destroy();
        dial.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dial.wasInvalidated());
    }
}
