/*
 * Contract for native features: invoke starts an action from a clicked view, and the callbacks
 * receive its result.
 */
package com.telvanex.framework.natives;

import android.view.View;

import com.telvanex.framework.mapp.Click;

public interface INative {
	public void invoke(View v, Click click, Object data);

	/**
	 * 脚本成功回调，包括拍照、裁剪、调用原生选择图片列表、打开网页返回
	 */
	public void callback();

	/**
	 * 脚本成功回调，只针对原生选择图片列表选择后返回
	 */
	public void callback(Object data);

}
