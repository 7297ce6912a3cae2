/*
 * Contract shared by the event classes, each performing its action in fire.
 */
package com.telvanex.framework.mapp.event;

public interface IEvent {

    void fire();

}
