package com.elsano.multison;

import android.content.Intent;

public class NotificationRecievedEvent {
    private final Intent i;

    public NotificationRecievedEvent(Intent i) {
        this.i = i;
    }

    public Intent getI() {
        return i;
    }

}
