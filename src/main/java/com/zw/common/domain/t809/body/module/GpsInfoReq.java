/*
 * Position exchange body wrapping a single VehicleGps fix.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 交换车辆定位信息 (0x9202)
 */
@Data
public class GpsInfoReq {
    private VehicleGps gps;
}
