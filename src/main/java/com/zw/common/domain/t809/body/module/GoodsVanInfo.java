/*
 * Freight vehicle static info extending VehicleInfo with traction, trailer, escort, tonnage,
 * dgType and cargo fields; equals and hashCode also compare the inherited VehicleInfo fields.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 货运车辆静态信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GoodsVanInfo extends VehicleInfo {
    private String traction;
    private String trailerVin;
    private String guardsInfo;
    private String approvedTonnage;
    private String dgType;
    private String cargoName;
    private String cargoTonnage;
    private String transportOrigin;
    private String transportDes;
    private String tssl;
}
