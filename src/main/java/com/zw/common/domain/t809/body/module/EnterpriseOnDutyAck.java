/*
 * Enterprise check reply: duty person, info id and answer text.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 企业查岗应答 (0x1305)
 */
@Data
public class EnterpriseOnDutyAck {
    private String dutyman;
    private Integer infoId;
    private String infoContent;
}
