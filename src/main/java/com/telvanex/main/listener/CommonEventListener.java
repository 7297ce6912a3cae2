/*
 * Receives each event object that a CommonEventHandler fires to its listeners.
 */
package com.telvanex.main.listener;

public interface CommonEventListener
{
	void onEvent(Object event);
}
