package com.telvanex.framework.mapp;

/**
 * Title: 返回顶部接口
 * Description:  IBackTopClick
 */
public interface IBackTopClick {
	/**
	 * Implementations run the back-to-top action; the call takes no arguments and returns nothing.
	 */
	public void click();
}
