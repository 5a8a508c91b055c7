/*
 * Position-exchange reply holding one boxed result code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆定位信息交换应答 (0x9207-0x9209, 0x9605-0x9607)
 */
@Data
public class ExchangeVehicleAck {
    private Integer result;
}
