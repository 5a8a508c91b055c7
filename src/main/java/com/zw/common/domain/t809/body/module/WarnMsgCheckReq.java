/*
 * Lombok data holder for an alarm check request, identifying one alarm by its type, time, sign and
 * id.
 */
package com.zw.common.domain.t809.body.module;

import com.zw.common.domain.t808.adas.AlarmSign;

import lombok.Data;

/**
 * 报警附件/核查请求 (0x9405)
 */
@Data
public class WarnMsgCheckReq {
    private Integer warnType;
    private Long warnTime;
    private AlarmSign alarmSign;
    private String infoId;
}
