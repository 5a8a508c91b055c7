/*
 * Request to end position exchange, holding only a reason code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 结束车辆定位信息交换请求 (0x9206)
 */
@Data
public class CloseExchange {
    private Integer reasonCode;
}
