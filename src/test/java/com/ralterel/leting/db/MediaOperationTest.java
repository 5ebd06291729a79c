/*
 * Tests MediaOperation against Robolectric's application context. Favourite and download lists
 * hold albums and songs under a sort name, and the local list is built from a MediaStore-style
 * content provider. setUp clears the singleton by reflection, so each test gets a fresh
 * MediaOperation. The download part walks one song through its steps: inserted, picked as the next
 * undownloaded song, given a download id, then given a local path, after which its album appears.
 */
package com.ralterel.leting.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaOperationTest {
    private MediaOperation mo;

    @Before
    public void setUp() throws Exception {
        // Nulls the private static "instance" field so getInstance builds a new object on this
        // test's application rather than reusing one made in an earlier test.
        Field f = MediaOperation.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        mo = MediaOperation.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Minimal album holding only an id and a name built from it, e.g. album("a") has NAME "album
     * a".
     */
    private static LeAlbumInfo album(String id) {
        LeAlbumInfo a = new LeAlbumInfo();
        a.ALBUM_ID = id;
        a.NAME = "album " + id;
        return a;
    }

    private static MediaDetail song(String album, String id) {
        MediaDetail d = new MediaDetail();
        d.ALBUM_ID = album;
        d.AUDIO_ID = id;
        d.NAME = "song " + id;
        d.SOURCE_URL = "http://127.0.0.1/media/" + id + ".mp3";
        return d;
    }

    @Test
    public void favouriteAndDownloadedAlbumsListTheirOwnSongs() {
        assertTrue(mo.insertAlbumInfo("SORT_FAVOR", album("a")) > 0);
        // Inserting the same album id into the same list a second time returns -1 instead of a
        // positive result, so duplicates are refused.
        assertEquals(-1, mo.insertAlbumInfo("SORT_FAVOR", album("a")));
        mo.insertAlbumInfo("SORT_FAVOR", album("b"));
        mo.insertMediaDetail("SORT_FAVOR", song("a", "s1"));
        mo.insertMediaDetail("SORT_FAVOR", song("b", "s2"));
        assertEquals(2, mo.getAlbumList("SORT_FAVOR").size());
        assertEquals("s1", mo.getMusicList("SORT_FAVOR", "a").get(0).AUDIO_ID);
        // Songs are filtered by album id: album "a" lists only s1 even though the favourite list
        // holds two songs.
        assertEquals(1, mo.getMusicList("SORT_FAVOR", "a").size());
        // These lookups take only an id and no sort name; s2 and b were inserted under SORT_FAVOR
        // above.
        assertTrue(mo.isCollectionMusic("s2") && mo.isCollectionAlbum("b"));
        assertFalse(mo.isCollectionMusic("s3") || mo.isCollectionAlbum("c"));

        // a download album shows once one of its songs is downloaded
        mo.insertAlbumInfo("SORT_DOWNLOAD", album("d"));
        mo.insertMediaDetail("SORT_DOWNLOAD", song("d", "d1"));
        mo.insertMediaDetail("SORT_DOWNLOAD", song("d", "d2"));
        // Two pending songs are not enough: the download album list stays empty until one
        // finishes.
        assertTrue(mo.getAlbumList("SORT_DOWNLOAD").isEmpty());
        // The test uses whichever of d1 or d2 is returned, and reuses its NAME for the local path
        // below.
        MediaDetail next = mo.getNextUnDownloadDetail();
        next.DOWNLOAD_FLAG = "DOWNLOADING";
        next.DOWNLOAD_ID = "7";
        // Storing the DOWNLOADING flag with id "7" is what makes checkDownloadingState report
        // true.
        mo.updateDetailDownloadStateId(next);
        assertTrue(mo.checkDownloadingState());
        // The path is matched by download id "7", not by audio id, so it must be the id stored in
        // the previous step.
        mo.updateDetailDownloadStatePath("7", "file:///sdcard/RalteRel/Music/" + next.NAME);
        assertEquals("d", mo.getAlbumList("SORT_DOWNLOAD").get(0).ALBUM_ID);
        ArrayList<MediaDetail> done = mo.getMusicList("SORT_DOWNLOAD", "d");
        // The finished song's SOURCE_URL now holds the local path, and only that one song is
        // listed for album "d".
        assertEquals("file:///sdcard/RalteRel/Music/" + next.NAME, done.get(0).SOURCE_URL);
        assertEquals(1, done.size());
        // Once the path is set, no song counts as downloading any more.
        assertFalse(mo.checkDownloadingState());
    }

    /** The device's music as MediaStore lists it. */
    public static class Media extends ContentProvider {
        /**
         * Column names the song cursor carries, in the order the rows below fill them.
         */
        private static final String[] SONG = {"_id", "is_music", "_data", "title", "artist", "album", "album_id", "duration", "_display_name"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only URIs whose path ends in "/artists" get the artist table; every other URI gets
            // song rows.
            if (uri.getPath().endsWith("/artists")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "artist", "number_of_tracks"});
                c.addRow(new Object[]{1, "Amy", 2});
                c.addRow(new Object[]{2, "Bob", 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(SONG);
            Object[][] rows = {{1, 1, "/sdcard/a1.mp3", "A1", "Amy"}, {2, 1, "/sdcard/RalteRel/Music/a2.mp3", "A2", "Amy"},
                    {3, 0, "/sdcard/ring.ogg", "Ring", "Bob"}};
            for (Object[] r : rows) {
                // With no selection args, all three songs are returned; otherwise args[0] is
                // matched against the artist, so "Amy" keeps rows 1 and 2 only.
                if (args == null || args[0].equals(r[4])) {
                    // Album "x", album id 9 and a 1000 ms duration are the same for every row, and
                    // the display name repeats the title.
                    c.addRow(new Object[]{r[0], r[1], r[2], r[3], r[4], "x", 9, 1000, r[3]});
                }
            }
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void localAlbumsAreTheArtistsWithMusicOutsideTheDownloads() {
        // Registers the provider under the "media" authority, which MediaStore URIs use, so the
        // code's queries reach this class.
        Robolectric.setupContentProvider(Media.class, "media");
        ArrayList<LeAlbumInfo> albums = mo.getAlbumList("SORT_LOCAL");
        // A fixed first entry, then Amy; Bob's only row has is_music 0, so he gets no album.
        assertEquals(2, albums.size());
        assertEquals("全部本地音频", albums.get(0).NAME);
        assertEquals("Amy", albums.get(1).NAME);
        // Local songs are fetched by the album's AUTHER; Amy's a2 lies under the download folder
        // and is left out, so only a1 remains.
        ArrayList<MediaDetail> songs = mo.getMusicList("SORT_LOCAL", albums.get(1).AUTHER);
        assertEquals(1, songs.size());
        assertEquals("/sdcard/a1.mp3", songs.get(0).SOURCE_URL);
    }
}
