/*
 * Report reply body: data type, platform code, time window, and counts of lost dynamic data,
 * disconnections and disconnect time.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 平台链路连接及定位传输情况上报应答(0x1102)
 */
@Data
public class ManageMsgRsp implements T809MsgBody {
    private Integer dataType;
    private String platformId;
    private Long startTime;
    private Long endTime;
    private Integer loseDynamicSum;
    private Integer disconnectNum;
    private Integer disconnectTime;
}
