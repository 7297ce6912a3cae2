package com.telvanex.main.listener;

/**
 * @describe 定义ICallBackListener的类, 监听所有的回调.
 */
public interface ICallBackListener  
{ 
    /**
     * 定义第一次回调.
     */
    public void onFinish();
}
