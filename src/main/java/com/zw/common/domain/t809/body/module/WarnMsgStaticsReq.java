/*
 * Alarm statistics request for a start/end time range; equals and hashCode ignore the inherited
 * MainModule fields.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报警统计请求
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgStaticsReq extends MainModule {
    private Long startTime;
    private Long endTime;
}
