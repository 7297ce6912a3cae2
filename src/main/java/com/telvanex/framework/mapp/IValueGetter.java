/*
 * Supplies the implementer's current value as a plain Object.
 */
package com.telvanex.framework.mapp;

public interface IValueGetter {
	public Object getValue();
}
