package com.selvanix.core.client;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The system's HTTP proxy, if one is set.
 */
class NetworkUtils {

    static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.getInteger("http.proxyPort", 80)));
    }

    /**
     * Whether a carrier's free-data proxy is in use; this client knows none.
     */
    static boolean isFreeNow() {
        return false;
    }
}
