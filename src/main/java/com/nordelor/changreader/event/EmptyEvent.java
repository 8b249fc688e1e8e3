package com.nordelor.changreader.event;

/**
 * 不携带数据的事件
 */
public class EmptyEvent {
}
