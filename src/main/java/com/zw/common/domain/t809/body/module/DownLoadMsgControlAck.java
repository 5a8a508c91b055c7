/*
 * Download-control reply holding one boxed result code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像下载控制应答 (0x1B03)
 */
@Data
public class DownLoadMsgControlAck {
    private Integer result;
}
