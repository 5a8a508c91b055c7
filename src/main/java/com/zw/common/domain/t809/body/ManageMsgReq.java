/*
 * Body fields: inner data type and length, platform code, and a start and end time window, all
 * boxed and null until set.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 平台链路连接及定位传输情况上报请求(0x9102)
 */
@Data
public class ManageMsgReq implements T809MsgBody {
    private Integer dataType;
    private Integer dataLength;
    private String platformId;
    private Long startTime;
    private Long endTime;
}
