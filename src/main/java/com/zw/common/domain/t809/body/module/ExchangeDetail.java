/*
 * Reply to a forwarded message: info id and source sequence number.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 下发平台间报文应答 (0x1302)
 */
@Data
public class ExchangeDetail {
    private Integer infoId;
    private Integer sourceMsgSn;
}
