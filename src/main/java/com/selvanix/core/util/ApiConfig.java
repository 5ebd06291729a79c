package com.selvanix.core.util;

/**
 * Where the API server is (host[:port], no scheme).
 */
public class ApiConfig {
    public static String API_HOST = "api.sdk.example";
}
