/*
 * Holds the Mode enum, whose two values are Single and Multiple.
 */
package com.telvanex.main.widget.swipe.util;

public class Attributes {
	public enum Mode {
		Single, Multiple
	}
}
