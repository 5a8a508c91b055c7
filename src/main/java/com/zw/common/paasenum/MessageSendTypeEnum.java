/*
 * Message sending modes, each with a numeric code; TO_FLINK, code 1, is the only one.
 */
package com.zw.common.paasenum;

/**
 * @description: 消息发送方式
 */
public enum MessageSendTypeEnum {

    TO_FLINK(1);

    public final Integer value;

    MessageSendTypeEnum(Integer value) {
        this.value = value;
    }
}
