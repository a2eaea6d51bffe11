/*
 * Empty EventBus message telling MainActivity to hide the page and show the no-network layout.
 */
package com.elsano.multison;

public class NoInternetEvent {
    public NoInternetEvent( ) { }

}
