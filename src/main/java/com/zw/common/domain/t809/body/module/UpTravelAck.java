/*
 * Travel record reply: command type and raw record bytes.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 上报车辆行驶记录应答 (0x1504)
 */
@Data
public class UpTravelAck {
    private Integer commandType;
    private byte[] traveldataInfo;
}
