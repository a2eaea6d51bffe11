/*
 * Immutable holder for one received notification's Intent, which getIntent hands back unchanged.
 */
package com.elsano.multison;

import android.content.Intent;

public class NotificationRecievedEvent {
    private final Intent intent;

    public NotificationRecievedEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

}
