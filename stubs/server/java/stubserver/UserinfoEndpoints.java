/*
 * Stand-in for the user-info library's servers that can't be had: on the car host the car data
 * (statistics), trips (list, GPS track, delete) and violation endpoints (city list version, cities,
 * query templates, query by city, place to GPS); the update host's update check; the OTA host list;
 * and the SDK API server (signed calls, token refresh). Replies are computed from this server's own store,
 * seeded from stubs/server/data/userinfo.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserinfoEndpoints {

    /** How far this server's clock is ahead of the machine's (a test sets it). */
    public static volatile long clockSkew;
    /** Whether the query templates are out of service (a test sets it). */
    public static volatile boolean templatesDown;

    /** The OTA parameter keys whose hosts this server serves. */
    private static final String[] HOST_KEYS = {"apiUrl", "upgradeUrl", "thirdPartyContentUrl", "liveUrl",
            "boxProfileCenterUrl", "sqmUrl"};
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final JSONObject trips;
    private final JSONObject violation;
    private final JSONObject sdk;
    /** The SDK access tokens handed out. */
    private final Set<String> accessTokens = new HashSet<>();

    private UserinfoEndpoints() throws Exception {
        trips = new JSONObject(StubServer.data("userinfo/trips.json"));
        violation = new JSONObject(StubServer.data("userinfo/violation.json"));
        sdk = new JSONObject(StubServer.data("userinfo/sdk.json"));
    }

    static void register(HttpServer s) throws IOException {
        UserinfoEndpoints u;
        try {
            u = new UserinfoEndpoints();
        } catch (Exception e) {
            throw new IOException(e);
        }
        s.createContext("/api/v1/car_info/data/", ex -> u.handle(ex, true, () -> u.statistics(ex)));
        s.createContext("/api/v1/drive/info", ex -> u.handle(ex, true, () -> u.drive(ex)));
        s.createContext("/api/v1/violation/location", ex -> u.handle(ex, true, () -> u.location(ex)));
        s.createContext("/api/v1/violation/", ex -> u.handle(ex, false, () -> u.violation(ex)));
        s.createContext("/iptv/api/", ex -> u.handle(ex, false, () -> update(ex)));
        s.createContext("/ota", ex -> u.handle(ex, false, () -> ota(ex)));
        s.createContext("/sdk", ex -> u.handle(ex, false, () -> u.sdk(ex)));
        s.createContext("/sdk/oauth2/token", ex -> u.handle(ex, false, () -> u.token(ex)));
    }

    private interface Reply {
        Object get() throws Exception;
    }

    /** Replies with the JSON the endpoint computes (400 for an OAuth error), or the status an Integer names. */
    private void handle(HttpExchange ex, boolean signedIn, Reply r) throws IOException {
        try {
            Object body;
            synchronized (this) {
                String tk = StubServer.query(ex).get("sso_tk");
                body = signedIn && (tk == null || tk.isEmpty()) ? Integer.valueOf(401) : r.get();
            }
            if (body instanceof Integer) {
                StubServer.reply(ex, (Integer) body, "{}");
            } else {
                StubServer.reply(ex, ((JSONObject) body).has("error") ? 400 : 200, body.toString());
            }
        } catch (Exception e) {
            StubServer.reply(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private static JSONObject data(Object data) throws Exception {
        return new JSONObject().put("data", data);
    }

    private static String last(HttpExchange ex) {
        String p = ex.getRequestURI().getPath();
        return p.substring(p.lastIndexOf('/') + 1);
    }

    // ---- car data and trips ----

    private JSONArray tripsOf(String carId) {
        JSONArray a = trips.optJSONArray(carId);
        return a == null ? new JSONArray() : a;
    }

    /** The car's statistics, summed over the trips it has now. */
    private Object statistics(HttpExchange ex) throws Exception {
        JSONArray t = tripsOf(last(ex));
        double mileage = 0, fuel = 0, minutes = 0;
        int maxSpeed = 0, up = 0, down = 0;
        Map<String, Integer> provinces = new TreeMap<>();
        Set<String> cities = new HashSet<>(), days = new HashSet<>();
        SimpleDateFormat f = new SimpleDateFormat(TIME, Locale.US);
        for (int i = 0; i < t.length(); i++) {
            JSONObject trip = t.getJSONObject(i);
            mileage += trip.getDouble("mileage");
            fuel += trip.getDouble("fuel");
            minutes += (f.parse(trip.getString("end_time")).getTime() - f.parse(trip.getString("start_time")).getTime()) / 60000.0;
            maxSpeed = Math.max(maxSpeed, trip.getInt("max_speed"));
            up += trip.getInt("revving_up");
            down += trip.getInt("revving_down");
            provinces.merge(trip.getString("province_id"), 1, Integer::sum);
            cities.add(trip.getString("city"));
            days.add(trip.getString("start_time").substring(0, 10));
        }
        if (t.length() == 0) {
            return 404;
        }
        // Fuel use of this car, the mean of all cars, and this car's rank among them (1 = least).
        double own = fuel * 100 / mileage, all = 0;
        int rank = 1, n = 0;
        for (Iterator<String> it = trips.keys(); it.hasNext(); n++) {
            JSONArray o = trips.getJSONArray(it.next());
            double m = 0, l = 0;
            for (int i = 0; i < o.length(); i++) {
                m += o.getJSONObject(i).getDouble("mileage");
                l += o.getJSONObject(i).getDouble("fuel");
            }
            double w = m == 0 ? 0 : l * 100 / m;
            all += w;
            rank += w > 0 && w < own ? 1 : 0;
        }
        List<String> favour = new ArrayList<>(provinces.keySet());
        favour.sort((a, b) -> provinces.get(b) - provinces.get(a));
        JSONArray list = new JSONArray();
        for (String p : favour) {
            list.put(new JSONObject().put("province_id", p));
        }
        return data(new JSONObject().put("mileage", fmt(mileage)).put("drive_time", fmt(minutes))
                .put("province_list", list).put("provinec_count", provinces.size()).put("city_count", cities.size())
                .put("avg_oil_wear", fmt(own)).put("oil_wear_car_type", fmt(all / n)).put("order_oil_wear", rank)
                .put("avg_mileage_day", fmt(mileage / days.size())).put("avg_drive_time", fmt(minutes / days.size()))
                .put("avg_speed", fmt(mileage * 60 / minutes)).put("max_speed", maxSpeed)
                .put("revving_up_count", up).put("revving_down_count", down));
    }

    private static String fmt(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    /** GET: a car's trips, or one trip's GPS track; DELETE .../ids/a,b: removes those trips. */
    private Object drive(HttpExchange ex) throws Exception {
        Map<String, String> q = StubServer.query(ex);
        if ("DELETE".equals(ex.getRequestMethod())) {
            Set<String> ids = new HashSet<>(List.of(last(ex).split(",")));
            int removed = 0;
            for (Iterator<String> it = trips.keys(); it.hasNext(); ) {
                JSONArray t = trips.getJSONArray(it.next());
                for (int i = t.length() - 1; i >= 0; i--) {
                    if (ids.contains(t.getJSONObject(i).getString("travel_id"))) {
                        t.remove(i);
                        removed++;
                    }
                }
            }
            return removed == 0 ? Integer.valueOf(404) : data(new JSONObject().put("deleted", removed));
        }
        JSONArray t = tripsOf(q.get("car_id"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < t.length(); i++) {
            JSONObject trip = t.getJSONObject(i);
            if (q.containsKey("travel_id")) {
                if (trip.getString("travel_id").equals(q.get("travel_id"))) {
                    return data(new JSONObject().put("gps", trip.getString("gps")));
                }
                continue;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[] {"travel_id", "status", "start_time", "end_time", "start_location", "end_location"}) {
                o.put(k, trip.get(k));
            }
            o.put("trajectory_chart", (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/api/v1/drive/chart/"
                    + trip.get("travel_id") + ".png");
            out.put(o);
        }
        return q.containsKey("travel_id") ? Integer.valueOf(404) : data(out);
    }

    /** The GPS of a known place, or of the longest known place the name contains. */
    private Object location(HttpExchange ex) throws Exception {
        String name = StubServer.query(ex).get("location");
        JSONObject places = violation.getJSONObject("places");
        String best = null;
        for (Iterator<String> it = places.keys(); it.hasNext(); ) {
            String p = it.next();
            if (name != null && name.contains(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return data(best == null ? JSONObject.NULL : new JSONObject().put("gps", places.getString(best)));
    }

    // ---- violations ----

    /** The server's clock, as the violation key carries it. */
    private static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(System.currentTimeMillis() + clockSkew));
    }

    /**
     * Whether the key is Base64 of "yyyyMMddHHmmss" plus the 8 hex digits of its FNV-1a hash (as
     * the native stand-in makes it) for a time within a minute of this server's.
     */
    static boolean keyValid(String appKey) {
        try {
            String k = new String(Base64.getDecoder().decode(appKey), StandardCharsets.US_ASCII);
            String time = k.substring(0, 14);
            int h = 0x811c9dc5;
            for (char c : time.toCharArray()) {
                h = (h ^ c) * 16777619;
            }
            long at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time).getTime();
            return k.substring(14).equals(String.format("%08x", h)) && Math.abs(at - System.currentTimeMillis() - clockSkew) < 60000;
        } catch (Exception e) {
            return false;
        }
    }

    private Object violation(HttpExchange ex) throws Exception {
        String op = last(ex);
        boolean post = "POST".equals(ex.getRequestMethod());
        JSONObject body = post ? new JSONObject(StubServer.body(ex)) : null;
        String key = post ? body.optString("appKey") : StubServer.query(ex).get("appKey");
        if (!keyValid(key)) {
            return data(new JSONObject().put("STATUS", 4).put("SYSTIME", now()));
        }
        JSONObject d = new JSONObject().put("STATUS", 0);
        switch (op) {
            case "getcurrentversion":
                return data(d.put("version", violation.getInt("version")).put("SYSTIME", now()));
            case "avaliableCity":
                return data(d.put("provinces", violation.get("provinces")));
            case "getShowtemplate":
                if (templatesDown) {
                    return data(new JSONObject().put("STATUS", 3).put("ERRMSG", "templates out of service"));
                }
                return data(d.put("basicParam", violation.get("basicParam")).put("cityMapping", violation.get("cityMapping")));
            case "querybycity":
                return data(query(body, d));
            default:
                return 404;
        }
    }

    /** The violations of the plate in the city, once every field the city asks for is given. */
    private JSONObject query(JSONObject body, JSONObject d) throws Exception {
        String city = body.optString("cityCode");
        JSONArray mapping = violation.getJSONArray("cityMapping");
        String ids = null;
        for (int i = 0; i < mapping.length(); i++) {
            if (mapping.getJSONObject(i).getString("cityeCode").equals(city)) {
                ids = mapping.getJSONObject(i).getString("paramIds");
            }
        }
        if (ids == null) {
            return new JSONObject().put("STATUS", 3).put("ERRMSG", "city not served: " + city);
        }
        JSONArray params = violation.getJSONArray("basicParam");
        Map<String, String> belong = new TreeMap<>();
        for (String e : params.getJSONObject(1).getString("values").split(",")) {
            belong.put(e.split("=")[1], e.split("=")[0]);
        }
        for (String id : ids.split(",")) {
            String name = params.getJSONObject(Integer.parseInt(id) - 1).getString("name");
            if (body.optString(name).isEmpty()) {
                return new JSONObject().put("STATUS", 5).put("ERRMSG", "missing " + name);
            }
        }
        String plate = null;
        String carNo = body.optString("carNo");
        for (Map.Entry<String, String> e : belong.entrySet()) {
            if (!carNo.isEmpty() ? carNo.startsWith(e.getKey()) : e.getKey().equals(body.optString("ecarBelong"))) {
                plate = e.getValue() + (carNo.isEmpty() ? body.optString("ecarPart") : carNo.substring(e.getKey().length()));
            }
        }
        JSONObject car = violation.getJSONObject("cars").optJSONObject(String.valueOf(plate));
        for (String f : new String[] {"engineNo", "vin"}) {
            if (car != null && body.has(f) && !car.getString(f).equals(body.getString(f))) {
                return new JSONObject().put("STATUS", 5).put("ERRMSG", f + " does not match " + plate);
            }
        }
        JSONArray all = violation.getJSONArray("violations"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.getString("plate").equals(plate) && v.getString("city").equals(city)) {
                out.put(new JSONObject(v.toString()));
            }
        }
        return d.put("WZCX", out);
    }

    // ---- update, OTA, SDK ----

    /** Whether a newer build of the package than the version asked about exists. */
    private static Object update(HttpExchange ex) throws Exception {
        Map<String, String> q = StubServer.query(ex);
        JSONObject latest = new JSONObject(StubServer.data("userinfo/updates.json")).optJSONObject(q.get("package"));
        JSONObject r = new JSONObject().put("package", q.get("package"));
        if (latest == null || latest.getInt("version") <= Integer.parseInt(q.get("version"))) {
            return r.put("update", 0);
        }
        return r.put("update", 1).put("version", latest.getInt("version")).put("note", latest.getString("note"))
                .put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/iptv/apk/" + latest.getString("apk"));
    }

    /** The OTA parameters: every host key names this server, as the client reached it. */
    private static Object ota(HttpExchange ex) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : HOST_KEYS) {
            r.put(k, ex.getRequestHeaders().getFirst("Host"));
        }
        return r;
    }

    /**
     * An SDK call: api_sig must be the hex MD5 of the other parameters (names sorted, each name
     * followed by its value, access_token left out) followed by the app's secret; an access token,
     * when sent, must be one this server handed out.
     */
    private Object sdk(HttpExchange ex) throws Exception {
        Map<String, String> q = new TreeMap<>(StubServer.query(ex));
        String sig = q.remove("api_sig");
        String token = q.remove("access_token");
        String secret = sdk.getJSONObject("apps").optString(q.get("api_key"), null);
        StringBuilder text = new StringBuilder();
        q.forEach((k, v) -> text.append(k).append(v));
        if (secret == null || !md5(text + secret).equals(sig)) {
            return 403;
        }
        if (token != null && !accessTokens.contains(token)) {
            return 401;
        }
        return new JSONObject().put("state", 0).put("data", new JSONObject().put("method", q.get("method")));
    }

    /** OAuth2 refresh: a new access token for a refresh token the data gives the client. */
    private Object token(HttpExchange ex) throws Exception {
        Map<String, String> f = StubServer.form(StubServer.body(ex));
        String rt = f.get("refresh_token");
        if (!"refresh_token".equals(f.get("grant_type"))
                || !sdk.getJSONObject("refresh_tokens").optString(String.valueOf(rt)).equals(f.get("client_id"))) {
            return new JSONObject().put("error", "invalid_grant");
        }
        String at = "at-" + (accessTokens.size() + 1);
        accessTokens.add(at);
        return new JSONObject().put("access_token", at).put("token_type", "Bearer").put("expires_in", 3600)
                .put("refresh_token", rt);
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
