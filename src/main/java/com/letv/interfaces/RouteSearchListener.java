/*
 * Listener that is given a message when a route search fails.
 */
package com.letv.interfaces;

public interface RouteSearchListener {

	public void onRouteSearchFailed(String msg);
}
