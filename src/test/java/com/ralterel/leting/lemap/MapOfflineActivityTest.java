/*
 * Drives MapOfflineActivity under Robolectric. Page 0 of its ViewPager lists cities, page 1 lists
 * loaded cities, and clicks on a row's download icon start, pause or resume downloads that the
 * AmapOfflineMapDataProvider singleton tracks. ShadowStatFs fakes free storage, and the paused
 * main looper fakes time, so downloads only advance while the test idles the looper for a given
 * span. City states and progress are read back from the provider's loaded list.
 */
package com.ralterel.leting.lemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.letv.ralterel.cheji.R;
import com.ralterel.leting.lemap.offline.AmapOfflineMapDataProvider;
import com.ralterel.leting.lemap.view.OfflineCityListView;
import com.ralterel.leting.lemap.view.OfflineLoadedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapOfflineActivityTest {

    /**
     * Moves the main looper's clock forward, running every delayed task due within that many
     * seconds.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Builds the child row straight from the adapter, so the group need not be expanded on screen,
     * clicks its download icon, then runs the main-thread work the click queued.
     */
    private static void tap(OfflineCityListView list, int group, int child) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        row.findViewById(R.id.city_down_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the named city is not in the provider's loaded list, which is how a
     * refused download shows.
     */
    private static OfflineMapCity loaded(String name) {
        for (OfflineMapCity city : AmapOfflineMapDataProvider.getInstance().getLoadedCityList()) {
            if (city.getCity().equals(name)) {
                return city;
            }
        }
        return null;
    }

    /**
     * Idles first so page set-up posted to the main thread has run before page 0 is read.
     */
    private static OfflineCityListView cityList(MapOfflineActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (OfflineCityListView) ((ViewPager) a.findViewById(R.id.vp_map_offline)).getChildAt(0);
    }

    @Test
    public void aDownloadNeedsTheNetworkAndTwoAndAHalfTimesItsSizeFree() {
        // 12 MB Hong Kong, 25 MB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 6400, 6400);
        ActivityController<MapOfflineActivity> screen = Robolectric.buildActivity(MapOfflineActivity.class).setup();
        MapOfflineActivity a = screen.get();
        OfflineCityListView list = cityList(a);
        tap(list, 1, 0);
        assertEquals(a.getString(R.string.map_check_internal_memory), ShadowToast.getTextOfLatestToast());
        // With no active network, the next tap's toast names the network, although storage is
        // still short.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(list, 1, 0);
        assertEquals(a.getString(R.string.map_check_network), ShadowToast.getTextOfLatestToast());
        assertNull(loaded("香港"));
        screen.destroy();
    }

    @Test
    public void citiesDownloadOneAtATimeWithPauseResumeAndDelete() {
        // 100000 free blocks of 4096 bytes is about 390 MB, enough for every city tapped below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        // A screen opened and left before must not act on the downloads any more.
        Robolectric.buildActivity(MapOfflineActivity.class).setup().destroy();
        MapOfflineActivity a = Robolectric.buildActivity(MapOfflineActivity.class).setup().get();
        OfflineCityListView list = cityList(a);
        ViewPager pager = a.findViewById(R.id.vp_map_offline);
        OfflineLoadedView loadedView = (OfflineLoadedView) pager.getChildAt(1);

        // Groups: the municipalities, Hong Kong and Macau, then each province with its cities.
        ExpandableListAdapter cities = list.getExpandableListAdapter();
        assertEquals("港澳", cities.getGroup(1));
        assertEquals("香港", cities.getChild(1, 0));
        assertEquals("河北", cities.getGroup(2));
        assertEquals("石家庄", cities.getChild(2, 1));
        assertEquals("江苏", cities.getGroup(3));
        assertEquals("苏州", cities.getChild(3, 3));

        // The first tapped city starts and the second waits: they report states -2 and -3.
        tap(list, 2, 1);
        tap(list, 2, 2);
        assertEquals(-2, loaded("石家庄").getState());
        assertEquals(-3, loaded("唐山").getState());
        idleFor(3);
        // Three seconds in, tapping the running city again pauses it at 30, and the waiting city
        // moves to the running state.
        tap(list, 2, 1);
        assertEquals(3, loaded("石家庄").getState());
        assertEquals(30, loaded("石家庄").getcompleteCode());
        assertEquals(-2, loaded("唐山").getState());
        // A third city tapped while another runs also waits, so only one downloads at a time.
        tap(list, 2, 3);
        assertEquals(-3, loaded("保定").getState());
        idleFor(12);
        assertEquals(4, loaded("唐山").getState());
        assertEquals(-2, loaded("保定").getState());
        // After Tangshan finishes and Baoding takes over, resuming the paused city queues it
        // behind Baoding rather than running both.
        tap(list, 2, 1);
        assertEquals(-3, loaded("石家庄").getState());
        // 21 more seconds let both remaining downloads finish, and the resumed city reaches 100.
        idleFor(21);
        assertEquals(4, loaded("保定").getState());
        assertEquals(4, loaded("石家庄").getState());
        assertEquals(100, loaded("石家庄").getcompleteCode());

        ViewGroup titles = a.findViewById(R.id.layout_offline_title);
        // The second title switches the pager to page 1, the loaded list.
        titles.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView done = loadedView.findViewById(R.id.list);
        assertEquals(3, done.getAdapter().getCount());
        // A long press on the first row turns on edit mode, which shows rl_edit.
        done.getOnItemLongClickListener().onItemLongClick(done, null, 0, 0);
        View edit = loadedView.findViewById(R.id.rl_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Going back to the city list leaves edit mode.
        titles.getChildAt(0).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        titles.getChildAt(1).performClick();
        done.getOnItemLongClickListener().onItemLongClick(done, null, 0, 0);
        // Delete asks for confirmation; only the dialog's positive button removes a city, leaving
        // two with Tangshan first.
        loadedView.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<OfflineMapCity> left = AmapOfflineMapDataProvider.getInstance().getLoadedCityList();
        assertEquals(2, left.size());
        assertEquals("唐山", left.get(0).getCity());
        // The loaded list stays visible because two cities remain.
        assertEquals(View.VISIBLE, done.getVisibility());
    }
}
