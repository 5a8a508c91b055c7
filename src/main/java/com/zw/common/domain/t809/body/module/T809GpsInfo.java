/*
 * Position body wrapping a single VehicleGps fix.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆定位信息 (0x1202)
 */
@Data
public class T809GpsInfo {
    private VehicleGps gps;
}
