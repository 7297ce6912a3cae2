package com.telvanex.framework.widget.swipy;

/**
 * Which pulls of a SwipyRefreshLayout start a refresh: down from the top, up from the bottom, or
 * both.
 */
public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
