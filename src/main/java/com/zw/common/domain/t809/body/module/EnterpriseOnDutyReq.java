/*
 * Enterprise check request: enterprise, contact person, info id, declared content length and
 * content.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 企业查岗请求 (0x9305)
 */
@Data
public class EnterpriseOnDutyReq {
    private String enterprise;
    private String gangman;
    private Integer infoId;
    private Integer infoLength;
    private String infoContent;
}
