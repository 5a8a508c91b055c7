/*
 * Download progress notice: a percent value and its session id.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 远程录像下载进度通知 (0x1B04)
 */
@Data
public class DownLoadMsgProgressInform {
    private Integer percent;
    private Integer sessionId;
}
