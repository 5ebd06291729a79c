/*
 * Robolectric tests of the speech event manager and its microphone stream, with the main looper
 * advanced by hand. They check the order of events a recognition session reports. They also check
 * that a session leaves no task scheduled once it exits and can start again, and that a stream
 * reading a file closes it at the end.
 */
package com.baidu.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeechSdkTest {

    @Test
    public void aStartThatFailsEndsWithAsrFinishAndExit() {
        EventManager asr = EventManagerFactory.create(RuntimeEnvironment.getApplication(), "asr");
        List<String> names = new ArrayList<>();
        asr.registerListener((name, params, data, offset, length) -> names.add(name));
        // The params text is cut-off JSON, so the start fails and neither enter nor ready is
        // expected.
        asr.send("asr.start", "{\"pid\":", null, 0, 0);
        // Runs what is queued on the main looper, where events are delivered, before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("asr.finish", "asr.exit"), names);
    }

    @Test
    public void aSessionStopsItsPollingAtExitAndTheNextStartsItAgain() {
        final EventManager asr = EventManagerFactory.create(RuntimeEnvironment.getApplication(), "asr");
        final List<String> names = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                names.add(name);
                // The listener removes itself at exit, so the test registers it again for the
                // second session.
                if ("asr.exit".equals(name)) {
                    asr.unregisterListener(this);
                }
            }
        };
        Bundle results = new Bundle();
        results.putStringArrayList("results_recognition", new ArrayList<>(Collections.singletonList("你好")));
        VoiceRecognitionService.setNextResults(results);
        asr.registerListener(listener);
        asr.send("asr.start", "{}", null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("asr.enter", "asr.ready", "asr.finish", "asr.exit"), names);
        // A zero next-task time means nothing is left queued after exit.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        asr.registerListener(listener);
        asr.send("asr.start", "{}", null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Four more names, ending in exit, show the second session ran through like the first.
        assertEquals(8, names.size());
        assertEquals("asr.exit", names.get(7));
    }

    @Test
    public void theMicStreamClosesItsAudioWhenItEnds() throws Exception {
        File audio = File.createTempFile("speech", ".pcm");
        audio.deleteOnExit();
        FileOutputStream out = new FileOutputStream(audio);
        out.write(new byte[3200]);
        out.close();
        final CountDownLatch stopped = new CountDownLatch(1);
        EventStreamMic mic = new EventStreamMic();
        mic.listener = (name, params, data, offset, length) -> {
            if (EventStreamMic.STOP_CALLED.equals(name)) {
                stopped.countDown();
            }
        };
        mic.on(EventStreamMic.REQ_START, new JSONObject().put("sample", "16000").put("infile", audio.getPath()), null, 0, 0);
        // Waits up to five seconds for the stop event the stream sends by itself once the file
        // runs out.
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // The stream's input is a FileInputStream here, and its channel must be closed after
        // stopping.
        assertFalse(((FileInputStream) mic.in).getChannel().isOpen());
    }
}
