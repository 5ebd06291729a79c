/*
 * Robolectric tests for the call screen. PhoneProvider serves fixed contact and call-log rows
 * under both authorities, and CallActivity is built over them before each test. Helpers click
 * views, inject real touch input and read the next ACTION_CALL intent. The tests cover digit
 * search, dial-pad editing, recent calls by click and by DPAD_CENTER, pinyin-sorted contacts with
 * the alphabet bar, and back and mic navigation.
 */
package com.ralterel.leting.callphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.ui.AppState;
import com.ralterel.leting.ui.MainActivity;
import com.ralterel.leting.ui.VoiceRecognitionActivity;
import com.ralterel.leting.util.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /** The host's contacts and call log: rows of {name, number}, the call log newest first. */
    public static class PhoneProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instances itself; install() sets these
         * arrays before the activity queries.
         */
        static String[][] contacts;
        static String[][] calls;

        public static void install(String[][] contactRows, String[][] callRows) {
            contacts = contactRows;
            calls = callRows;
            // The same class is registered under both authorities; query() tells them apart by the
            // URI's authority.
            Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection and addRow rejects a row of another
            // length. Every query served here must therefore ask for two columns, in
            // name-then-number order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored, so any filtering or sorting seen on
            // screen is done by the activity.
            for (String[] row : CallLog.AUTHORITY.equals(uri.getAuthority()) ? calls : contacts) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are accepted and dropped; only query returns data.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private CallActivity activity;

    @Before
    public void setUp() {
        // Five contacts, two of them starting 138, and two calls; the second call has a null name.
        PhoneProvider.install(
                new String[][]{{"张三", "13800001111"}, {"王五", "13800003333"}, {"Alice", "15500002222"},
                        {"李四", "13912345678"}, {"110报警", "110"}},
                new String[][]{{"李四", "13912345678"}, {null, "01088886666"}});
        // The provider is installed first so the activity's first queries see these rows.
        activity = Robolectric.buildActivity(CallActivity.class).setup().get();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /** A finger tap on the view, through the window's input, which puts the window in touch mode. */
    private void touch(int id) {
        View v = activity.findViewById(id);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and hit the view's centre in window coordinates; meta
            // state 0.
            MotionEvent e = MotionEvent.obtain(t, t, action, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            // Going through ViewRootImpl makes the window enter touch mode, which a performClick
            // call would not.
            v.getViewRootImpl().dispatchInputEvent(e);
        }
        // Idling lets the click posted on the up event run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextCall() {
        // Each call consumes one started intent, so consecutive asserts see consecutive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void typedDigitsShowMatchingContactsAndCall() {
        // Prefix 138 matches 13800001111 and 13800003333 but not 13912345678, hence a count of 2.
        tap(R.id.num1, R.id.num3, R.id.num8);
        ListView result = (ListView) activity.findViewById(R.id.searchResult);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(2, result.getAdapter().getCount());
        Contact first = (Contact) result.getAdapter().getItem(0);
        result.performItemClick(null, 0, 0);
        assertEquals("tel:" + first.getNumber(), nextCall());

        // The 138 typed earlier is kept, so 0000 and 1111 complete 13800001111; the final 9 must
        // not appear, because eleven digits are expected.
        tap(R.id.num0, R.id.num0, R.id.num0, R.id.num0, R.id.num1, R.id.num1, R.id.num1, R.id.num1, R.id.num9);
        assertEquals("13800001111", ((TextView) activity.findViewById(R.id.callnum)).getText().toString());
        tap(R.id.call);
        assertEquals("tel:13800001111", nextCall());
    }

    @Test
    public void dialPadKeysDeleteAndClear() {
        // numl types '#' and numr types '*'.
        tap(R.id.numl, R.id.numr, R.id.num5);
        TextView callnum = (TextView) activity.findViewById(R.id.callnum);
        assertEquals("#*5", callnum.getText().toString());
        tap(R.id.delnum);
        assertEquals("#*", callnum.getText().toString());
        // A long press empties the field, where a tap removes one character.
        activity.findViewById(R.id.delnum).performLongClick();
        assertEquals("", callnum.getText().toString());
        // Deleting from an empty field and calling with no number must both start nothing.
        tap(R.id.delnum, R.id.call);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recentCallsTabCallsTheTappedEntry() {
        tap(R.id.recent);
        ListView recent = (ListView) activity.findViewById(R.id.recent_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_page).getVisibility());
        // Two rows, matching the two call-log entries.
        assertEquals(2, recent.getAdapter().getCount());
        // Row 1 has no name; the call still uses its number.
        recent.performItemClick(null, 1, 1);
        assertEquals("tel:01088886666", nextCall());

        // DPAD_CENTER calls the focused row
        recent.requestFocus();
        // With the list focused, row 0 (13912345678) becomes the selected row that DPAD_CENTER
        // calls.
        recent.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        AppState.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("tel:13912345678", nextCall());

        // a finger tap on the keypad tab leaves no row selected and nothing focused: DPAD_CENTER calls no one
        touch(R.id.keypad);
        // After the touch, DPAD_CENTER must find no selected row and start no call.
        AppState.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactsTabIsSortedByPinyinAndTheBarJumpsToALetter() {
        tap(R.id.contact);
        ListView list = (ListView) activity.findViewById(R.id.contacts_list_view);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Contact c = (Contact) list.getAdapter().getItem(i);
            order.append(c.getSortKey()).append(c.getName()).append(' ');
        }
        // Latin and pinyin initials sort A, L, W, Z, and the entry starting with digits goes last
        // under '#'.
        assertEquals("AAlice L李四 W王五 Z张三 #110报警 ", order.toString());

        QuickAlphabeticBar bar = (QuickAlphabeticBar) activity.findViewById(R.id.fast_scroller);
        // The bar's height is the screen height minus 90 dp, split into 27 equal rows.
        float row = (activity.getScreenHeight(activity) - DensityUtils.dp2px(activity, 90)) / 27f;
        long t = SystemClock.uptimeMillis();
        // y = row × 25.5 is the middle of row index 25; x = 10 lies inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row * 25.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Touching that row shows "Z" and jumps to index 3, which is 张三 in the sorted order above.
        assertEquals(3, list.getSelectedItemPosition());
        // the header shows the sort key of the top row
        assertEquals(((Contact) list.getAdapter().getItem(list.getFirstVisiblePosition())).getSortKey(),
                ((TextView) activity.findViewById(com.letv.auto.keypad.R.id.title)).getText().toString());
        assertEquals("Z", ((TextView) activity.findViewById(R.id.section_toast_text)).getText().toString());

        // Position 3 is 张三, so the call goes to 13800001111.
        list.performItemClick(null, 3, 3);
        assertEquals("tel:13800001111", nextCall());
    }

    @Test
    public void backGoesHomeAndMicOpensTheVoiceScreen() {
        tap(R.id.ivBack);
        // Back has to open MainActivity and finish this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The mic still opens the voice screen after this activity is finishing.
        tap(R.id.micleft);
        assertEquals(VoiceRecognitionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
