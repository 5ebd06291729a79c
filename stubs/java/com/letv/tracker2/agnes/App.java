/*
 * Stand-in for the Letv tracker2 (Agnes) analytics SDK's app record: keeps the app's last state.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.EventType;

public class App {
    private final String name;
    private String state = "";

    App(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    String getState() {
        return state;
    }

    public void run() {
        state = "run";
    }

    public void ready() {
        state = "ready";
    }

    public void exit() {
        state = "exit";
    }

    public Event createEvent(EventType type) {
        return new Event(name, type);
    }
}
