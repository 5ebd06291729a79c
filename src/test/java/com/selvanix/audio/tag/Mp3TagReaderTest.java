/*
 * Checks that Mp3TagReader finds each TagField in its own 92-byte block and decodes each block
 * with that block's encoding. A block holds an encoding byte, a length byte and then the text.
 */
package com.selvanix.audio.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.nio.charset.Charset;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Mp3TagReaderTest {

    private static void put(byte[] data, Mp3TagReader.TagField f, int encoding, byte[] text) {
        // Blocks sit at 92 × ordinal, so with ordinal 2 the encoding byte is at 184, the length at
        // 185 and the text from 186.
        data[92 * f.ordinal()] = (byte) encoding;
        data[92 * f.ordinal() + 1] = (byte) text.length;
        System.arraycopy(text, 0, data, 92 * f.ordinal() + 2, text.length);
    }

    @Test
    public void eachFieldIsReadFromItsBlockInItsEncoding() {
        byte[] data = new byte[92 * 6];
        put(data, Mp3TagReader.TagField.TITLE, 1, "Hello".getBytes(Charset.defaultCharset()));
        put(data, Mp3TagReader.TagField.SINGER, 0, "歌手".getBytes(Charset.forName("GBK")));
        put(data, Mp3TagReader.TagField.TRACK, 1, "7".getBytes(Charset.defaultCharset()));
        Map<String, String> tags = new Mp3TagReader(data).parse();
        assertEquals("Hello", tags.get("TITLE"));
        assertEquals("歌手", tags.get("SINGER"));
        // ALBUM's block is never written, and its key maps to null.
        assertNull(tags.get("ALBUM"));
        assertEquals("7", tags.get("TRACK"));
    }
}
