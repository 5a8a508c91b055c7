/*
 * Vehicle registration body: terminal maker, model, id, SIM code and IMEI, VIN, province and city,
 * company, sub-company and line number, all as text.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 上传车辆注册信息 (0x1201)
 */
@Data
public class UpRegister {
    private String producerId;
    private String terminalModelType;
    private String terminalId;
    private String terminalSimcode;
    private String imei;
    private String vin;
    private String provinceId;
    private String cityId;
    private String companyId;
    private String subCompanyId;
    private String lineNo;
}
