/*
 * Alarm report body: source, type, alarm and start/end times, alarm id, driver name and number,
 * level, status, position, altitude, two speeds, direction, info id, platform code, text and line
 * id; lon and lat are Integers, as in VehicleGps.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 上报报警信息 (0x1402/0x1403/0x1405)
 */
@Data
public class UpWarn {
    private Integer warnSrc;
    private Integer warnType;
    private Long warnTime;
    private Long startTime;
    private Long endTime;
    private String alarmId;
    private String driver;
    private String driverNo;
    private Integer level;
    private Integer status;
    private Integer lon;
    private Integer lat;
    private Integer altitude;
    private Integer vec1;
    private Integer vec2;
    private Integer direction;
    private Integer infoId;
    private String platformId;
    private String infoContent;
    private Integer drvLineId;
}
