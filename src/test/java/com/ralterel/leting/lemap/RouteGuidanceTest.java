/*
 * Covers RoutePlanActivity and NaviCustomActivity, built on the AMapNavi singleton and the MapView
 * in each screen. Planning offers three route tabs, each showing its own time and distance and
 * drawing only its route, and a countdown on the start button then opens guidance. Guidance speaks
 * through AppState.speech(), shows what is left of the route, and sets Constant.ISNAV. Back keeps
 * guidance running, while close, once confirmed, ends it and silences it. Time only moves while
 * the test idles the main looper.
 */
package com.ralterel.leting.lemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.ui.AppState;
import com.ralterel.leting.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() throws Exception {
        AppState.reset();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Strips the unit suffix and parses the rest, e.g. "19.3公里" gives 19.3.
     */
    private static double km(String text) {
        return Double.parseDouble(text.replace("公里", ""));
    }

    @Test
    public void eachTabShowsItsOwnRouteAndTheCountdownStartsGuidance() {
        Intent in = new Intent(ctx, RoutePlanActivity.class)
                .putExtra("EXTRA_RECIPIENT_ST_ADDR", "国贸商城,39.9087,116.4594")
                .putExtra("EXTRA_RECIPIENT_EN_ADDR", "颐和园,39.9999,116.2755");
        ActivityController<RoutePlanActivity> screen = Robolectric.buildActivity(RoutePlanActivity.class, in).setup();
        RoutePlanActivity a = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tab's time and distance are read before the other tabs are clicked.
        String fastest = text(a, R.id.tv_time), fastestKm = text(a, R.id.tv_distance);
        a.findViewById(R.id.lyt_route_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shortest = text(a, R.id.tv_time), shortestKm = text(a, R.id.tv_distance);
        a.findViewById(R.id.lyt_route_three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String cheap = text(a, R.id.tv_time);
        // The straight route is about 19 km, the others go round a corner.
        assertEquals(19, km(shortestKm), 1);
        assertTrue(km(fastestKm) > km(shortestKm));
        assertNotEquals(fastest, shortest);
        assertNotEquals(fastest, cheap);
        assertNotEquals(shortest, cheap);
        // Only the chosen tab's route is on the map, also once the screen comes back.
        List<Object> routes = ((MapView) a.findViewById(R.id.map)).getMap().getRoutesDrawn();
        assertEquals(Collections.singletonList(AMapNavi.getInstance(ctx).getNaviPath()), routes);
        // The count is checked again after pause and resume, so coming back must not draw the
        // route twice.
        screen.pause().resume();
        assertEquals(1, routes.size());

        // 5.5 s after planning, the start button's countdown label reads 5s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("开始导航(5s)", text(a, R.id.btn_start_nav));
        // When the countdown runs out, guidance is started without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(NaviCustomActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guidanceShowsWhatIsLeftAndBackKeepsItWhileCloseEndsIt() {
        // The route is calculated straight on AMapNavi before guidance opens, so the screen guides
        // along that path.
        AMapNavi navi = AMapNavi.getInstance(ctx);
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(39.9087, 116.4594)),
                Collections.singletonList(new NaviLatLng(39.9145, 116.4108)), null, AMapNavi.DrivingFastestTime);
        shadowOf(Looper.getMainLooper()).idle();
        NaviCustomActivity a = Robolectric.buildActivity(NaviCustomActivity.class).setup().get();
        TextToSpeech tts = AppState.speech();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The first utterance announces the whole distance and the expected time.
        assertEquals("开始导航，全程4.8公里，预计4分钟", shadowOf(tts).getSpokenTextList().get(0));
        // 4.8 km at 60 km/h: a minute in, 3.8 km and 3 minutes are left.
        assertEquals("3分钟", text(a, R.id.retaintime));
        assertEquals("3.8公里", text(a, R.id.retaindistance));
        assertTrue(Constant.ISNAV);

        // Back starts MainActivity but does not finish guidance.
        a.findViewById(R.id.nav_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
        // Home opens guidance again while it runs: it goes on from where the car is.
        a = Robolectric.buildActivity(NaviCustomActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A second minute brings the remaining distance from 3.8 down to 2.8 km.
        assertEquals("2.8公里", text(a, R.id.retaindistance));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        // 150 seconds later the last utterance is a turn prompt.
        assertEquals("前方195米右转", shadowOf(tts).getLastSpokenText());
        // Close only shows a confirmation layout; yes then clears ISNAV and finishes the screen.
        a.findViewById(R.id.nav_close).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeLayout).getVisibility());
        a.findViewById(R.id.yes).performClick();
        assertFalse(Constant.ISNAV);
        assertTrue(a.isFinishing());
        // Closed guidance says no more, not even the arrival.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Two utterances in total: the start announcement and the turn prompt.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
    }
}
