/*
 * Alarm warning body: source, type, alarm and start/end times, declared length and text, platform
 * and covered platform codes, plate, color and line id. Extends MainModule; equals skips the
 * fieldless superclass.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报警预警/实时交换报警信息 (0x9402/0x9403)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ReadyWarn extends MainModule {
    private Integer warnSrc;
    private Integer warnType;
    private Long warnTime;
    private Long startTime;
    private Long endTime;
    private Integer warnLength;
    private String warnContent;
    private String platformId;
    private String coverPlatformId;
    private String vehicleNo;
    private Integer vehicleColor;
    private Integer drvLineId;
}
