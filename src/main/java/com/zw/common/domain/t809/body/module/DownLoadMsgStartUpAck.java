/*
 * Download request reply: result and session id, both boxed.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像下载请求应答 (0x1B01)
 */
@Data
public class DownLoadMsgStartUpAck {
    private Integer result;
    private Integer sessionId;
}
