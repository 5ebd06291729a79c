/*
 * Stand-in for the account server (sign-in: /iptv/api/user/loginWithMac on the api host) and the car
 * server's car store (/api/v1/car_info/base on the car host), both over TLS as the app asks. Users
 * come from data/accounts.json; a sign-in hands out a token, and cars are kept per account behind it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves sign-in and a per-account car list from memory: login matches the form's username (or
 * email) and password against accounts.json, answers a random token and maps it to the uid, and
 * car finds the uid by the sso_tk query parameter before GET lists, PUT adds or replaces, and
 * DELETE removes a car. Tokens, cars and the car id counter live only in this instance, so they
 * are lost when the server stops; tls() builds an unstarted HTTPS listener from the PKCS12 test
 * store.
 */
public final class AccountEndpoints {

    /** The test certificate (CN and IP 127.0.0.1); a test trusts it as its trust store. */
    public static final String TLS_STORE = "stubs/server/data/stub-tls.p12";
    public static final String TLS_PASSWORD = "stubpass";

    private static final int OK = 10000;
    private static final int BAD_TOKEN = 10401;
    private static final int NO_CAR = 10404;

    private final Map<String, String> mTokens = new ConcurrentHashMap<>(); // token -> uid
    private final Map<String, JSONArray> mCars = new ConcurrentHashMap<>(); // uid -> cars
    private int mNextCarId = 1;

    static void register(HttpServer s) {
        AccountEndpoints a = new AccountEndpoints();
        s.createContext("/iptv/api/user/loginWithMac", a::login);
        s.createContext("/api/v1/car_info/base", a::car);
    }

    /** An HTTPS listener on 127.0.0.1 with the test certificate, not started; StubServer gives it every endpoint. */
    static HttpsServer tls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(TLS_STORE)) {
            ks.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return s;
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        String name = form.get("username");
        JSONObject reply = new JSONObject();
        try {
            JSONArray users = new JSONArray(StubServer.data("accounts.json"));
            JSONObject user = null;
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (name != null && (name.equals(u.getString("username")) || name.equals(u.getString("email")))
                        && u.getString("password").equals(form.get("password"))) {
                    user = u;
                }
            }
            if (user == null) {
                reply.put("result", false).put("errorCode", "1003").put("token", "").put("uid", "").put("bean", "");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                mTokens.put(token, user.getString("uid"));
                user.remove("password");
                reply.put("result", true).put("errorCode", "0").put("token", token)
                        .put("uid", user.getString("uid")).put("bean", user.toString());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubServer.reply(ex, 200, reply.toString());
    }

    private synchronized void car(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String uid = mTokens.get(String.valueOf(q.get("sso_tk")));
        JSONObject reply = new JSONObject();
        try {
            if (uid == null) {
                reply.put("errno", BAD_TOKEN).put("data", "");
            } else {
                JSONArray cars = mCars.computeIfAbsent(uid, k -> new JSONArray());
                String method = ex.getRequestMethod();
                if ("GET".equals(method)) {
                    reply.put("errno", OK).put("data", cars);
                } else if ("PUT".equals(method)) {
                    JSONObject in = new JSONObject(StubServer.body(ex));
                    String id = in.optString("car_id");
                    int at = find(cars, id);
                    if (id.isEmpty()) {
                        id = String.valueOf(mNextCarId++);
                        at = cars.length();
                    }
                    if (at < 0) {
                        reply.put("errno", NO_CAR).put("data", "");
                    } else {
                        JSONObject car = new JSONObject().put("car_id", id);
                        for (String k : new String[] {"car_number", "car_engine_number", "car_frame_number", "car_type"}) {
                            car.put(k, in.optString(k));
                        }
                        cars.put(at, car);
                        reply.put("errno", OK).put("data", new JSONObject().put("car_id", id));
                    }
                } else if ("DELETE".equals(method)) {
                    int at = find(cars, q.get("car_id"));
                    if (at >= 0) {
                        cars.remove(at);
                    }
                    reply.put("errno", at >= 0 ? OK : NO_CAR).put("data", "");
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubServer.reply(ex, 200, reply.toString());
    }

    private static int find(JSONArray cars, String id) throws Exception {
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("car_id").equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
