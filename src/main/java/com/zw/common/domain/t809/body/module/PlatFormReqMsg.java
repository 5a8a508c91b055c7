/*
 * Platform check or message request: target object type and id, answer time, info id, declared
 * length, content and a start and end time.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 平台查岗/下发平台间报文请求 (0x9301/0x9302/0x9310/0x9311)
 */
@Data
public class PlatFormReqMsg {
    private Integer objectType;
    private String objectId;
    private Integer answerTime;
    private Integer infoId;
    private Integer infoLength;
    private String infoContent;
    private Long startTime;
    private Long endTime;
}
