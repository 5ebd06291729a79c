/* Stand-in for a type of the Baidu speech SDK (which can't be had here): an event channel. */
package com.baidu.speech;

interface EventManager {
    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
