package com.ak.event.listener;

/**
 * 发出网络变化事件的一方
 */
public interface NetworkSource {
}
