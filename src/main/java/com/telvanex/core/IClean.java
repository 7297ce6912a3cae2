package com.telvanex.core;

/**
 * Implemented by managers that hold state which must be dropped, for example on logout.
 */
public interface IClean {
    void cleanup();
}
