/*
 * Two data-free callbacks that signal whether a POI search succeeded or failed.
 */
package com.letv.interfaces;

public interface IVoicePoiCallback {

    public void onSearchPoiSuccess();

    public void onSearchPoiFailed();
}
