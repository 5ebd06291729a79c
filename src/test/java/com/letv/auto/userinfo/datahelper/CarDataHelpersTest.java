/*
 * Exercises the user-info data helpers against the stub server through ServerRig. Each test starts
 * with account u1 (token tk1) signed in and car 1001 stored as its selected car, and ends with the
 * rig stopped. The helpers send requests and write their results to the local SQLite tables. The
 * tests wait on those tables, on log lines or on callback lists, because replies and background
 * tasks finish on other threads. Stub behaviour such as clock skew or a template outage is
 * switched through static fields on UserinfoEndpoints and reset in finally blocks.
 */
package com.letv.auto.userinfo.datahelper;

import static com.letv.auto.userinfo.ServerRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.letv.auto.userinfo.ServerRig;
import com.letv.auto.userinfo.beans.CarBean;
import com.letv.auto.userinfo.beans.DrivingRecordBean;
import com.letv.auto.userinfo.beans.StatisticsBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLitCityListDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLitCityTemplateDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLitMappingCityDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteCarDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteDrivingRecordDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteStatisticsDAO;
import com.letv.auto.userinfo.daos.LetvAutoSQLiteViolationDAO;
import com.letv.auto.userinfo.beans.ViolationBean;
import com.letv.auto.userinfo.utils.DateUtils;

import com.letv.net.LetvNetUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubserver.UserinfoEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarDataHelpersTest {
    private ServerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ServerRig();
        rig.signIn("u1", "tk1");
        CarBean car = new CarBean();
        car.setmWebId("1001");
        car.setmAccount("u1");
        car.setmCarNum("京A12345");
        car.setmMotorNum("EN778899");
        car.setmFrameNum("LSVAB2180E2101234");
        car.setmSelected("true");
        // The plate, motor number and frame number of this car are what the violation queries
        // below send and check.
        new LetvAutoSQLiteCarDAO(rig.ctx).newCarElement(car);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void tripsAreFetchedReadBackDetailedAndDeletedOnTheServer() {
        LetvAutoSQLiteDrivingRecordDAO dao = new LetvAutoSQLiteDrivingRecordDAO(rig.ctx);
        new DrivingRecordDataHelper().startRequest("1001", rig.ctx);
        // The stub server returns three trips for car 1001.
        await(() -> dao.findAllDrivingRecordElement("u1", "1001").size() == 3);
        // Index 0 holds the highest data id, 7003, so the list runs from newest to oldest.
        DrivingRecordBean last = dao.findAllDrivingRecordElement("u1", "1001").get(0);
        assertEquals(7003, last.getmDataId());
        assertEquals("天津市和平区南京路", last.getmPositionEnd());
        // The chart URL is built on the TLS host.
        assertEquals("https://" + rig.server.tlsHost() + "/api/v1/drive/chart/7003.png", last.getmImageUrl());
        // Another account's trip in another car counts for neither end of this car's list.
        DrivingRecordBean other = new DrivingRecordBean();
        other.setmAccount("u2");
        other.setmCarWebId("2002");
        other.setmDataId(9000);
        // The same bean is stored twice, with ids 9000 and 1000, beyond both ends of 7001 to 7003.
        // A lookup that ignored account or car would return one of them.
        dao.newDrivingRecordElement(other);
        other.setmDataId(1000);
        dao.newDrivingRecordElement(other);
        assertEquals(7003, dao.findFirstDrivingRecordElementDataId("u1", "1001"));
        assertEquals(7001, dao.findLastDrivingRecordElementDataId("u1", "1001"));

        new DrivingRecordGPSDetailsDataHelper().startRequest("1001", 7001, rig.ctx);
        // The GPS helper's result is only visible in the log, so the test waits for a line ending
        // in the expected coordinates.
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("gpsStrs=116.31,39.98;116.35,39.95;116.46,39.91")));

        // The server forgets a deleted trip: deleting it again fails.
        List<String> results = new java.util.ArrayList<>();
        DrivingRecordDeleteHelper.RecordDeleteListener l = new DrivingRecordDeleteHelper.RecordDeleteListener() {
            public void onDeleteSuccess() {
                results.add("ok");
            }

            public void onDeleteFault() {
                results.add("fault");
            }
        };
        // Deleting 7003 succeeds once. The second request for the same id reports a fault, so the
        // results read [ok, fault].
        new DrivingRecordDeleteHelper().startRequest(Collections.singletonList("7003"), rig.ctx, l);
        await(() -> results.size() == 1);
        new DrivingRecordDeleteHelper().startRequest(Collections.singletonList("7003"), rig.ctx, l);
        await(() -> results.size() == 2);
        assertEquals("[ok, fault]", results.toString());
    }

    @Test
    public void eachTableCanBeDroppedAndMadeAgainAfterItWasRead() {
        // Every read closes the shared database; dropping and making a table open it again.
        LetvAutoSQLiteCarDAO cars = new LetvAutoSQLiteCarDAO(rig.ctx);
        assertEquals(1, cars.findCarBeansUnderAccount("u1").size());
        cars.dropTable("carinfo");
        cars.createCarTable();
        // After drop and create, the car table is empty.
        assertEquals(0, cars.findCarBeansUnderAccount("u1").size());

        LetvAutoSQLitAccountDAO accounts = new LetvAutoSQLitAccountDAO(rig.ctx);
        assertEquals("tk1", accounts.getCurrentAccountToken());
        accounts.dropTable("accountinfo");
        accounts.createAccountTable();
        // With no account row left, the current token reads as an empty string.
        assertEquals("", accounts.getCurrentAccountToken());

        LetvAutoSQLiteDrivingRecordDAO trips = new LetvAutoSQLiteDrivingRecordDAO(rig.ctx);
        // Each table is read before it is dropped, so dropping and creating must work after a read
        // has closed the database.
        trips.findAllDrivingRecordElement("u1", "1001");
        trips.dropTable("drivingrecordinfo");
        trips.createDrivingRecordTable();
        LetvAutoSQLiteStatisticsDAO stats = new LetvAutoSQLiteStatisticsDAO(rig.ctx);
        stats.findStatisticsElement(1);
        stats.dropTable("statisticsinfo");
        stats.createStatisticsTable();
        LetvAutoSQLiteViolationDAO violations = new LetvAutoSQLiteViolationDAO(rig.ctx);
        violations.findAllViolationElementUnderAccount("u1", "京A12345");
        violations.dropTable("violationinfo");
        violations.createViolationTable();
        LetvAutoSQLitCityListDAO cities = new LetvAutoSQLitCityListDAO(rig.ctx);
        cities.getTotalNumber();
        cities.dropTable("citylist");
        cities.createCityListTable();
        LetvAutoSQLitCityTemplateDAO templates = new LetvAutoSQLitCityTemplateDAO(rig.ctx);
        templates.getTotalNumber();
        templates.dropTable("citytemplate");
        templates.createCityTemplateTable();
        LetvAutoSQLitMappingCityDAO mappings = new LetvAutoSQLitMappingCityDAO(rig.ctx);
        mappings.getTotalNumber();
        mappings.dropTable("mappingcity");
        mappings.createMappingCityTable();
    }

    @Test
    public void statisticsAreStoredOnceADay() {
        LetvAutoSQLiteStatisticsDAO dao = new LetvAutoSQLiteStatisticsDAO(rig.ctx);
        // Statistics are keyed by this date string, so a second run on the same day finds today's
        // row.
        String today = DateUtils.getSimplesDateYMD2(System.currentTimeMillis());
        StatisticsDataHelper helper = new StatisticsDataHelper();
        helper.startRequest("1001", rig.ctx);
        // The trips asked for right after it do not cut off the statistics' reply.
        new DrivingRecordDataHelper().startRequest("1001", rig.ctx);
        await(() -> dao.getExistElementRecordedBeanToday("u1", "1001", today) != null);
        await(() -> new LetvAutoSQLiteDrivingRecordDAO(rig.ctx).findAllDrivingRecordElement("u1", "1001").size() == 3);
        StatisticsBean s = dao.getExistElementRecordedBeanToday("u1", "1001", today);
        // The stored mileage and driving-habit figures are the stub server's values for car 1001.
        assertEquals("170.0", s.getmMileage().getmTotalMile());
        assertEquals("11", s.getmMileage().getmFavorPosition());
        assertEquals("6", s.getmHabit().getmSpeedUpSoonNum());
        assertEquals("7", s.getmHabit().getmSpeedDownSoonNum());
        assertEquals("118", s.getmHabit().getmMaxSpeed());
        // The same helper then gets the other car's statistics.
        helper.startRequest("1002", rig.ctx);
        await(() -> dao.getExistElementRecordedBeanToday("u1", "1002", today) != null);
        // Reusing the same helper for car 1002 stores a separate row with that car's maximum
        // speed.
        assertEquals("64", dao.getExistElementRecordedBeanToday("u1", "1002", today).getmHabit().getmMaxSpeed());

        // A second run the same day asks the server nothing.
        ShadowLog.clear();
        new StatisticsDataHelper().startRequest("1001", rig.ctx);
        // Checked without waiting: the skip is logged before the assertion runs, with no server
        // reply involved.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("has been recorded already")));
    }

    /**
     * Turns each callback into one list entry: "done", the step-4 error message, or "failed " plus
     * the error type.
     */
    private ViolationDataHelper.checkJobDoneCallback record(List<String> events) {
        return new ViolationDataHelper.checkJobDoneCallback() {
            public void jobsDone() {
                events.add("done");
            }

            public void JobFailedAtStep4(String errorMessage) {
                events.add(errorMessage);
            }

            public void JobFailed(int errorType) {
                events.add("failed " + errorType);
            }
        };
    }

    @Test
    public void violationQueryByCityStoresThePlatesViolationsAndAPlaceGivesItsGps() {
        List<String> events = new ArrayList<>();
        // No city data yet: the cities and templates are synced first, then the query is sent.
        new ViolationDataHelper().startRequestCityQuery(rig.ctx, "1001", "北京", record(events));
        await(() -> !events.isEmpty());
        // Exactly one callback, a success: the city and template sync plus the query together
        // report once.
        assertEquals("[done]", events.toString());
        List<ViolationBean> v = new LetvAutoSQLiteViolationDAO(rig.ctx).findAllViolationElementUnderAccount("u1", "京A12345");
        assertEquals(2, v.size());
        assertEquals("2014-10-21", v.get(0).getmDate());
        assertEquals("机动车违反规定停放", v.get(0).getmType());
        // The violations are kept in this order: the first is the 2014-10-21 parking one, the
        // second is at the Jianguo Road position.
        assertEquals("北京市朝阳区建国路", v.get(1).getmPosition());

        String[] gps = new String[1];
        // Appending a house number to the stored position gives the address whose coordinates the
        // stub returns.
        new GetViolationGpsDataHelper().startViolationGpsRequest(v.get(1).getmPosition() + "88号", s -> gps[0] = s, rig.ctx);
        await(() -> gps[0] != null);
        assertEquals("116.46,39.91", gps[0]);
    }

    @Test
    public void aCityAskingForTheWholePlateAndVinGetsThemAndAWrongVinIsRefused() {
        List<String> events = new ArrayList<>();
        // The server's clock is an hour ahead: keys made from the device's time are refused, and
        // the helper makes them again from the server's time.
        UserinfoEndpoints.clockSkew = 3600000;
        try {
            new ViolationDataHelper().startRequestCityQuery(rig.ctx, "1001", "上海", record(events));
            await(() -> !events.isEmpty());
        } finally {
            // Reset in finally, so a failing await cannot leave the skew set for later tests.
            UserinfoEndpoints.clockSkew = 0;
        }
        assertEquals("[done]", events.toString());
        List<ViolationBean> v = new LetvAutoSQLiteViolationDAO(rig.ctx).findAllViolationElementUnderAccount("u1", "京A12345");
        assertEquals("超速行驶", v.get(0).getmType());

        LetvAutoSQLiteCarDAO cars = new LetvAutoSQLiteCarDAO(rig.ctx);
        CarBean car = cars.findCarElement("1001");
        // The frame number changes from ...1234 to ...9999, so it no longer matches what the
        // server holds for plate 京A12345.
        car.setmFrameNum("LSVAB2180E2109999");
        cars.updateCarElement(car);
        events.clear();
        new ViolationDataHelper().startRequestCityQuery(rig.ctx, "1001", "上海", record(events));
        await(() -> !events.isEmpty());
        // The mismatch comes back through JobFailedAtStep4 with its message, not through
        // JobFailed.
        assertEquals("[vin does not match 京A12345]", events.toString());
    }

    @Test
    public void templatesOutOfServiceAreAskedForOnceMoreAndReportedOnce() {
        // A synchronized list, because callbacks may add to it while await reads it.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        UserinfoEndpoints.templatesDown = true;
        try {
            new ViolationDataHelper().startRequestCityQuery(rig.ctx, "1001", "北京", record(events));
            await(() -> !events.isEmpty());
            long end = System.currentTimeMillis() + 2000;
            // After the first event, the looper keeps running for two more seconds so that a
            // second report would have time to arrive.
            await(() -> System.currentTimeMillis() > end);
        } finally {
            UserinfoEndpoints.templatesDown = false;
        }
        // Exactly one failure, type 4, even though the templates were requested twice.
        assertEquals("[failed 4]", events.toString());
        // Two background runs of the template job: the first try plus one retry.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("AyncGetCityTemplateJobs AsyncTask doInBackground")).count());
    }

    private void addCarOnServer(String token, String plate) throws Exception {
        // The car is added over plain http with a PUT carrying the plate and a car type. It
        // requires a 200 reply.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + rig.server.host() + "/api/v1/car_info/base?sso_tk=" + token).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("car_number", plate).put("car_type", "轿车").toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void carSyncStoresTheAccountsCarsAndKeepsTheSelection() throws Exception {
        // Logs in through the stub's loginWithMac endpoint to get a uid and token the server
        // knows.
        JSONObject login = new JSONObject(LetvNetUtils.httpPost("http://" + rig.server.host() + "/iptv/api/user/loginWithMac",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("username", "alice"), new BasicNameValuePair("password", "alice-pass"))));
        String uid = login.getString("uid"), token = login.getString("token");
        addCarOnServer(token, "京A12345");
        addCarOnServer(token, "沪B67890");
        rig.signIn(uid, token);
        LetvAutoSQLiteCarDAO dao = new LetvAutoSQLiteCarDAO(rig.ctx);
        List<Boolean> updates = new ArrayList<>();
        // Each sync reports one boolean, which updates::add collects.
        new GetCarListDataHelper().startRequest(rig.ctx, dao, uid, updates::add);
        await(() -> updates.size() == 1);
        assertEquals(2, dao.findCarBeansUnderAccount(uid).size());
        // After the first sync both cars are stored, and the first car added, 京A12345, is
        // selected.
        assertEquals("京A12345", dao.findCurrentSelectedCarNumUnderAccount(uid));

        dao.resetSelectedFlagBeforeUpdateNewSelectedCarWebId(uid);
        // The selection is moved locally to the second stored car before syncing again.
        dao.setSelectedCurrentCarUnderAccount(dao.findCarBeansUnderAccount(uid).get(1).getmWebId(), uid);
        new GetCarListDataHelper().startRequest(rig.ctx, dao, uid, updates::add);
        await(() -> updates.size() == 2);
        assertEquals("[true, true]", updates.toString());
        // Still two cars after the second sync, and the local selection of 沪B67890 survives it.
        assertEquals(2, dao.findTotalNumUnderAccount(uid));
        assertEquals("沪B67890", dao.findCurrentSelectedCarNumUnderAccount(uid));
    }
}
