/*
 * Wraps one VehicleInfo, which may be a GoodsVanInfo or PassengerCar subclass.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 交换车辆静态信息 (0x9204)
 */
@Data
public class ExchangeVehicleInfo {
    private VehicleInfo vehicleStatic;
}
