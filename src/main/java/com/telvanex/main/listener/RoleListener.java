/*
 * Callback told whether a role is present or absent, with no payload.
 */
package com.telvanex.main.listener;

public interface RoleListener {
	void onHaveRoleCallback();
	void onHaveNoRoleCallback();
}
