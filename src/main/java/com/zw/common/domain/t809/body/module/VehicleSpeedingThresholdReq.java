/*
 * Speeding threshold: max speed, duration and set time.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 超速报警阈值 (0x1603)
 */
@Data
public class VehicleSpeedingThresholdReq {
    private Integer maxSpeed;
    private Integer duration;
    private Long setTime;
}
