/*
 * Playback request reply with result, server IP and port; extends MainModule, and equals ignores
 * the fieldless superclass.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 远程录像回放请求应答 (0x1A01)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class PlayBackMsgStartUpAck extends MainModule {
    private Integer result;
    private String serverIp;
    private Integer serverPort;
}
