/*
 * Enterprise supervision reply: duty person, info id and result.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 下发平台间报文(企业督办)应答 (0x1306)
 */
@Data
public class EnterpriseHandleAck {
    private String dutyman;
    private Integer infoId;
    private Integer result;
}
