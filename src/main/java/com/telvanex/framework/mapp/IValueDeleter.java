/*
 * Callback for removing one value from whatever the implementer holds.
 */
package com.telvanex.framework.mapp;

public interface IValueDeleter {
	public void delValue(Object value);
}
