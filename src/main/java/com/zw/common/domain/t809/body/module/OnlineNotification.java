/*
 * Vehicle online notice: status, online time, and driver name, id and license.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆上线通知 (0x1290)
 */
@Data
public class OnlineNotification {
    private Integer status;
    private Long onlineTime;
    private String driverName;
    private String driverId;
    private String license;
}
