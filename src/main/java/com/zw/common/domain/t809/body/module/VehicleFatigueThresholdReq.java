/*
 * Fatigue threshold: max speed, duration, minimum rest and set time.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 疲劳驾驶报警阈值 (0x1604)
 */
@Data
public class VehicleFatigueThresholdReq {
    private Integer maxSpeed;
    private Integer duration;
    private Integer minRest;
    private Long setTime;
}
