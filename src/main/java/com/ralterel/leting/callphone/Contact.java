package com.ralterel.leting.callphone;

import java.util.Objects;

/**
 * A phone contact or a call-log entry: name (may be null), number, and the sort key, the upper-case
 * pinyin initial of the name or "#".
 */
public class Contact {

    private final String name;
    private final String number;
    private final String sortKey;

    public Contact(String name, String number, String sortKey) {
        this.name = name;
        this.number = number;
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact c = (Contact) o;
        return Objects.equals(name, c.name) && Objects.equals(number, c.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, number);
    }
}
