package com.galvetor.tiktokmodule;

/**
 * Posted on EventBus by the module's pages. Type 1 asks TiktokModule to open the system video
 * picker.
 */
public class EventMessage {
    private final int type;

    public EventMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
