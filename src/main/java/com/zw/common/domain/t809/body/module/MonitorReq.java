/*
 * One-way listen request carrying only the monitor phone number.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆单向监听请求 (0x9501)
 */
@Data
public class MonitorReq {
    private String monitorTel;
}
