/*
 * Stand-in for the traffic-control endpoint of the app's content server (DataUtil.getTrafficControls):
 * the day's restricted plate tail digits, computed from the date and the rule table in
 * stubs/server/data/traffic_rules.txt.
 * GET /traffic/controls[?date=yyyy-MM-dd] -> {"date":"2026-12-17","nums":[1,6]}, "nums":[] on a free day.
 * Without a date it answers for today: the system property stubserver.today when a run sets it.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

final class TrafficEndpoints {

    static void register(HttpServer s) {
        s.createContext("/traffic/controls", ex -> {
            String d = StubServer.query(ex).get("date");
            LocalDate date;
            try {
                date = LocalDate.parse(d != null ? d : System.getProperty("stubserver.today", LocalDate.now().toString()));
            } catch (DateTimeParseException e) {
                StubServer.reply(ex, 400, "{\"error\":\"bad date: " + d + "\"}");
                return;
            }
            StubServer.reply(ex, 200, "{\"date\":\"" + date + "\",\"nums\":[" + nums(date) + "]}");
        });
    }

    /** "a,b" on a restricted day, "" on a free one. */
    private static String nums(LocalDate date) throws IOException {
        int weekday = date.getDayOfWeek().getValue(); // 1 = Monday
        String found = "";
        for (String line : StubServer.data("traffic_rules.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("free") && LocalDate.parse(f[1]).equals(date)) {
                return "";
            }
            if (f[0].equals("period") && !LocalDate.parse(f[1]).isAfter(date)) {
                found = weekday <= 5 ? f[1 + weekday] : "";
            }
        }
        return found;
    }
}
