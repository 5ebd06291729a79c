/*
 * Callback for a tap on a list button, passing that row's offline city.
 */
package com.ralterel.leting.lemap.view;

import com.amap.api.maps.offlinemap.OfflineMapCity;

public interface OnOfflineButtonClickListener {
	/**
	 * 用户点击列表按钮触发事件
	 */
	public void onButtonClickListener(OfflineMapCity city);
}
