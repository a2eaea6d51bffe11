/*
 * Empty EventBus message telling MainActivity that connectivity returned, so it shows the page.
 */
package com.elsano.multison;

public class InternetBackEvent {
    public InternetBackEvent( ) { }

}
