/*
 * Supervision urging body: alarm time, deadline, source data type and sequence, level, and
 * supervisor name, phone and email.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 报警督办催办 (0x1413)
 */
@Data
public class UrgeTodoReqInfo {
    private Long wranTime;
    private Long supervisiorEndTime;
    private Integer sourceDataType;
    private Integer sourceMsgSn;
    private Integer supervisiorLevel;
    private String supervisior;
    private String supervisiorTel;
    private String supervisiorEmail;
}
