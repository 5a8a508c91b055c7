/*
 * Active-safety terminal install record: maker, model, id, installer, contact and phone, serial
 * and hardware and software versions, transport enterprise, VIN, install, manufacture and
 * inspection times as longs, and a compliance value.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 主动安全终端安装信息 (0x1240/0x1210)
 */
@Data
public class SafetyTerminal {
    private String producer;
    private String terminalModel;
    private String terminalId;
    private String installCompany;
    private String contacts;
    private String telephone;
    private String terminalSerialNumber;
    private String hardwareVersionNumber;
    private String softwareVersionNumber;
    private String transportationEnterprises;
    private String vin;
    private Long installTime;
    private Long manufactureTime;
    private Long inspectionTime;
    private Integer complianceRequirements;
}
