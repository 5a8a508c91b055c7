/*
 * Reply to a download-finished notice: result plus session id.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像下载完成通知应答 (0x9B02)
 */
@Data
public class DownLoadMsgEndInformAck {
    private Integer result;
    private Integer sessionId;
}
