/*
 * Checks when the keypad instruction dialog appears. With no keypad connected, a request shows
 * nothing. After a Bluetooth keypad connects, a request for position 2 shows the dialog and
 * records that position in the keypad instruction setting. The center key dismisses the dialog. A
 * second request for the same position shows nothing new. AppState.reset() runs first.
 */
package com.letv.auto.res.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.KeyEvent;

import com.letv.auto.LetvSettings;
import com.letv.auto.keypad.service.KeyEventManager;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.ui.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LetvKeypadUtilsTest {
    /**
     * Moves the main looper's clock 600 ms ahead, so work posted with a delay is run. It follows
     * the connect call and each show call.
     */
    private static void wait600ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void instructionShowsOncePerPositionWhileTheKeypadIsConnected() throws Exception {
        AppState.reset();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        KeyEventManager keypad = KeyEventManager.getKeyEventManager(a);
        LetvKeypadUtils.showLetvKeypadInstruction(a, 2, R.mipmap.icon1);
        wait600ms();
        // Nothing is shown while no keypad is connected.
        assertNull(ShadowDialog.getLatestDialog());

        // A remote device is built from a fixed, well-formed address and passed to the keypad
        // manager's connect.
        keypad.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        wait600ms();
        LetvKeypadUtils.showLetvKeypadInstruction(a, 2, R.mipmap.icon1);
        wait600ms();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // For position 2 the setting reads "00100000": the character at zero-based index 2 is '1'
        // and the other seven are '0'.
        assertEquals("00100000", LetvSettings.getLetvKeypadInstruction(a));
        // A DPAD_CENTER key-down sent to the dialog closes it.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(shown.isShowing());

        LetvKeypadUtils.showLetvKeypadInstruction(a, 2, R.mipmap.icon1);
        wait600ms();
        // Still the same dismissed dialog: no new one was created for a position already shown.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(shown.isShowing());
    }
}
