/*
 * Lombok data holder for an audio/video request body, mixing plain numeric and text fields with
 * one nested vehicle position.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 音视频请求 (0x9B01/0x9902/0x9A01)
 */
@Data
public class VideoInfo {
    private Integer channelId;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private Long startTime;
    private Long endTime;
    private Long alarmType;
    private String authorizeCode;
    private VehicleGps gnssData;
}
