/*
 * Request to start position exchange, holding only a reason code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 启动车辆定位信息交换请求 (0x9205)
 */
@Data
public class StartExchange {
    private Integer reasonCode;
}
