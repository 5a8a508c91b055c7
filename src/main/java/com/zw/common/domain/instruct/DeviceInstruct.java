/*
 * Record of one 809 instruction: platform identity, message id and sequence, protocol, source and
 * data types, direction flag and raw hex frame, with Lombok accessors.
 */
package com.zw.common.domain.instruct;

import lombok.Data;

/**
 * @description: 809报文指令记录(发往指令topic)
 */
@Data
public class DeviceInstruct {
    private Integer msgId;
    /**
     * 接入码
     */
    private String onlineNum;
    private Integer msgSn;
    private Integer protocol;
    private String platformName;
    private String platformId;
    private Integer sourceType;
    private Integer dataType;
    /**
     * 1:编码发送 0:解码接收
     */
    private Integer isUp;
    /**
     * 原始报文(十六进制)
     */
    private String instruct;
}
