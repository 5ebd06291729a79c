/*
 * Reads six text fields from a fixed-layout byte array into a name-keyed map, and parseFromMap
 * turns such a map plus an optional cover image into an Mp3Tag. Fields sit in 92-byte blocks in
 * TagField order, so parse followed by parseFromMap converts raw tag bytes into a tag object.
 */
package com.selvanix.audio.tag;

import android.text.TextUtils;
import android.util.Log;

import com.selvanix.audio.mp3tag.Mp3Tag;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Mp3TagReader {
	private byte[] data;
	
	public Mp3TagReader(byte[] data) {
		this.data = data;
	}

	// each field occupies a block of 92 bytes: encoding, length, text
	private byte readEncoding(TagField tag) {
		byte[] buf = new byte[1];
		System.arraycopy(data, 92 * tag.ordinal(), buf, 0, 1);
		return buf[0];
	}

	private String readText(TagField tag) {
		byte[] buf = new byte[1];
		// The length byte sits right after the encoding byte; e.g. ALBUM (ordinal 2) has its
		// encoding at 184, its length at 185 and its text from 186. The byte is signed, so only
		// lengths 1 to 127 are read, and zero or negative gives null.
		System.arraycopy(data, 1 + 92 * tag.ordinal(), buf, 0, 1);
		if (buf[0] > 0) {
			buf = new byte[buf[0]];
			System.arraycopy(data, 2 + 92 * tag.ordinal(), buf, 0, buf.length);
			try {
				// Encoding 0 decodes as GBK; any other value uses the platform default charset.
				return buf.length == 0 ? null : readEncoding(tag) == 0 ? new String(buf, "GBK") : new String(buf);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Map<String, String> parse() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TagField.TITLE.name(), readText(TagField.TITLE));
		map.put(TagField.SINGER.name(), readText(TagField.SINGER));
		map.put(TagField.ALBUM.name(), readText(TagField.ALBUM));
		map.put(TagField.ARTIST.name(), readText(TagField.ARTIST));
		map.put(TagField.DISC.name(), readText(TagField.DISC));
		map.put(TagField.TRACK.name(), readText(TagField.TRACK));
		return map;
	}
	
    public static Mp3Tag parseFromMap(Map<String, String> map, byte[] bitmap, String mimeType) {
    	Mp3Tag tag = new Mp3Tag();
        tag.setTitle(map.get(TagField.TITLE.name()));
        tag.setSingers(map.get(TagField.SINGER.name()));
        tag.setAlbum(map.get(TagField.ALBUM.name()));
        tag.setAlbumArtist(map.get(TagField.ARTIST.name()));
        // DISC and TRACK must be decimal integers; empty values are skipped, and non-numeric ones
        // are logged and left unset.
        String str = map.get(TagField.DISC.name());
        if (!TextUtils.isEmpty(str)) {
            try {
                tag.setCdSerial(Integer.valueOf(str));
            } catch (NumberFormatException e) {
                Log.e("TagParser", e.getMessage());
            }
        }
        str = map.get(TagField.TRACK.name());
        if (!TextUtils.isEmpty(str)) {
            try {
                tag.setTrack(Integer.valueOf(str));
            } catch (NumberFormatException e) {
                Log.e("TagParser", e.getMessage());
            }
        }
        if (bitmap != null && bitmap.length > 0) {
            tag.setApic(bitmap, mimeType);
        }
        return tag;
    }
	
	public enum TagField {
		TITLE, SINGER, ALBUM, ARTIST, DISC, TRACK
	}
}
