/*
 * Lombok data holder for the content of one driver-assistance alarm: event and level, road and
 * vehicle readings, time, device number and media count.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 高级驾驶辅助报警内容
 */
@Data
public class WarnMsgPreventionInfo {
    /**
     * A primitive long, so an unset warnId reads as 0 rather than null, unlike the boxed fields
     * around it.
     */
    private long warnId;
    private Integer signStatus;
    private Integer alarmEvent;
    private Integer level;
    private Integer fatigueLevel;
    private Integer frontVehicleSpeed;
    private Integer frontVehicleDistance;
    private Integer deviationType;
    private Integer roadMarkings;
    private Integer roadMarkingsData;
    private Integer gpsSpeed;
    private Integer altitude;
    private Integer vehicleStatus;
    private String time;
    private String deviceNumber;
    private Integer serialNumber;
    private Integer mediaCount;
    private Integer reserve;
}
