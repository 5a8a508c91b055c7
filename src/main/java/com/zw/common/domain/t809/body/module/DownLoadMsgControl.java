/*
 * Recording-download control: boxed session id and control type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像下载控制 (0x9B03)
 */
@Data
public class DownLoadMsgControl {
    private Integer sessionId;
    private Integer type;
}
