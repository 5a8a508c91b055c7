/*
 * Message descriptor holding message id, 809 platform id, source data type and sequence, monitor
 * id and send type.
 */
package com.zw.common.domain.message;

import lombok.Data;

/**
 * @description: 消息描述
 */
@Data
public class MsgDesc {
    private Integer msgID;
    private String t809PlatId;
    private Integer sourceDataType;
    private Integer sourceMsgSn;
    private String monitorId;
    private Integer sendType;
}
