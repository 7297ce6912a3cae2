/*
 * Accepts a new value as a plain Object for the implementer to apply.
 */
package com.telvanex.framework.mapp;

public interface IValueSetter {

	public void setValue(Object value);
}
