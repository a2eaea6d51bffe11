/*
 * Empty EventBus message telling MainActivity a new push token was saved, so it reloads the page.
 */
package com.elsano.multison;

public class TokenEvent {
    public TokenEvent( ) { }

}
