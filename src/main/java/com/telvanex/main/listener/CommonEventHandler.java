/*
 * Holds registered listeners in a Vector and passes each fired event to them in the order they
 * were added, so a listener added twice is called twice.
 */
package com.telvanex.main.listener;

import java.util.Vector;

public class CommonEventHandler
{
	private Vector<CommonEventListener> v_event = new Vector<CommonEventListener>();
	
	public void addListener(CommonEventListener listener)
	{
		v_event.add(listener);
	}
	
	public void removeListener(CommonEventListener listener)
	{
		v_event.remove(listener);
	}
	
	public void fire(Object event)
	{
		for(int i =0; i< v_event.size(); i++)
		{
			v_event.get(i).onEvent(event);
		}
	}
}
