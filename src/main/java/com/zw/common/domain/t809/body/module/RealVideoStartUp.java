/*
 * Live stream request: channel, media type, authorize code and a VehicleGps position.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 实时音视频请求 (0x9801)
 */
@Data
public class RealVideoStartUp {
    private Integer channelId;
    private Integer avitemType;
    private String authorizeCode;
    private VehicleGps gnssData;
}
