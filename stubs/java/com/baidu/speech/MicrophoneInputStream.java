/*
 * Stand-in for the Baidu speech SDK's microphone stream (which can't be had here): 16-bit mono PCM
 * from Android's AudioRecord. mills() is the stream's position in bytes, globalMills() the bytes
 * every such stream has read.
 */
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

class MicrophoneInputStream extends InputStream {
    private static long global;
    private final AudioRecord record;
    private long mills;

    MicrophoneInputStream(int sample) throws IOException {
        int size = Math.max(AudioRecord.getMinBufferSize(sample, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sample * 2);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, sample, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IOException("microphone not available");
        }
        record.startRecording();
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = record.read(b, off, len);
        if (n < 0) {
            throw new IOException("AudioRecord error " + n);
        }
        mills += n;
        synchronized (MicrophoneInputStream.class) {
            global += n;
        }
        return n;
    }

    @Override
    public void close() {
        record.stop();
        record.release();
    }

    void mills(long position) {
        mills = position;
    }

    long mills() {
        return mills;
    }

    static synchronized long globalMills() {
        return global;
    }
}
