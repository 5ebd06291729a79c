/*
 * Three data-free callbacks for route search success, route search failure and POI-route success.
 */
package com.letv.interfaces;

public interface IVoiceRouteCallback {

    public void onSearchRouteSuccess();

    public void onSearchRouteFailed();

    public void onSearchRoutePoiSuccess();
}
