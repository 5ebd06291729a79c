/*
 * Stand-in for the Baidu speech SDK's recognition console (a speech server that can't be had
 * here). A session ends with the results a run handed VoiceRecognitionService.setNextResults, or
 * with error #7 (no match) when none were handed.
 */
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayDeque;

class ConsoleImpl implements Console {

    ConsoleImpl(Context context) {
    }

    @Override
    public Session enter(Intent params) {
        final ArrayDeque<Msg> queue = new ArrayDeque<Msg>();
        Bundle results = VoiceRecognitionService.takeNextResults();
        queue.add(msg("enter", null));
        queue.add(msg("asr.ready", null));
        queue.add(msg("asr.finish", results != null ? results : new Exception("#7, No recognition result matched.")));
        queue.add(msg("exit", null));
        return new Session() {
            @Override
            public synchronized Msg msg() {
                return queue.poll();
            }

            @Override
            public synchronized void cancel(boolean discard) {
                queue.clear();
                queue.add(ConsoleImpl.msg("exit", null));
            }
        };
    }

    static Msg msg(final String key, final Object value) {
        return new Msg() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public Object getValue() {
                return value;
            }
        };
    }
}
