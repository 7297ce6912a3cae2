/*
 * Callback that receives a raw, untyped list of keys through onChange.
 */
package com.telvanex.main.listener;

import java.util.List;

public interface IChangeListener {
    void onChange(List keys);
}
