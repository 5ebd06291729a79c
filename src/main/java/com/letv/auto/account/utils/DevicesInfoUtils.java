package com.letv.auto.account.utils;

/**
 * The account library's name for the user-info library's device helpers (network state, Wi-Fi MAC).
 */
public class DevicesInfoUtils extends com.letv.auto.userinfo.utils.DevicesInfoUtils {
}
