/*
 * EventBus message where type tells receivers how to read obj; CustomActivity posts type 200 with
 * package names.
 */
package com.brivetor.media.bean;

public class EventBusBean {
    private int type;
    private Object obj;

    public EventBusBean(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() { return type; }
    public Object getObj() { return obj; }
}
