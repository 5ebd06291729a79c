/*
 * Stand-in for the Baidu speech SDK's recognition service (a speech server that can't be had here).
 * It hears nothing itself: a run hands it the result bundle of the next session with
 * setNextResults; a session with none handed ends with ERROR_NO_MATCH.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {

    private static Bundle nextResults;

    public static synchronized void setNextResults(Bundle results) {
        nextResults = results;
    }

    static synchronized Bundle takeNextResults() {
        Bundle results = nextResults;
        nextResults = null;
        return results;
    }

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        Bundle results = takeNextResults();
        try {
            listener.readyForSpeech(new Bundle());
            if (results == null) {
                listener.error(SpeechRecognizer.ERROR_NO_MATCH);
                return;
            }
            listener.beginningOfSpeech();
            listener.endOfSpeech();
            listener.results(results);
        } catch (RemoteException e) {
            // the client has gone
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
    }

    @Override
    protected void onCancel(Callback listener) {
    }
}
