/*
 * Same parts as AlarmSign minus alarmId: device number, time, serial number, count and reserve.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 报警标识：终端ID、时间、序号、附件数量、预留
 */
@Data
public class MediaInfo {
    private String deviceNumber;
    private String time;
    private Integer serialNumber;
    private Integer count;
    private Integer reserve;
}
