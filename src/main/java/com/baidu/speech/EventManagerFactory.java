/*
 * Creates event managers by type name and adapts each engine to a common send and listen
 * interface. For "asr", commands and recognizer messages both run on a Handler tied to the
 * creating thread's Looper. A self-rescheduling poll drains messages from the current Console
 * session and turns each into a JSON event for the registered listeners. For "slot", a background
 * thread uploads a word list as a form POST and reports the outcome as one "slot.finish" event.
 * Listener callbacks are always posted back to the handler, so they run on the handler's thread.
 */
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.baidu.voicerecognition.android.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the factory which create event manager
 * <p/>
 * the types is
 * <p/>
 * asr:          Automatic Speech Recognition
 * tts:          Text To Speech
 * wp:           Wake-up Words Recognition
 * slot:         user update info for slot
 */
public class EventManagerFactory {
    public static final String TAG = "EventManagerFactory";
    public static final Logger logger = Logger.getLogger(TAG);

    /**
     * Runs AuthEasrHelper.init on every call before choosing a type. Both "tts" and any unknown
     * name give null, so callers must check the result.
     */
    public static final EventManager create(Context context, String name) {
        AuthEasrHelper.init(context);
        EventManager eventManager = null;
        if ("asr".equals(name)) {
            eventManager = new ConsoleEventManager(context);
        } else if ("tts".equals(name)) {
        } else if ("wp".equals(name)) {
            eventManager = new EventManagerWp(context);
        } else if ("slot".equals(name)) {
            eventManager = new SlotsEventManager(context);
        } else {
            return null;
        }
        return eventManager;
    }


    /**
     * The manager doubles as its own polling Runnable: run drains the session and reposts itself
     * every 100 ms until an "asr.exit" for the current session removes it.
     */
    static class ConsoleEventManager implements EventManager, Runnable {
        /**
         * The Handler binds to the constructing thread's Looper, so the manager must be created on
         * a thread that has one.
         */
        private final Handler handler = new Handler(Looper.myLooper());
        private final Console console;
        private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();
        /**
         * The session is replaced on each "asr.start" and is read only on the handler thread, by
         * the command runnable and by run.
         */
        private Console.Session session;

        ConsoleEventManager(Context ctx) {
            console = new ConsoleImpl(ctx);
            // This first poll finds no session and simply reschedules, so polling runs from
            // construction onward.
            handler.post(this);
        }

        @Override
        public void send(final String name, final String params, final byte[] data, final int offset, final int length) {
            // Commands are queued, not run inline, so they are serialized with polling; errors
            // such as an unknown name surface on the handler thread, not in the caller.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if ("asr.start".equals(name)) {
                                try {
                                    Intent intent = new Intent();
                                    // json to intent
                                    JSONObject kv = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
                                    Iterator<?> keys = kv.keys();
                                    while (keys.hasNext()) {
                                        String key = "" + keys.next();
                                        String val = "" + kv.opt(key);
                                        intent.putExtra(key, val);
                                    }
                                    session = console.enter(intent);
                                    // Polls at once rather than waiting out the current 100 ms
                                    // delay.
                                    handler.post(ConsoleEventManager.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed start still gives listeners a finish and an exit
                                    // pair, with the code decoded from the exception message.
                                    JSONObject kv = new JSONObject();
                                    try {
                                        wrapFinishEventForError(kv , e);
                                        publishEvent("asr.finish", kv.toString(), null, 0, 0);
                                        publishEvent("asr.exit", kv.toString(), null, 0, 0);
                                    } catch (JSONException e1) {
                                        throw new UnsupportedOperationException("create json fail", e);
                                    }
                                }
                            } else if ("asr.stop".equals(name)) {
                                if (session != null) {
                                    // Stop and cancel differ only in the flag passed to the
                                    // session. Both do nothing when no session was ever started.
                                    session.cancel(false);
                                }
                            } else if ("asr.cancel".equals(name)) {
                                if (session != null) {
                                    session.cancel(true);
                                }
                            } else {
                                throw new IllegalArgumentException("bad event: " + name);
                            }
                        }
                    }
            );
        }

        @Override
        public void registerListener(EventListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(EventListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        protected void publishEvent(final String name, final String params, final byte[] data,
                                    final int offset, final int length) {
            // Snapshots the session at publish time so that the delivery runnable can tell whether
            // a newer "asr.start" replaced it in the meantime.
            final Console.Session current = session;
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (listeners) {
                                // Iterating over a copy lets a listener register or unregister
                                // from inside its own callback.
                                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                                    listener.onEvent(name, params, data, offset, length);
                                }
                                // Polling ends only when the exit belongs to the session still in
                                // use; an exit from a session already replaced leaves polling
                                // running for the new one.
                                if ("asr.exit".equals(name) && session == current) {
                                    handler.removeCallbacks(ConsoleEventManager.this);
                                }
                            }
                        }
                    }
            );
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Clears any other queued copy of this runnable, so at most one poll stays pending
            // after the reschedule at the end.
            handler.removeCallbacks(this);
            try {
                // Drains every queued message in one pass. A null message means the queue is empty
                // for now, not that the session is over.
                while (session != null) {
                    Console.Msg msg = session.msg();
                    if (msg == null) {  // no message
                        break;
                    }
                    String key = msg.getKey();
                    Object val = msg.getValue();
                    JSONObject kv = new JSONObject();
                    if ("enter".equals(key)) {
                        publishEvent("asr.enter", kv.toString(), null, 0, 0);
                    }
                    if ("asr.ready".equals(key)) {
                        publishEvent("asr.ready", kv.toString(), null, 0, 0);
                    }
                    if ("asr.begin".equals(key)) {
                        publishEvent("asr.begin", kv.toString(), null, 0, 0);
                    }
                    if ("asr.volume".equals(key)) {
                        // Message values are cast by key: a Float for volume and a byte[] for
                        // audio. A wrong type or null audio fails here and ends polling through
                        // the catch below.
                        Float volume = (Float) val;
                        kv.put("volume", volume);
                        publishEvent("asr.volume", kv.toString(), null, 0, 0);
                    }
                    if ("asr.audio".equals(key)) {
                        byte[] bytes = (byte[]) val;
                        publishEvent("asr.audio", kv.toString(), bytes, 0, bytes.length);
                    }
                    if ("asr.end".equals(key)) {
                        publishEvent("asr.end", kv.toString(), null, 0, 0);
                    }
                    if ("asr.partial".equals(key)) {
                        // Any Collection value becomes "results_recognition", and a later
                        // collection overwrites an earlier one. The string under "origin_result"
                        // is parsed into a nested JSON object; other entries are copied as they
                        // are.
                        Bundle partial = (Bundle) val;
                        if (partial != null) {
                            Set<String> keySet = partial.keySet();
                            for (String bKey : keySet) {
                                Object bVal = partial.get(bKey);
                                if (bVal instanceof Collection<?>) {
                                    kv.put("results_recognition", new JSONArray((Collection<?>) bVal));
                                } else {
                                    if(bKey.equals("origin_result")){
                                        JSONObject origin_result = new JSONObject(bVal.toString());
                                        kv.put("origin_result", origin_result);
                                    }else {
                                        kv.put(bKey, bVal);
                                    }
                                }
                            }
                        }
                        publishEvent("asr.partial", kv.toString(), null, 0, 0);
                    }
                    if ("asr.finish".equals(key)) {
                        // A Bundle means success, and error 0 is written before the bundle entries
                        // are copied. Any other value is treated as a failure.
                        if (val instanceof Bundle) {
                            kv.put("error", 0);
                            kv.put("desc", "success");
                            Bundle finish = (Bundle) val;
                            Set<String> keySet = finish.keySet();
                            for (String bKey : keySet) {
                                Object bVal = finish.get(bKey);
                                if (bVal instanceof Collection<?>) {
                                    kv.put("results_recognition", new JSONArray((Collection<?>) bVal));
                                } else {
                                    if(bKey.equals("origin_result")){
                                        JSONObject origin_result = new JSONObject(bVal.toString());
                                        kv.put("origin_result", origin_result);
                                    }else {
                                        kv.put(bKey, bVal);
                                    }
                                }
                            }
                        } else {
                            // A value that is not a Throwable is wrapped so that its text falls
                            // back to code 7.
                            Throwable err = val instanceof Throwable ?
                                    (Throwable) val : new Exception("#7, No recognition result matched. non expected results: " + val);
                            final String s = "" + err.getMessage();
                            // The pattern takes the digits after a leading '#' and before a comma,
                            // with only tabs allowed between them. For example, "#3, Audio
                            // recording error." gives 3. Text without that prefix, or with nothing
                            // after the comma, keeps ERROR_NO_MATCH.
                            final Matcher m = Pattern.compile("^#(\\d+)[\t]*,.+").matcher(s);
                            int iErr = SpeechRecognizer.ERROR_NO_MATCH;
                            if (m.find()) {
                                String sErr = m.group(1);
                                iErr = Integer.parseInt(sErr);
                            }
                            kv.put("error", iErr);
                            kv.put("desc", err.getMessage());
                        }
                        publishEvent("asr.finish", kv.toString(), null, 0, 0);
                    }
                    if ("exit".equals(key)) {
                        publishEvent("asr.exit", kv.toString(), null, 0, 0);
                    }
                }
            } catch (Exception e) {
                // An exception here skips the reschedule below, so a single malformed message
                // stops all further polling.
                throw new IllegalArgumentException("handle console msg error", e);
            }
            // Polls again in 100 ms, which is also how a session started before this point gets
            // picked up.
            handler.postDelayed(this, 100);
        }


        /**
         * Decodes the code the same way as the failure branch of run, for exceptions raised while
         * starting. A null throwable falls back to code 7.
         */
        final void wrapFinishEventForError(JSONObject kv, Throwable e) throws JSONException {
            Throwable err = e != null ? e : new Exception("#7, No recognition result matched. non expected results: " + e);
            final String s = "" + err.getMessage();
            final Matcher m = Pattern.compile("^#(\\d+)[\t]*,.+").matcher(s);
            int iErr = SpeechRecognizer.ERROR_NO_MATCH;
            if (m.find()) {
                String sErr = m.group(1);
                iErr = Integer.parseInt(sErr);
            }
            kv.put("error", iErr);
            kv.put("desc", err.getMessage());
        }
    }

    /**
     * The base class for managers that need no polling. Commands are queued on the creating
     * thread's handler and given to sendOnUiThread there, and events come back the same way.
     */
    static abstract class AbsStreamManager implements EventManager {
        private final Handler handler = new Handler(Looper.myLooper());
        private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

        AbsStreamManager(Context context) {
        }

        @Override
        public final void send(final String name, final String params, final byte[] data, final int offset, final int length) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendOnUiThread(name, params, data, offset, length);
                }
            });
        }

        abstract void sendOnUiThread(String name, String params, byte[] data, int offset, int length);

        @Override
        public final void registerListener(EventListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public final void unregisterListener(EventListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        protected final void publishEvent(final String name, final String params, final byte[] data, final int offset, final int length) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (listeners) {
                                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                                    // A null params string reaches listeners as "{}", so listeners
                                    // can parse it as JSON.
                                    listener.onEvent(name, params == null ? new JSONObject().toString() : params, data, offset, length);
                                }
                                if ("asr.exit".equals(name)) {
                                    handler.removeCallbacks(this);
                                }
                            }
                        }
                    }
            );
        }
    }

    static class TtsEventManager extends AbsStreamManager {

        TtsEventManager(Context context) {
            super(context);
        }

        @Override
        void sendOnUiThread(String name, String params, byte[] data, int offset, int length) {
            if ("start".equals(name)) {


            }
        }
    }

    /**
     * Handles only "slot.start"; other names are ignored without error.
     */
    static class SlotsEventManager extends AbsStreamManager {
        static final String SERVER_URL = "https://upl.baidu.com/words/add";
        Context mContext;

        SlotsEventManager(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        void sendOnUiThread(final String name, final String params, final byte[] data, final int offset, final int length) {
            if ("slot.start".equals(name)) {
                logger.log(Level.FINE, name);
                // The HTTP upload runs on its own thread so the handler thread is not blocked. The
                // result returns through publishEvent, which posts back to the handler.
                new Thread() {
                    @Override
                    public void run() {
                        final AndroidHttpClient client = AndroidHttpClient.newInstance("");
                        final HashMap<String, Object> finish = new HashMap<String, Object>();
                        try {
                            // params must hold string fields "name" and "words". A missing field
                            // throws and is reported as error -1.
                            final JSONObject kv = new JSONObject(params);
                            final String name = kv.getString("name");
                            final String strWords = kv.getString("words");
                            // "a,b" gives two slot values, {"name":"a"} and {"name":"b"}, each
                            // with frequency 100. An empty string still yields one empty word.
                            final String[] words = strWords.split(",");

                            final JSONObject slot = new JSONObject();
                            slot.put("slot_name", name);
                            JSONArray values = new JSONArray();
                            if (words != null) {
                                for (String word : words) {
                                    JSONObject tmp = new JSONObject();
                                    tmp.put("name", word);
                                    tmp.put("frequency", 100);
                                    values.put(tmp);
                                }
                            }
                            slot.put("slot_value", values);


                            final String uid = Device.getDeviceID(mContext);
                            final String sn = UUID.randomUUID().toString();
                            final String content = slot.toString();
                            // The form sends the device id as "uid", a fresh random UUID as "glb"
                            // for each upload, and the slot JSON as "content".
                            final HttpPost post = new HttpPost(SERVER_URL + "?version=1");
                            final List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                            parameters.add(new BasicNameValuePair("uid", uid));
                            parameters.add(new BasicNameValuePair("glb", sn));
                            parameters.add(new BasicNameValuePair("content", content));
                            final HttpEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
                            post.setEntity(entity);


                            // BasicResponseHandler throws on any status of 300 or above, so a
                            // non-success status ends up as error -1.
                            final String str = client.execute(post, new BasicResponseHandler());
                            final JSONObject res = new JSONObject(str);
                            // The server reply must hold "result"."err_no". Zero maps to "success"
                            // and any other number to "fail", with the number passed through as
                            // the error.
                            int errno = res.getJSONObject("result").getInt("err_no");
                            finish.put("error", errno);
                            finish.put("desc", errno == 0 ? "success" : "fail");
                            logger.info("slot uplad, server response : " + res);
                        } catch (Exception e) {
                            finish.put("error", -1);
                            finish.put("desc", "" + e);
                            e.printStackTrace();
                            logger.log(Level.WARNING, "slot upload, error", e);
                        }
                        // Exactly one finish event is published per start, on success or failure
                        // alike. The client is closed only after that.
                        publishEvent("slot.finish", new JSONObject(finish).toString(), null, 0, 0);

                        client.close();
                    }
                }.start();
            }
        }
    }
}
