/*
 * Carries one EventBus message: the constructor sets a string tag, an int and a payload object,
 * while the map starts empty and args and model stay null until callers assign them directly, e.g.
 * the screenshot watcher posts tag "screenshort_send", 0 and a file path.
 */
package com.telvolio.webapp.modes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBusMessage {

    public String flag1;
    public int flage2;
    public Object object;
    public Map<String, Object> mapData = new HashMap<>();
    public List<String> args;
    public Object model;

    public EventBusMessage(String flag1, int flage2, Object object) {
        this.flag1 = flag1;
        this.flage2 = flage2;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    public List<String> getArgs() {
        return args;
    }

    public Object getModel() {
        return model;
    }
}
