/*
 * Alarm check request that names the alarm by warning type and time.
 */
package com.zw.common.domain.t809.body.module.forklift;

import lombok.Data;

/**
 * 报警核查请求 (0x9405)
 */
@Data
public class DownCheckReq {
    private Integer warnType;
    private Long warnTime;
}
