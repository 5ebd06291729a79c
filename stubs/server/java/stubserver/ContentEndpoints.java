/*
 * Stand-in for the app's music content server (albums, songs, voice search, Letv song URLs):
 * answers from the catalogue in stubs/server/data/music_catalogue.json. Paths in the catalogue
 * are made absolute with the host the request came to.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public final class ContentEndpoints {

    static void register(HttpServer s) {
        s.createContext("/music/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                StubServer.reply(ex, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        });
    }

    private static void handle(HttpExchange ex) throws Exception {
        JSONObject cat = new JSONObject(StubServer.data("music_catalogue.json"));
        Map<String, String> q = StubServer.query(ex);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        JSONArray out = new JSONArray();
        switch (path) {
            case "/music/sorts":
                StubServer.reply(ex, 200, new JSONObject().put("sorts", cat.getJSONArray("sorts")).toString());
                return;
            case "/music/albums":
                for (JSONObject a : items(cat, "albums")) {
                    if (a.getString("sort").equals(q.get("sort"))) out.put(a);
                }
                StubServer.reply(ex, 200, new JSONObject().put("albums", out).toString());
                return;
            case "/music/songs": {
                long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : Long.MIN_VALUE;
                for (JSONObject song : items(cat, "songs")) {
                    if (song.getString("ALBUM_ID").equals(q.get("album")) && song.getLong("CREATE_TIME") > since) {
                        out.put(absolute(song, base));
                    }
                }
                break;
            }
            case "/music/search": {
                // a song matches when a word said names its title or singer
                String[] words = q.getOrDefault("keywords", "").trim().split("\\s+");
                for (JSONObject song : items(cat, "songs")) {
                    for (String w : words) {
                        if (!w.isEmpty() && (w.contains(song.getString("NAME")) || w.contains(song.getString("AUTHOR"))
                                || song.getString("NAME").contains(w) || song.getString("AUTHOR").contains(w))) {
                            JSONObject hit = absolute(song, base);
                            // voice results carry no song id: the player tells its results page by that
                            hit.remove("AUDIO_ID");
                            out.put(hit);
                            break;
                        }
                    }
                }
                break;
            }
            case "/music/song_url":
                for (JSONObject song : items(cat, "songs")) {
                    if (song.has("LE_URL") && song.getString("LE_SOURCE_MID").equals(q.get("mid"))
                            && song.getString("LE_SOURCE_VID").equals(q.get("vid"))) {
                        StubServer.reply(ex, 200, new JSONObject().put("url", base + song.getString("LE_URL")).toString());
                        return;
                    }
                }
                StubServer.reply(ex, 404, "{\"error\":\"no such song\"}");
                return;
            default:
                StubServer.reply(ex, 404, "{\"error\":\"unknown path\"}");
                return;
        }
        StubServer.reply(ex, 200, new JSONObject().put("songs", out).toString());
    }

    private static JSONObject[] items(JSONObject cat, String key) throws Exception {
        JSONArray a = cat.getJSONArray(key);
        JSONObject[] list = new JSONObject[a.length()];
        for (int i = 0; i < list.length; i++) list[i] = a.getJSONObject(i);
        return list;
    }

    private static JSONObject absolute(JSONObject song, String base) throws Exception {
        JSONObject copy = new JSONObject(song.toString());
        copy.remove("LE_URL");
        if (copy.has("SOURCE_URL")) copy.put("SOURCE_URL", base + copy.getString("SOURCE_URL"));
        return copy;
    }
}
