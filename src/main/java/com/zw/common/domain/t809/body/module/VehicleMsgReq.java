/*
 * Vehicle message request: sequence, priority, declared length and text content.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 下发车辆报文请求 (0x9503)
 */
@Data
public class VehicleMsgReq {
    private Integer msgSequence;
    private Integer msgPriority;
    private Integer msgLength;
    private String msgContent;
}
