/* Stand-in for a type of the Baidu speech SDK (which can't be had here): gets an EventManager's events. */
package com.baidu.speech;

interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
