/*
 * Stop-stream reply holding one boxed result code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 主动请求停止实时音视频传输应答 (0x1802)
 */
@Data
public class RealVideoEndAck {
    private Integer result;
}
