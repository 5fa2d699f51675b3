package com.ak.event.core;

/**
 * 发出事件的一方 (如广播注册器、下载引擎); 监听者据此区分事件来源。
 */
public interface EventSource {
}
