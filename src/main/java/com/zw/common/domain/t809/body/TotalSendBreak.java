/*
 * Position-exchange count notice body: a total and the start and end time it covers.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 车辆定位信息交换数量通知
 */
@Data
public class TotalSendBreak implements T809MsgBody {
    private Integer total;
    private Long startTime;
    private Long endTime;
}
