/*
 * Alarm attachment list request body that holds only the alarm number.
 */
package com.zw.common.domain.t809.body.module.forklift;

import lombok.Data;

/**
 * 报警附件目录请求 (0x9404)
 */
@Data
public class DownFileListReq {
    private String warnNo;
}
