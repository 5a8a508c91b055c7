/*
 * Emergency access request: auth code, access point name, login, server IP, TCP and UDP ports, and
 * end time.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * 车辆应急接入监管平台请求 (0x9505)
 */
@Data
public class UrgencyMonitorReq {
    private String authenicationCode;
    private String accessPointName;
    private String userName;
    private String passWord;
    private String serverIp;
    private Integer tcpPort;
    private Integer udpPort;
    private Long endTime;
}
