/*
 * Stand-in for the NER service the voice screen asks for names in text with no semantic slot
 * (LeRequest.requestForBSN): it splits each text into words, the longest name of
 * stubs/server/data/ner_names.txt at a place being one word, and marks those words as entities.
 * POST /ner/analysis ["text",...] -> [{"word":["去","天安门"],"entity":[[1,2,"location"]]},...]
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

final class NerEndpoints {

    static void register(HttpServer s) {
        s.createContext("/ner/analysis", ex -> {
            JSONArray texts;
            try {
                texts = new JSONArray(StubServer.body(ex));
                JSONArray out = new JSONArray();
                for (int i = 0; i < texts.length(); i++) {
                    out.put(analyse(texts.getString(i)));
                }
                StubServer.reply(ex, 200, out.toString());
            } catch (JSONException e) {
                StubServer.reply(ex, 400, "{\"error\":" + JSONObject.quote("not a JSON array of strings: " + e.getMessage()) + "}");
            }
        });
    }

    private static JSONObject analyse(String text) throws IOException, JSONException {
        String[] lines = StubServer.data("ner_names.txt").split("\n");
        JSONArray words = new JSONArray();
        JSONArray entities = new JSONArray();
        for (int at = 0; at < text.length(); ) {
            String name = "";
            String type = null;
            for (String line : lines) {
                String[] f = line.trim().split("\t");
                if (f.length == 2 && !line.startsWith("#") && f[1].length() > name.length() && text.startsWith(f[1], at)) {
                    name = f[1];
                    type = f[0];
                }
            }
            if (type != null) {
                entities.put(new JSONArray().put(words.length()).put(words.length() + 1).put(type));
            } else {
                name = text.substring(at, at + 1);
            }
            if (!name.trim().isEmpty()) {
                words.put(name);
            }
            at += name.length();
        }
        return new JSONObject().put("word", words).put("entity", entities);
    }
}
