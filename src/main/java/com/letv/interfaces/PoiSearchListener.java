/*
 * Listener that is given a message when a POI search fails.
 */
package com.letv.interfaces;

public interface PoiSearchListener {

	public void onPoiSearchFailed(String msg);
}
