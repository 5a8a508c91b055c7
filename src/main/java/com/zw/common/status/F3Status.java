/*
 * Forwarding states of a message: sent, forwarded successfully, or forwarding failed.
 */
package com.zw.common.status;

/**
 * @description: 转发状态
 */
public enum F3Status {
    F3_SENT,
    F3_FORWARD_SUCCESS,
    F3_FORWARD_FAIL
}
