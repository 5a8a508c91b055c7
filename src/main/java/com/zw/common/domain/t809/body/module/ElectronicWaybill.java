/*
 * Electronic waybill body: declared waybill length and raw text, then carrier, vehicle, trailer
 * and tanker, driver, escort, shipper, receiver and loader details, start time and address,
 * destination and goods. Every field is boxed or text and stays null when unset; ewaybillLength is
 * set apart from ewaybillInfo, so nothing here keeps it equal to the text's length.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 电子运单 (0x120B/0x120D)
 */
@Data
public class ElectronicWaybill {
    private Integer ewaybillLength;
    private String ewaybillInfo;
    private String carrierName;
    private String carrierPhone;
    private String carrierLicense;
    private String vehicleNo;
    private Integer vehicleColor;
    private String vehicleLicense;
    private String trailerNo;
    private String trailerLicense;
    private String tankerNo;
    private String tankerVolume;
    private String driverName;
    private String driverLicense;
    private String driverPhone;
    private String superCargoName;
    private String superCargoLicense;
    private String superCargoPhone;
    private String shipperName;
    private String shipperPhone;
    private String receiverName;
    private String receiverPhone;
    private String loaderName;
    private String loaderPhone;
    private Long startTime;
    private String startAddress;
    private String destination;
    private String goodsInfo;
}
