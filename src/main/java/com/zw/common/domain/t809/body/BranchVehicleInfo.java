/*
 * Downlink vehicle message body: external vehicle id, plate and color, inner data type and length,
 * an untyped payload, and source data type and sequence.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 下行车辆消息(属性名与MainVehicleInfo一致)
 */
@Data
public class BranchVehicleInfo implements T809MsgBody {
    private String externalVehicleId;
    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType;
    private Integer dataLength;
    private Object data;
    private Integer sourceDataType;
    private Integer sourceMsgSn;
}
