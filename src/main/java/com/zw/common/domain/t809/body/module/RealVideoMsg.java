/*
 * Stop-stream request naming a channel and media type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 主动请求停止实时音视频传输 (0x9802)
 */
@Data
public class RealVideoMsg {
    private Integer channelId;
    private Integer avitemType;
}
