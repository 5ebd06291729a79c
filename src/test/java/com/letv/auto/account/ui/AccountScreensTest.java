/*
 * Drives the sign-in, sign-up, car-type, car-info and car-fill screens under Robolectric against a
 * stub server started fresh for each test. The app's API and third-party content hosts point at
 * the server's TLS listener. Network loss is simulated by setting the ConnectivityManager shadow's
 * active network to null and restoring the saved one afterwards. Server replies arrive on other
 * threads, so the tests poll through waitFor, which runs the main looper between checks. The car
 * test compares three copies of the account's cars: the local database, the static CarInfo list
 * and the server's own list read back by serverCars.
 */
package com.letv.auto.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.auto.account.AccountInfo;
import com.letv.auto.account.R;
import com.letv.auto.account.adapters.CarBrandsAdapter;
import com.letv.auto.account.model.CarInfo;
import com.letv.auto.account.model.CarInfoItem;
import com.letv.auto.app.LetvAlertDialog;
import com.letv.auto.app.LetvProgressDialog;
import com.letv.auto.userinfo.beans.AccountBean;
import com.letv.auto.userinfo.beans.CarBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteCarDAO;
import com.letv.net.OtaHostSettings;
import com.ralterel.leting.ui.AppState;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    static {
        // The app checks the account and car servers' certificates against the default trust store.
        System.setProperty("javax.net.ssl.trustStore", AccountEndpoints.TLS_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", AccountEndpoints.TLS_PASSWORD);
    }

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and its own
     * stored data.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Both hosts are set before any screen is built, so the screens' first requests already go
        // to the stub's TLS host.
        OtaHostSettings.put(context, "apiUrl", server.tlsHost());
        OtaHostSettings.put(context, "thirdPartyContentUrl", server.tlsHost());
        // The account-car list is static and outlives a test. Without clearing it, one test's cars
        // would shift the positions that indexOf returns in the next.
        CarInfo.getAccountCars().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInWarnsOnEmptyFieldFailsOnWrongPasswordAndStoresGoodUser() throws Exception {
        // setup() takes the screen through create, start and resume, so its views exist and its
        // click handlers are attached.
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView prompt = (TextView) a.findViewById(R.id.text_prompt);
        EditText password = (EditText) a.findViewById(R.id.edit_password);
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back once the offline case has been
        // checked.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ((EditText) a.findViewById(R.id.edit_user)).setText("bob");
        password.setText("bob-pass");
        a.findViewById(R.id.btn_sign_in).performClick();
        idle();
        // Both fields are filled here, yet the no-network warning is what shows.
        assertEquals(a.getString(R.string.warning_sign_in_no_web), prompt.getText().toString());
        shadowOf(network).setActiveNetworkInfo(online);

        ((EditText) a.findViewById(R.id.edit_user)).setText("");
        password.setText("bob-pass");
        // The IME "done" action on the password field starts sign-in like the button does. With an
        // empty user name, the prompt shows the empty-email warning.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(a.getString(R.string.warning_email_null), prompt.getText().toString());

        ((EditText) a.findViewById(R.id.edit_user)).setText("bob");
        password.setText("wrong");
        a.findViewById(R.id.btn_sign_in).performClick();
        // The failed reply comes from the stub server on another thread, so one idle() is not
        // enough and the prompt is polled.
        waitFor(() -> a.getString(R.string.warning_sign_in_failed).equals(prompt.getText().toString()));
        assertFalse("bob".equals(AccountInfo.getUsername(a)));

        signIn(a, "bob");
        // The signed-in account is read back from the local database. The stub server gives bob
        // the uid 10002 and a non-empty token.
        AccountBean account = new LetvAutoSQLitAccountDAO(a).findAccountElementBean();
        assertEquals("bob", account.getmAccount());
        assertEquals("10002", account.getUID());
        assertFalse(account.getmToken().isEmpty());
    }

    /** Bob signs in with a wrong password; the loading dialog, showing while the try runs. */
    private static Dialog signInWithAWrongPassword(AccountActivity a) {
        ((EditText) a.findViewById(R.id.edit_user)).setText("bob");
        ((EditText) a.findViewById(R.id.edit_password)).setText("wrong");
        a.findViewById(R.id.btn_sign_in).performClick();
        idle();
        // The latest dialog is the loading dialog opened by the sign-in click. It must still be
        // showing, because the reply has not arrived yet.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        return loading;
    }

    @Test
    public void theSignInDialogClosesWhenTheNetworkDropsMidRetryAndWithItsScreen() throws Exception {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView prompt = (TextView) a.findViewById(R.id.text_prompt);
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        Dialog loading = signInWithAWrongPassword(a);
        // The retry after the failed try finds no network: the tip shows and the dialog goes.
        shadowOf(network).setActiveNetworkInfo(null);
        // The no-network tip appears only after the failed reply triggers the retry, so the prompt
        // is polled rather than checked at once.
        waitFor(() -> a.getString(R.string.warning_sign_in_no_web).equals(prompt.getText().toString()));
        assertFalse(loading.isShowing());
        shadowOf(network).setActiveNetworkInfo(online);

        // The screen closes while the dialog shows: the dialog goes, and no retry follows the reply.
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity b = screen.get();
        TextView bPrompt = (TextView) b.findViewById(R.id.text_prompt);
        Dialog bLoading = signInWithAWrongPassword(b);
        // The screen is torn down while its loading dialog is still up. Dismissing the dialog must
        // happen during that teardown.
        screen.pause().stop().destroy();
        assertFalse(bLoading.isShowing());
        // 100 rounds of 20 ms, about two seconds, give a late server reply time to arrive and be
        // delivered on the main looper.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(bLoading.isShowing());
        // If the reply had still been handled after destroy, the prompt would show the sign-in
        // failure.
        assertFalse(b.getString(R.string.warning_sign_in_failed).equals(bPrompt.getText().toString()));
    }

    @Test
    public void signUpOpensTheRegistrationPageUntilDone() {
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        a.findViewById(R.id.btn_signup).performClick();
        Intent start = shadowOf(a).getNextStartedActivity();
        // The sign-up button starts the next screen with signup_type 0; -1 is returned only if the
        // extra is missing.
        assertEquals(0, start.getIntExtra("signup_type", -1));
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, start).setup().get();
        WebView page = (WebView) s.findViewById(R.id.signup_webview);
        assertEquals("https://sso.account.example/user/mMobileReg", shadowOf(page).getLastLoadedUrl());
        // A second registration screen leaves the first page's home link to its own screen.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class, start).setup().get();
        // Calls the first page's WebViewClient as if it were navigating to the login-home URL.
        // That call must finish the first screen only.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://sso.example/user/mloginhome");
        assertTrue(s.isFinishing());
        assertFalse(again.isFinishing());
        again.findViewById(R.id.btn_sign_up_complete).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void brandsAreGroupedUnderPinyinLettersAndTheScrollerJumpsToALetter() throws Exception {
        CarTypeActivity a = Robolectric.buildActivity(CarTypeActivity.class).setup().get();
        ListView brands = (ListView) a.findViewById(R.id.brands);
        waitFor(() -> brands.getCount() > 0);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < brands.getCount(); i++) {
            // The first child of each brand row is its letter header. It is visible only on the
            // first brand under a letter.
            View header = ((ViewGroup) brands.getAdapter().getView(i, null, brands)).getChildAt(0);
            letters.append(header.getVisibility() == View.VISIBLE
                    ? ((TextView) header.findViewById(R.id.text1)).getText() : "-");
        }
        // Six rows in total: "AB-CDF" means the third brand shares the letter B with the second,
        // so its header is hidden and "-" is recorded.
        assertEquals("AB-CDF", letters.toString());

        View scroller = a.findViewById(R.id.fast_scroller);
        // The touch is at 3.5/27 of the scroller's height. For a 540 px scroller that is y = 70.
        // The preview must then show the letter D.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, scroller.getHeight() * 3.5f / 27, 0));
        assertEquals("D", ((TextView) a.findViewById(R.id.preview_text)).getText().toString());
    }

    @Test
    public void carsAreAddedEditedSwitchedAndRemoved() throws Exception {
        // Signs in as alice, whom the stub server knows by uid 10001. Cars are stored under that
        // uid.
        signIn(Robolectric.buildActivity(AccountActivity.class).setup().get(), "alice");
        String uid = "10001";
        LetvAutoSQLiteCarDAO cars = new LetvAutoSQLiteCarDAO(context);

        // The first car: brand, series and type from car.db; the car list opens after it.
        CarTypeActivity type = Robolectric.buildActivity(CarTypeActivity.class).setup().get();
        // pickCar clicks through brand, series and type, then waits for the type screen to finish.
        pickCar(type, "大众", "帕萨特", "2015款 1.8TSI DSG御尊版");
        Intent next = shadowOf(type).getNextStartedActivity();
        // After the first car is added, the type screen goes on to the car-info screen.
        assertEquals(CarInfoActivity.class.getName(), next.getComponent().getClassName());
        String first = CarInfo.getCurrentCar().getBean().getmWebId();
        // The server's first car carries type id 4001 for this pick. Locally, the new car is the
        // account's selected one.
        assertEquals("4001", serverCars().getJSONObject(0).getString("car_type"));
        assertEquals(first, cars.findCurrentSelectedCarWebId(uid));

        ActivityController<CarInfoActivity> infoScreen = Robolectric.buildActivity(CarInfoActivity.class, next).setup();
        CarInfoActivity info = infoScreen.get();
        // The title joins brand, series and type with single spaces.
        assertEquals("大众 帕萨特 2015款 1.8TSI DSG御尊版", info.getTitleView().getText().toString());

        // Edit the plate: province from the picker, the rest typed, saved through the menu.
        ListView rows = (ListView) info.findViewById(R.id.carinfo_list);
        // Row 0 is the plate. Clicking it starts the fill screen, whose intent is taken from the
        // info screen.
        click(rows, 0);
        CarFillActivity fill = Robolectric.buildActivity(CarFillActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        fill.findViewById(R.id.btn_province).performClick();
        GridView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.province_list);
        // Province position 1 gives the prefix 津, so the saved plate is 津 + "A12345" = "津A12345".
        provinces.getAdapter().getView(1, null, provinces).findViewById(R.id.province_name).performClick();
        ((EditText) fill.findViewById(R.id.content)).setText("A12345");
        shadowOf(fill).clickMenuItem(R.id.action_update);
        // Saving finishes the fill screen. The local database and the server are then updated from
        // replies on other threads.
        waitFor(fill::isFinishing);
        waitFor(() -> "津A12345".equals(cars.findCarElement(first).getmCarNum()));
        assertEquals("津A12345", serverCars().getJSONObject(0).getString("car_number"));

        // The engine number's update tapped offline, then the screen left at once: its progress
        // does not show later.
        click(rows, 1);
        ActivityController<CarFillActivity> fillScreen = Robolectric.buildActivity(CarFillActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline from here until the network info is restored below.
        shadowOf(network).setActiveNetworkInfo(null);
        ((EditText) fillScreen.get().findViewById(R.id.content)).setText("EN5566");
        shadowOf(fillScreen.get()).clickMenuItem(R.id.action_update);
        AppState.key(fillScreen.get(), KeyEvent.KEYCODE_BACK);
        fillScreen.pause().stop().destroy();
        // idleFor moves the main looper's clock 300 ms ahead, so any delayed show of a progress
        // dialog would run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(network).setActiveNetworkInfo(online);
        // The latest dialog must not be a progress dialog: the left screen's delayed progress
        // never appeared.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LetvProgressDialog);

        // A second car from the list's add button becomes the current one.
        showCars(info);
        // The list's add button opens the car-type screen again; picking there adds a second car.
        info.findViewById(R.id.btn_add_car).performClick();
        type = Robolectric.buildActivity(CarTypeActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        pickCar(type, "奥迪", "Q5", "2015款 40 TFSI 技术型");
        String second = CarInfo.getCurrentCar().getBean().getmWebId();
        // The server now holds two cars, and the local selection has moved to the new one.
        assertEquals(2, serverCars().length());
        assertEquals(second, cars.findCurrentSelectedCarWebId(uid));

        // Switch back to the first car from the drop-down.
        infoScreen.pause().resume();
        ListView accountCars = showCars(info);
        // indexOf gives the car's position in the static account-car list. The test clicks that
        // same position in the drop-down.
        click(accountCars, indexOf(first));
        waitFor(() -> first.equals(cars.findCurrentSelectedCarWebId(uid)));
        assertEquals(first, CarInfo.getCurrentCar().getBean().getmWebId());
        // After the switch, the info rows show the first car's edited plate again.
        waitFor(() -> "津A12345".equals(((CarInfoItem) rows.getItemAtPosition(0)).mItemValue));

        // Remove the second car: the password dialog signs in again, then both copies go.
        accountCars = showCars(info);
        View row = accountCars.getAdapter().getView(indexOf(second), null, accountCars);
        // The remove button on the second car's row opens a password dialog, not a direct delete.
        row.findViewById(R.id.btn_remove).performClick();
        LetvAlertDialog dialog = (LetvAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("alice-pass");
        // The positive button submits alice's password. The dialog closes once the removal has
        // gone through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // The car is gone from the server, from the local database and from the static list; the
        // first car is the one left.
        assertEquals(1, serverCars().length());
        List<CarBean> left = cars.findCarBeansUnderAccount(uid);
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).getmWebId());
        assertEquals(1, CarInfo.getAccountCars().size());

        // Signed out before the removal is confirmed: the dialog closes and the car stays.
        accountCars = showCars(info);
        accountCars.getAdapter().getView(indexOf(first), null, accountCars).findViewById(R.id.btn_remove).performClick();
        LetvAlertDialog signedOut = (LetvAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) signedOut.findViewById(R.id.content)).setText("alice-pass");
        // Signing out between opening the dialog and confirming it makes the confirmation close
        // the dialog without removing anything.
        AccountInfo.logout(context);
        signedOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !signedOut.isShowing());
        // The first car is still stored locally under uid 10001.
        assertEquals(1, cars.findCarBeansUnderAccount(uid).size());
    }

    /**
     * Stub accounts take "<user>-pass" as their password. Sign-in counts as done only once the
     * screen finishes and the stored username matches.
     */
    private void signIn(AccountActivity a, String user) throws Exception {
        ((EditText) a.findViewById(R.id.edit_user)).setText(user);
        ((EditText) a.findViewById(R.id.edit_password)).setText(user + "-pass");
        a.findViewById(R.id.btn_sign_in).performClick();
        waitFor(a::isFinishing);
        waitFor(() -> user.equals(AccountInfo.getUsername(a)));
    }

    /**
     * Brand rows are BrandItem objects, so they are matched by mBrand. Series and type rows are
     * strings, matched by click(ListView, String).
     */
    private void pickCar(CarTypeActivity a, String brand, String series, String type) throws Exception {
        ListView brands = (ListView) a.findViewById(R.id.brands);
        waitFor(() -> brands.getCount() > 0);
        int i = 0;
        while (!brand.equals(((CarBrandsAdapter.BrandItem) brands.getItemAtPosition(i)).mBrand)) {
            i++;
        }
        click(brands, i);
        click((ListView) a.findViewById(R.id.series), series);
        click((ListView) a.findViewById(R.id.types), type);
        waitFor(a::isFinishing);
    }

    /**
     * Waits for the list to fill, then clicks the first row whose item equals the text. It throws
     * AssertionError if no row matches.
     */
    private void click(ListView list, String item) throws Exception {
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    private static void click(AbsListView list, int i) {
        // The row view is built fresh from the adapter and passed with its position and id. idle()
        // then runs the work the click posts.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        idle();
    }

    /**
     * Tapping the title opens the drop-down that lists the account's cars.
     */
    private ListView showCars(CarInfoActivity a) {
        a.getTitleView().performClick();
        idle();
        return (ListView) a.findViewById(R.id.account_car_list);
    }

    private static int indexOf(String webId) {
        for (int i = 0; i < CarInfo.getAccountCars().size(); i++) {
            if (webId.equals(CarInfo.getAccountCars().get(i).getBean().getmWebId())) {
                return i;
            }
        }
        // -1 means the web id is not in the static account-car list.
        return -1;
    }

    /** The account's cars as the car server holds them. */
    private JSONArray serverCars() throws Exception {
        // Uses the current account's token as sso_tk to read the server's car list and returns its
        // "data" array.
        String token = new LetvAutoSQLitAccountDAO(context).getCurrentAccountToken();
        try (InputStream in = new URL("https://" + server.tlsHost() + "/api/v1/car_info/base?sso_tk=" + token).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data");
        }
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 checks 10 ms apart, about five seconds plus looper work. The final assert
        // makes a timeout fail the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
