/*
 * Live stream reply with result, server IP and port; a MainModule whose equals ignores the
 * superclass.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 实时音视频请求应答 (0x1801)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RealVideoStartUpAck extends MainModule {
    private Integer result;
    private String serverIp;
    private Integer serverPort;
}
