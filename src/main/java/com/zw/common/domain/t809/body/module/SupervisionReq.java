/*
 * Alarm supervision request: alarm source, type and time, deadline, supervision id and level,
 * supervisor contacts, platform code, data type and sequence. Extends MainModule; equals ignores
 * the fieldless superclass.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报警督办请求 (0x9401)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SupervisionReq extends MainModule {
    private Integer warnSrc;
    private Integer warnType;
    private Long warnTime;
    private Long supervisionEndTime;
    private Integer supervisionId;
    private Integer supervisionLevel;
    private String supervisor;
    private String supervisionTel;
    private String supervisionEmal;
    private String platformId;
    private Integer dataType;
    private Integer msgSn;
}
