/*
 * Base vehicle static info made only of text fields, extended by GoodsVanInfo and PassengerCar;
 * color is text too, so numeric checks need parsing first.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆静态信息；无法解析时原文保存在 vin 中
 */
@Data
public class VehicleInfo {
    private String transType;
    private String vin;
    private String vehicleNationality;
    private String vehicleType;
    private String rtpn;
    private String owersName;
    private String owersOrigId;
    private String owersTel;
    private String rtoln;
    private String vehicleMode;
    private String vehicleColor;
    private String vehicleOrigId;
    private String driverInfo;
}
