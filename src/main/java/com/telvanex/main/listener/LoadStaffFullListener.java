/*
 * Callback that delivers a StaffFull on success, or signals an error with no details.
 */
package com.telvanex.main.listener;

import com.telvanex.main.model.sns.StaffFull;

public interface LoadStaffFullListener {
	public void onSuccess(StaffFull staff);

	public void onError();
}
