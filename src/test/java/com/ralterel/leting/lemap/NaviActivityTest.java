/*
 * Exercises NaviActivity together with PoiSearchActivity and SettingNaviActivity. Fixes are fed
 * through the shadow LocationManager, stored places go through SpUtils, and each test checks which
 * activity is started next and with what extras. Places travel as "name,lat,lng" strings in the
 * start and end extras handed to RoutePlanActivity. The history test shows that a route is only
 * started once a fix has arrived.
 */
package com.ralterel.leting.lemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.entity.SearchPoi;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.setting.SettingNaviActivity;
import com.ralterel.leting.ui.AppState;
import com.ralterel.leting.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NaviActivityTest {
    /**
     * Intent extra key under which the destination "name,lat,lng" string reaches
     * RoutePlanActivity.
     */
    static final String EN = "EXTRA_RECIPIENT_EN_ADDR";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SpUtils sp;

    /**
     * Resets AppState, then takes the SpUtils singleton for this test's application.
     */
    @Before
    public void freshApp() throws Exception {
        AppState.reset();
        sp = SpUtils.getInstance(ctx);
    }

    /**
     * Builds a GPS fix with 20 m accuracy stamped now, delivers it through the shadow
     * LocationManager, and runs the callbacks it posts.
     */
    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NaviActivity open(Intent intent) {
        return Robolectric.buildActivity(NaviActivity.class, intent).setup().get();
    }

    /**
     * Pops the next started intent and checks its target class; if nothing was started,
     * getNextStartedActivity gives null and the test fails there.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void typedDestinationGivesTipsAndRoutesFromTheFixToThePickedPlace() {
        NaviActivity a = open(null);
        fix(39.9087, 116.4594);
        AutoCompleteTextView atv = a.findViewById(R.id.searchkey_atv);
        atv.setText("北京");
        idle();
        // Typing a city name fills the tips adapter; position 1 is the station picked next.
        assertEquals("北京西站", ((SearchPoi) atv.getAdapter().getItem(1)).getAddrname());
        atv.getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();
        Intent route = next(a, RoutePlanActivity.class);
        // The destination is "name,lat,lng"; the start label ends with a fixed suffix and the
        // fix's own coordinates, 39.9087,116.4594.
        assertEquals("北京西站,39.8949,116.3213", route.getStringExtra(EN));
        assertTrue(route.getStringExtra("EXTRA_RECIPIENT_ST_ADDR").endsWith("附近,39.9087,116.4594"));
        // The picked place is also stored as search history, in the same format.
        assertEquals("北京西站,39.8949,116.3213", sp.getString(Constant.SpConstant.HISTORY_SEARCHKEY, null));
    }

    @Test
    public void trafficSwitchesMapAndPanelAndBackLeavesFromThePanel() {
        NaviActivity a = open(null);
        View map = a.findViewById(R.id.map);
        // Traffic shows the map; the first back only hides it again, and only the second back
        // leaves for MainActivity.
        a.findViewById(R.id.Traffic).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, map.getVisibility());
        a.onBackPressed();
        next(a, MainActivity.class);
    }

    @Test
    public void nearbySearchListsPlacesSortedByDistance() {
        // The search_around extra makes the screen search for that kind of place once a fix
        // arrives.
        NaviActivity a = open(new Intent(ctx, NaviActivity.class).putExtra("search_around", "加油站"));
        // A tip picked before the first fix sends no search, and no dialog waits for one.
        AutoCompleteTextView atv = a.findViewById(R.id.searchkey_atv);
        atv.setText("北京");
        idle();
        atv.getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();
        // No dialog appears because no fix has come yet.
        assertNull(ShadowDialog.getLatestDialog());
        fix(39.9029, 116.4270);
        // Results show in a popup whose title contains the searched word; its list holds the two
        // nearest results, nearest first.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("附近的加油站", ((TextView) popup.getContentView().findViewById(R.id.tvTitle)).getText().toString());
        ListView list = popup.getContentView().findViewById(R.id.music_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("中石油加油站(建国门)", ((SearchPoi) list.getAdapter().getItem(0)).getAddrname());
        // Picking the second row routes to that place, using the coordinates the result carries.
        list.performItemClick(null, 1, 1);
        assertEquals("中石化加油站(崇文门),39.899,116.417", next(a, RoutePlanActivity.class).getStringExtra(EN));
    }

    @Test
    public void searchWithoutNetworkSaysSo() {
        // With no active network, the nearby search only shows error_network.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(new Intent(ctx, NaviActivity.class).putExtra("search_around", "加油站"));
        fix(39.9029, 116.4270);
        assertEquals(ctx.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsNewestFirstAndRoutesOnceThereIsAFix() {
        // History is stored as ";"-separated "name,lat,lng" entries, oldest first, so the last
        // entry heads the list.
        sp.putString(Constant.SpConstant.HISTORY_SEARCHKEY, "北京站,39.9029,116.427;颐和园,39.9999,116.2755");
        NaviActivity a = open(null);
        ListView history = a.findViewById(R.id.history_lv);
        assertEquals("颐和园", ((SearchPoi) history.getAdapter().getItem(0)).getAddrname());
        history.performItemClick(null, 0, 0);
        // Without a fix, choosing a history entry starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        fix(39.9087, 116.4594);
        // The same click after a fix routes to the entry.
        history.performItemClick(null, 0, 0);
        assertEquals("颐和园,39.9999,116.2755", next(a, RoutePlanActivity.class).getStringExtra(EN));
    }

    @Test
    public void unsetHomeOpensAddressSetupAndTheStoredPlaceRoutesAndShowsInSettings() {
        NaviActivity a = open(null);
        a.findViewById(R.id.lyt_home).performClick();
        // With no home stored, the home button opens PoiSearchActivity with MSG_ADDR "home"
        // instead of routing.
        Intent setup = next(a, PoiSearchActivity.class);
        assertEquals("home", setup.getStringExtra(Constant.MsgConstant.MSG_ADDR));
        // Built from the same intent, so the search screen knows the home slot is being filled.
        PoiSearchActivity p = Robolectric.buildActivity(PoiSearchActivity.class, setup).setup().get();
        ((EditText) p.findViewById(R.id.et_poi_search)).setText("国贸");
        idle();
        ((ListView) p.findViewById(R.id.lv_poi_result)).performItemClick(null, 0, 0);
        assertTrue(p.isFinishing());
        // Picking the first result stores it under HOME_ADDR and finishes the search screen.
        assertEquals("国贸商城,39.9087,116.4594", sp.getString(Constant.SpConstant.HOME_ADDR, null));

        // Hands RESULT_OK back to NaviActivity, as the finished search screen would.
        shadowOf(a).receiveResult(setup, Activity.RESULT_OK, null);
        fix(39.9031, 116.3976);
        a.findViewById(R.id.lyt_home).performClick();
        // Now that home is stored and a fix exists, the same button routes straight there.
        assertEquals("国贸商城,39.9087,116.4594", next(a, RoutePlanActivity.class).getStringExtra(EN));

        SettingNaviActivity s = Robolectric.buildActivity(SettingNaviActivity.class).setup().get();
        assertEquals("国贸商城", ((TextView) s.findViewById(R.id.tv_home_addr)).getText().toString());
        // The unset work slot shows the prompt text in settings.
        assertEquals("请点击设置", ((TextView) s.findViewById(R.id.tv_work_addr)).getText().toString());
    }
}
