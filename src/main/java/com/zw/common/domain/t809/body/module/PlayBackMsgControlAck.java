/*
 * Playback control reply holding one boxed result code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像回放控制应答 (0x1A02)
 */
@Data
public class PlayBackMsgControlAck {
    private Integer result;
}
