/*
 * Callback for adding one value to whatever the implementer holds.
 */
package com.telvanex.framework.mapp;

public interface IValueAdder {
	public void addValue(Object value);
}
