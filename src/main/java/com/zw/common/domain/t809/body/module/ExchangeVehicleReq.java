/*
 * Apply or cancel exchange request carrying a start and end time.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 申请/取消交换指定车辆定位信息 (0x1207/0x1209)
 */
@Data
public class ExchangeVehicleReq {
    private Long startTime;
    private Long endTime;
}
