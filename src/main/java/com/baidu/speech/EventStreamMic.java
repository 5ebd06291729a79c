/*
 * Turns a start request into a chunked audio stream read on a background thread. On "start", it
 * opens a source chosen by the "infile" key: live microphone, classpath resource, asset, static
 * factory method or plain file. It then sizes a buffer to one tenth of a second and starts the
 * reading thread. exe fills that buffer fully, copies it and sends it as "data" tagged with a time
 * offset, until "stop" sets the flag. Progress is reported through the start-calling,
 * start-called, stop-calling and stop-called events.
 */
package com.baidu.speech;

import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class EventStreamMic extends AbsEventStream implements Runnable {

    private static final String TAG = "EventStreamMic";
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Chunks per second of audio, which sets the buffer size in on.
     */
    static final int HZ = 10;

    public static final String REQ_START = "start";
    public static final String REQ_STOP = "stop";

    public static final String DATA = "data";

    public static final String START_CALLING = "start-calling";
    public static final String START_CALLED = "start-called";
    public static final String STOP_CALLING = "stop-calling";
    public static final String STOP_CALLED = "stop-called";

    byte[] buffer;
    int sample;
    InputStream in;
    boolean stopped;

    @Override
    public void on(
            String name, JSONObject kv,
            byte[] data, int dataOffset, int dataLength
    ) throws Exception {
        if (REQ_START.equals(name)) {
            send(START_CALLING);
            String strSample = kv.optString("sample");
            String strTime_offset = kv.optString("time-offset");
            // "sample" must be an integer string, or this throws before any stream is opened. It
            // is set before the stream is created because the microphone stream is built with it.
            sample = Integer.valueOf(strSample);
            in = createMicrophoneInputStream(kv);

            logger.info("strTime_offset=" + strTime_offset);

            // A "time-offset" value replaces the global time base with the current time plus that
            // offset.
            if (in instanceof MicrophoneInputStream) {
                MicrophoneInputStream min = (MicrophoneInputStream) in;
                min.mills(min.globalMills());
                if (!TextUtils.isEmpty(strTime_offset)) {
                    long time_offset = Long.parseLong(strTime_offset);
                    min.mills(System.currentTimeMillis() + time_offset);
                }
            }
            // Two bytes per sample, divided by HZ: a sample of 16000 gives 3200 bytes per chunk.
            buffer = new byte[sample * 2 / HZ];
            new Thread(this).start();
            send(START_CALLED);
        }
        if (REQ_STOP.equals(name)) {
            send(STOP_CALLING);
            // The reading loop checks this flag only between chunks, so one chunk may still be
            // sent after the request.
            stopped = true;
        }
    }

    public InputStream createMicrophoneInputStream(JSONObject kv) throws Exception {

        InputStream inputStream = null;
        String file = kv.optString("infile"); //获取文件参数
        String strMills = kv.optString("audio.mills");
        final Long mills;
        if (TextUtils.isEmpty(strMills)) {
            mills = null;
        } else {
            mills = Long.parseLong(strMills);
        }
        try {
            // An empty, missing or literal "null" infile selects the live microphone.
            if (null == file || "".equals(file) || "null".equals(file)) {
                MicrophoneInputStream es = new MicrophoneInputStream(sample);
                es.mills(es.globalMills());
                if (mills != null) {
                    // With "audio.mills" given, the stream's time base moves back by the time
                    // elapsed since then, clamped at zero.
                    long offset = System.currentTimeMillis() - mills;
                    long t = Math.max(0, es.mills() - offset);
                    es.mills(t);
                }
                inputStream = es;
            } else if (file.startsWith("res://")) {
                String dst = file.replaceFirst("res://", "").replaceFirst("/", "");
                inputStream = getClass().getResourceAsStream("/" + dst);
            } else if (file.startsWith("asset://")) {
                String dst = file.replaceFirst("asset://", "").replaceFirst("/", "");
                inputStream = getClass().getResourceAsStream("/assets/" + dst);
            } else if (file.startsWith("#")) {
                // format: #<class>.<static method>(...)
                String pattern = "^#(.*)[#.](.*?)\\(";
                Matcher m = Pattern.compile(pattern).matcher(file);
                logger.log(Level.INFO, "createMicrophoneInputStream from method: " + file);
                if (m.find()) {
                    String cls = m.group(1);
                    String mtd = m.group(2);
                    logger.log(Level.INFO, "----method: " + cls + " " + mtd);
                    try {
                        java.lang.reflect.Method method = Class.forName(cls).getMethod(mtd);
                        inputStream = (InputStream) method.invoke(null);
                    } catch (Exception e) {
                        throw new Exception("invoke " + file + " failed", e);
                    }
                }
            } else {
                inputStream = new FileInputStream(file);
            }
        } catch (Exception e) {
            // Every failure is wrapped as "#3, ...", the prefix form from which the recognizer's
            // error decoding takes code 3.
            throw new Exception("#3, Audio recording error., file: " + file, e);
        }
        return inputStream;
    }

    @Override
    public void exe() throws Exception {
        try {
            for (; !stopped; ) {
                // Short reads are looped until the whole chunk is filled. End of stream throws,
                // and the finally block still closes the stream.
                for (int i = 0; i < buffer.length; ) {
                    int r = in.read(buffer, i, buffer.length - i);
                    if (r < 0) {
                        throw new IOException("mic err " + r);
                    }
                    i += r;
                }
                // The buffer is reused for the next chunk, so each sent chunk needs its own copy.
                byte[] copy = new byte[buffer.length];
                System.arraycopy(buffer, 0, copy, 0, copy.length);
                JSONObject tag = new JSONObject();

                if (in instanceof MicrophoneInputStream) {
                    MicrophoneInputStream min = (MicrophoneInputStream) in;
                    long p = min.mills();
                    // Divides mills() by the byte rate and scales it by 1000. For example, 32000
                    // with sample 16000 gives 1000. Non-microphone sources report -1.
                    long time_offset = 1000 * p / (sample * 2);
                    tag.put("time-offset", "" + time_offset);
                } else {
                    tag.put("time-offset", "-1");
                }
                tag.put("tag", "mic-ns:" + System.nanoTime());
                send(DATA, tag, copy, 0, copy.length);
                System.out.println("timetime-mic" + System.currentTimeMillis());
            }
        } finally {
            // Runs however the loop ends, so stop-called is sent after a normal stop and after a
            // read error alike.
            try {
                in.close();
                send(STOP_CALLED);
            } catch (IOException e) {
                throw new AndroidRuntimeException("");
            }
        }
    }
}
