/*
 * Lombok data holder for a safety terminal's installation record: maker, model and id, installer
 * and contact, terminal type, install time and compliance.
 */
package com.zw.common.domain.t809.body.module.forklift;

import lombok.Data;

/**
 * 安全终端安装信息 (4672)
 */
@Data
public class UpSafetyTerminal {
    private String producer;
    private String terminalModel;
    private String terminalId;
    private String installCompany;
    private String contacts;
    private String telephone;
    private Integer terminalType;
    private Long installTime;
    private Integer complianceRequirements;
}
