package com.zw.common.status;

/**
 * @description: 转发类型
 */
public enum ForwardType {
    T809
}
