/*
 * Holds only String key constants, with no fields or methods.
 */
package com.letv.auto.userinfo.beans;

public class ApkBean {
    public static final String TYPE = "type";
    public static final String RESOLUTION = "resolution";
    public static final String PACKAGE_CUR = "package";
    /**
     * PACKAGE_CUR and PACKAGE_NEW both hold "package", and VERSION_CUR and VERSION_NEW both hold
     * "version", so each pair is one key and cannot by itself tell current from new.
     */
    public static final String PACKAGE_NEW = "package";
    public static final String VERSION_CUR = "version";
    public static final String VERSION_NEW = "version";
    public static final String NOTE_NEW = "note";
    public static final String UPDATE_RESULT = "update";
    public static final String URL_LOAD = "url";
    public static final String MAC = "mac";
    public static final String MODEL = "model";
    public static final String IP = "testIp";
}
