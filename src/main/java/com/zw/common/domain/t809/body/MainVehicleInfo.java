/*
 * Uplink vehicle message body: vehicle id, plate and color, inner data type and length, untyped
 * payload, and source data type and sequence.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 上行车辆消息
 */
@Data
public class MainVehicleInfo implements T809MsgBody {
    private String externalVehicleId;
    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType;
    private Integer dataLength;
    private Object data;
    private Integer sourceDataType;
    private Integer sourceMsgSn;
}
