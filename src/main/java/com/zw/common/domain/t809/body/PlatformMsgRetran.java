/*
 * Resend request or reply: data type, total count, start and end serial, and a time.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/**
 * @description: 补发消息请求/应答
 */
@Data
public class PlatformMsgRetran {
    private Integer retranDataType;
    private Integer serialTotal;
    private Integer startSerial;
    private Integer endSerial;
    private Long time;
}
