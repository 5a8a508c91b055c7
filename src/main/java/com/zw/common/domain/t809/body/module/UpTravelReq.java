/*
 * Travel record request: command type, begin and end time, and protocol type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 上报车辆行驶记录请求 (0x9504)
 */
@Data
public class UpTravelReq {
    private Integer commandType;
    private Long beginTime;
    private Long endTime;
    private Integer protocolType;
}
