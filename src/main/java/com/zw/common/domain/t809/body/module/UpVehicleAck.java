/*
 * Vehicle supervision reply: result and the message id it answers.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆监管类应答 (0x1501/0x1503/0x1505)
 */
@Data
public class UpVehicleAck {
    private Integer result;
    private Integer msgID;
}
