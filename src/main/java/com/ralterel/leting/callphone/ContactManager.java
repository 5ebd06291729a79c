/*
 * Reads the phone's contacts and call log into Contact lists. A single instance holds the
 * ContentResolver, and each call runs a fresh query through read. read keeps only the name and
 * number columns, skips rows without a number, and gives each contact a one-letter pinyin sort
 * key. getLocalContacts then sorts by that key so the contacts adapter and the A-Z bar can rely on
 * one run per letter.
 */
package com.ralterel.leting.callphone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralterel.leting.util.PinYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads the phone's contacts and call log through the ContentResolver on every call.
 */
public class ContactManager {

    private static ContactManager instance;
    private final ContentResolver resolver;

    private ContactManager(Context context) {
        resolver = context.getContentResolver();
    }

    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // Activity.
            instance = new ContactManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every phone number of the contacts, sorted by pinyin: the letters A-Z in order, then "#"
     * (names that start with no letter), so each sort key is one run.
     */
    public ArrayList<Contact> getLocalContacts() {
        final ArrayList<Contact> list = read(Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER, null);
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                return key(a).compareTo(key(b));
            }

            // "~" sorts after every letter, so the "#" run comes last.
            private String key(Contact c) {
                // Within one letter, contacts are ordered by the full upper-case pinyin of their
                // names.
                return ("#".equals(c.getSortKey()) ? "~" : "") + PinYinUtil.getPinYin(c.getName()).toUpperCase();
            }
        });
        return list;
    }

    /** The call log, newest first. */
    public ArrayList<Contact> getRecentContacts() {
        // The order comes from the query, by call date descending. The result is not deduplicated,
        // so a number appears once per call.
        return read(CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.DATE + " DESC");
    }

    private ArrayList<Contact> read(android.net.Uri uri, String nameColumn, String numberColumn, String order) {
        ArrayList<Contact> list = new ArrayList<Contact>();
        Cursor cursor = resolver.query(uri, new String[]{nameColumn, numberColumn}, null, null, order);
        // A null cursor, for example when the provider cannot be reached, gives an empty list
        // instead of an error.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
                String number = cursor.getString(cursor.getColumnIndexOrThrow(numberColumn));
                // Rows with a null number are dropped, while a null name is kept.
                if (number != null) {
                    list.add(new Contact(name, number, sortKey(name)));
                }
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            cursor.close();
        }
        return list;
    }

    private static String sortKey(String name) {
        String pinyin = PinYinUtil.getPinYin(name).trim().toUpperCase();
        char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        // Anything but A to Z as the first character falls into "#". For example, a name whose
        // pinyin starts with "1", or an empty pinyin, gets "#".
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
