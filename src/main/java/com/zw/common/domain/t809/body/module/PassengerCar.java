/*
 * Passenger vehicle static info extending VehicleInfo with area, line type, seats and route
 * endpoints; equals and hashCode include inherited fields.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客运车辆静态信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PassengerCar extends VehicleInfo {
    private String bussinessArea;
    private String banlineType;
    private String approvedSeats;
    private String origin;
    private String destination;
    private String departureSt;
    private String desSt;
}
