/*
 * Playback control: control type, fast-play time value and a date-time held as a long.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像回放控制 (0x9A02)
 */
@Data
public class DownPlaybackMsgControl {
    private Integer controlType;
    private Integer fastTime;
    private Long dateTime;
}
