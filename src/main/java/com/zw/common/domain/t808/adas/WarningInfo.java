/*
 * Active-safety alarm record: id, status, type and level, front-vehicle and lane details, road
 * marks, fatigue level, speed, altitude, position, time and vehicle status, plus the AlarmSign
 * that identifies the alarm.
 */
package com.zw.common.domain.t808.adas;

import lombok.Data;

/**
 * @description: 主动安全报警信息
 */
@Data
public class WarningInfo {
    private Long warnId;
    private Integer status;
    private Integer type;
    private Integer level;
    private Integer frontVehicleSpeed;
    private Integer frontVehicleDistance;
    private Integer deviationType;
    private Integer roadMarkings;
    private Integer roadMarkingsData;
    private Integer fatigueLevel;
    private Integer speed;
    private Integer altitude;
    private Long latitude;
    private Long longitude;
    private String warmTime;
    private Integer vehicleStatus;
    private AlarmSign alarmSign;
}
